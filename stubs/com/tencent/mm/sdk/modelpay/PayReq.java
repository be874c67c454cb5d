package com.tencent.mm.sdk.modelpay;

/** Stand-in for the WeChat SDK's pay request: the fields the app fills from its server. */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
