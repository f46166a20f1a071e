/*
 * Serializable response envelope with a public code, message, data string and untyped object.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class BaseModle implements Serializable {

    public int code;

    public String message;

    public String data;

    public Object obj;

}
