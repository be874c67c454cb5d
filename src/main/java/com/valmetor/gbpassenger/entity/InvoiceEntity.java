/*
 * A public, mutable invoice record with no methods. Status and invoice type are ints that default
 * to 0 when unset, while amounts, dates and contact details are text.
 */
package com.valmetor.gbpassenger.entity;

import java.io.Serializable;

public class InvoiceEntity implements Serializable {
    public int i_id;
    public String i_title;
    public String i_phone;
    /** 0 pending, 1 sent/issued, 2 cancelled, 3 posted, 4-6 as shown by the list. */
    public int i_status;
    /** Formatted "yyyy/MM/dd". */
    public String i_createDate;
    public String i_customerId;
    public String i_amount;
    public String i_content;
    public String i_address;
    public String i_areaAddress;
    public String i_postCode;
    public String i_addressee;
    /**
     * Like i_amount this is a string, so any arithmetic on it needs parsing first.
     */
    public String i_theRestAmount;
    /** 1 electronic. */
    public int i_invoiceType;
    public String i_email;
    public String express;
    public String expressNo;
    public String i_express;
    public String i_number;
    /**
     * An int that is 0 when unset.
     */
    public int i_count;
    public String i_taxpayerIdentificationNumber;
    public String i_registeAddress;
    public String i_registePhone;
    public String i_openBank;
    public String i_bankAccount;
}
