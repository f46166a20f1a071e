/*
 * Empty marker event; its type alone is the message, with no data.
 */
package com.elnovia.qbike.model.event;

public class UserInfoChangeEvent {
}
