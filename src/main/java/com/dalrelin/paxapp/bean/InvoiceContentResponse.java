package com.dalrelin.paxapp.bean;

import java.util.ArrayList;
import java.util.List;

/** The /getInvoiceType answer, read with Gson. */
public class InvoiceContentResponse {
    public String returnCode;
    public List<InvoiceContentInfo> typeList = new ArrayList<InvoiceContentInfo>();
}
