package com.valmetor.gbpassenger.entity;

import java.io.Serializable;

public class CreditCardEntity implements Serializable {
    public String returnCode;
    public String c_bank_logo;
    public String c_bank_name;
    public String c_cardId;
    public String c_bankToken;
    public String c_storableCardNo;
    public String c_returnTextMessage;

    /** Marks a failed request: returnCode "1" is the network-error code. */
    public void error() {
        returnCode = "1";
    }
}
