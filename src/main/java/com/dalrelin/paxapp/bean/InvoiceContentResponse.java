package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /getInvoiceType. */
public class InvoiceContentResponse {
    public String returnCode;
    public List<InvoiceContentInfo> typeList;
}
