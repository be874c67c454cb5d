/*
 * Parses one push message through JsonUtil.parseBean. Text keys become strings, and type, status,
 * customerId and jumpPage become ints.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageData {

    public String msgId;
    public int type;
    public String title;
    public String url;
    public String sendTime;
    public String expireTime;
    public int status;
    public String content;
    public int customerId;
    public int jumpPage;

    public String orderNo;

    public static PushMessageData parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, PushMessageData.class, new JsonUtil.BeanParser<PushMessageData>() {
            @Override
            public void parse(PushMessageData result, JSONObject obj) throws JSONException {
                // msgId, title, url and content pass "" as an explicit fallback, which is the same
                // result optString gives for a missing key without one.
                result.msgId = obj.optString("msgId", "");
                result.type = obj.optInt("type");
                result.title = obj.optString("title", "");
                result.url = obj.optString("url", "");
                // sendTime and expireTime are kept as the raw text that was sent; no date parsing
                // happens here.
                result.sendTime = obj.optString("sendTime");
                result.expireTime = obj.optString("expireTime");
                result.status = obj.optInt("status");
                result.content = obj.optString("content", "");
                result.customerId = obj.optInt("customerId");
                // jumpPage, like the other int fields, reads as 0 when its key is absent.
                result.jumpPage = obj.optInt("jumpPage");
                result.orderNo = obj.optString("orderNo");
            }
        });
    }
}
