/*
 * Instances are fixed once built. The constructor sets all four final fields, and of these only
 * returnCode() and order() have accessors. Being Serializable lets the whole object, order
 * included, be passed on as one value.
 */
package com.valmetor.gbpassenger.domain.bean;

import java.io.Serializable;

/** Order detail handed to the fee detail screen. */
public class RespOrderDetail implements Serializable {
    private final String msg;
    private final String returnCode;
    private final String message;
    private final TheOrder order;

    public RespOrderDetail(String msg, String returnCode, String message, TheOrder order) {
        this.msg = msg;
        this.returnCode = returnCode;
        this.message = message;
        this.order = order;
    }

    public String returnCode() { return returnCode; }
    public TheOrder order() { return order; }
}
