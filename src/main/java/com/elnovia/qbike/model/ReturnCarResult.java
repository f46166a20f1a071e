/*
 * Result of returning a bike: an order key and an int result code.
 */
package com.elnovia.qbike.model;

import java.io.Serializable;

public class ReturnCarResult implements Serializable {

    public String orderKey;

    public int backBikeResult;
}
