/*
 * Decodes the command 57 login reply naming another server: parseBody reads data and cmd from the
 * frame as JSON. If the JSON is malformed both keep their defaults, so data is null and getCmd
 * returns 0 rather than 57.
 */
package com.dalrelin.paxapp.socket.protocol;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server redirect
 */
@NBSInstrumented
public class RedirectProtocol extends BaseProtocol {

    String data;
    int cmd;

    RedirectProtocol() {

    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public String getData() {
        return data;
    }

    @Override
    public void parseBody(byte[] b) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(new String(b));
            data = json.getString("data");
            cmd = json.optInt("cmd");
        } catch (JSONException ignored) {

        }
    }

    @Override
    public byte[] toBytes() {

        throw new RuntimeException("the method not implements");
    }
}
