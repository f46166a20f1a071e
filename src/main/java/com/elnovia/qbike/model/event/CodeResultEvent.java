/*
 * Event object carrying one code string, fixed when the event is constructed.
 */
package com.elnovia.qbike.model.event;

public class CodeResultEvent {
    private String code;

    public CodeResultEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
