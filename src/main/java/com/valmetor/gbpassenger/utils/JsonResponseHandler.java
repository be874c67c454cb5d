/*
 * Bridges the async HTTP client's JSON callbacks to ResponseListener's onResponse and onError. A
 * 200 object body is routed by its returnCode: -100 runs a token check and then reports an error,
 * 1 reports an error with a looked-up message, and any other code is deserialized by Gson into the
 * subclass's type argument T. Array bodies skip the returnCode step. Other status codes and every
 * failure callback end in onError.
 */
package com.valmetor.gbpassenger.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrelin.paxapp.helper.LoginUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public abstract class JsonResponseHandler<T> extends com.loopj.android.http.JsonHttpResponseHandler implements ResponseListener<T> {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The client calls onSuccess for any 2xx code, so for example 201 still goes to onError
        // with a message looked up from the HTTP code.
        if(statusCode == 200) {
            // optInt yields 0 when returnCode is missing or not numeric, and 0 falls into the
            // default branch and is parsed.
            int status = response.optInt("returnCode");
            T t;
            switch(status) {
                case -100:
                    // For -100, checkToken posts a LoginTokenInvalid on the default EventBus
                    // (unless a login screen is already up) before the error is reported.
                    LoginUtil.checkToken(response);
                    onError(status, "");
                    break;
                case 1:
                    onError(status, PassengerUtils.getErrorMessage(status + ""));
                    break;
                default:
                    t = parseNetworkResponse(status, NBSJSONObjectInstrumentation.toString(response));
                    // A null result means parsing failed and parseNetworkResponse has already
                    // reported it through onError.
                    if (t != null) {
                        onResponse(status, t, NBSJSONObjectInstrumentation.toString(response));
                    }
                    break;
            }
        } else {
            onError(statusCode, PassengerUtils.getErrorMessage(statusCode + ""));
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        if(statusCode == 200) {
            // Array bodies carry no returnCode, so status 0 is passed to both parsing and
            // onResponse.
            T t = parseNetworkResponse(0, NBSJSONArrayInstrumentation.toString(response));
            if(t != null) {
                onResponse(0, t, NBSJSONArrayInstrumentation.toString(response));
            }
        } else {
           onError(statusCode,parseErroCode(statusCode));
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onError(statusCode,parseErroCode(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        onError(statusCode,parseErroCode(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onError(statusCode,parseErroCode(statusCode));
    }


    /**
     * By default this gives an empty message for any code; subclasses can override it to describe
     * HTTP failures.
     */
    public String parseErroCode(int error){
        return "";
    }

    @Override
    public T parseNetworkResponse(int status, String response) {
        T t = null;
        try {
            // T is read from the runtime class's generic superclass, so the handler must be a
            // subclass with a concrete type argument; otherwise the cast throws and the catch
            // below reports an error and returns null.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            t = new Gson().fromJson(response, type);
        } catch (Exception e) {
            new Exception(jsonErrorHandle(response, e)).printStackTrace();
            onError(status, PassengerUtils.getErrorMessage(status + ""));
        }
        return t;
    }

    @Override
    public void onError(int status, String error) {

    }

    public String jsonErrorHandle(String response, Exception err) {
        String msgDamage = err.getMessage();
        String regex = "java.lang.IllegalStateException: " +
                "Expected (a )*(\\w+) but was (\\w+)(?: at line (\\d+) column (\\d+))*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(msgDamage);

        JsonErrorInfo errInfo = new JsonErrorInfo();
        errInfo.message = msgDamage;

        if (matcher.find()) {
            String[] info = new String[matcher.groupCount()];
            for (int i = 0; i < matcher.groupCount(); i++) {
                info[i] = matcher.group(i + 1);
            }
            errInfo.expected = info[1];
            errInfo.actual = info[2];

            // The pattern always has five groups, so this check holds. When the optional
            // line/column part is absent, info[4] is null, parseInt throws, and fieldName stays
            // unset.
            if (matcher.groupCount() > 4) {
                String posStr = info[4];
                try {
                    errInfo.position = Integer.parseInt(posStr);

                    String msgRight = response.substring(0, errInfo.position);

                    regex = "\"(\\w+)\":";
                    pattern = Pattern.compile(regex);
                    matcher = pattern.matcher(msgRight);
                    // Each match overwrites fieldName, so the last "key": before the error column
                    // is kept.
                    while (matcher.find()) {
                        errInfo.fieldName = matcher.group(matcher.groupCount());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Falls back to the raw exception message unless both types were found; a missing field
        // name is shown as unknown.
        return (TextUtils.isEmpty(errInfo.expected) || TextUtils.isEmpty(errInfo.actual))
                ? errInfo.message
                : String.format("字段 %1$s 预期类型为 %2$s 实际返回类型是 %3$s",
                !TextUtils.isEmpty(errInfo.fieldName) ? errInfo.fieldName : "unknown",
                errInfo.expected, errInfo.actual);
    }

    /**
     * position holds the column number from the message and is used as a character index into the
     * response.
     */
    public class JsonErrorInfo {
        public String message = "";
        public int position;
        public String actual;
        public String expected;
        public String fieldName;
    }


}
