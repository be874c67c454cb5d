/*
 * Base parser that turns a response string into T through the subclass's parseResponse and falls
 * back to the parent's parsing when that yields null; it also maps request codes to messages for
 * the user.
 */
package com.valmetor.gbpassenger.utils;

import org.json.JSONException;

public abstract class JsonResponseParser<T> extends JsonResponseHandler<T> {

    @Override
    public String parseErroCode(int requestCode) {
        String retString;
        // -10001 and -100 both map to the expired-token text; 1 and every other code get the
        // network-error text.
        switch (requestCode) {
            case 1: {
                retString = "网络异常,请检查您的网络设置";
                break;
            }
            case -10001:
            case -100: {
                retString = "Token失效";
                break;
            }
            default:
                retString="网络异常,请检查您的网络设置";
                break;
        }
        return retString;
    }

    @Override
    public T parseNetworkResponse(int requestCode, String errorMessage) {
        try {
            // parseResponse runs twice when its first result is non-null, and the second result is
            // the one returned.
            T rtn = (parseResponse(errorMessage) != null ? (T) parseResponse(errorMessage) : super.parseNetworkResponse(requestCode, errorMessage));
            return rtn;
        } catch (Exception e) {
            new Exception(jsonErrorHandle(errorMessage, e)).printStackTrace();
            // The default onError does nothing, so unless a subclass overrides it, a parse error
            // only prints a stack trace and returns null.
            onError(requestCode, PassengerUtils.getErrorMessage(requestCode+""));
            return null;
        }
    }

    @Override
    public void onError(int requestCode, String errorMessage) {
    }

    /**
     * 在这里解析Json
     */
    protected abstract T parseResponse(String errorMessage) throws JSONException;

}
