package com.valmetor.gbpassenger.entity;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListEntity {
    public String returnCode;
    public int pagetotal;
    public List<InvoiceEntity> listEntity = new ArrayList<InvoiceEntity>();

    /** Marks a failed request: returnCode "1" is the network-error code. */
    public void error() {
        returnCode = "1";
    }
}
