package com.valmetor.gbpassenger.entity;

import java.io.Serializable;

public class InvoiceAmountEntity implements Serializable {
    public String returnCode;
    /** Invoiceable amount, a decimal string. */
    public String amount;

    /** Marks a failed request: returnCode "1" is the network-error code. */
    public void error() {
        returnCode = "1";
    }
}
