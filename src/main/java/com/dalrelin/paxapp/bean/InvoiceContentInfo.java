package com.dalrelin.paxapp.bean;

/** One invoice content type from /getInvoiceType. */
public class InvoiceContentInfo {
    public String typeName;
}
