package com.dalrelin.paxapp.bean;

/** An invoice content type. */
public class InvoiceContentInfo {
    public String typeName;
}
