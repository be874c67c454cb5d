/*
 * Parses a payment response into eleven string fields through JsonUtil.parseBean, reading each key
 * with optString so a missing key gives "".
 */
package com.dalrelin.paxapp.bean;

import com.google.gson.annotations.SerializedName;
import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayBean {

    public String returnCode;
    /**
     * package is a Java keyword, so the field is named packageX. The annotation maps it to the
     * "package" key for Gson, and the hand-written parser reads "package" itself.
     */
    @SerializedName("package")
    public String packageX;
    public String appid;
    public String sign;
    public String appkey;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String payOrderNo;
    public String returnMsg;

    public static WXPayBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, WXPayBean.class, new JsonUtil.BeanParser<WXPayBean>() {
            @Override
            public void parse(WXPayBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                result.packageX = obj.optString("package");
                result.appid = obj.optString("appid");
                result.sign = obj.optString("sign");
                result.appkey = obj.optString("appkey");
                result.partnerid = obj.optString("partnerid");
                result.prepayid = obj.optString("prepayid");
                result.noncestr = obj.optString("noncestr");
                // timestamp is kept as text, so if the server sends a number it arrives here in
                // its string form.
                result.timestamp = obj.optString("timestamp");
                result.payOrderNo = obj.optString("payOrderNo");
                result.returnMsg = obj.optString("returnMsg");

            }
        });
    }

}
