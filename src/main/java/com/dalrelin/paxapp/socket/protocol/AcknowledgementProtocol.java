/*
 * Encodes an acknowledgement for one message id: toBytes puts msgId in a parameters object, stores
 * its JSON as the data of a SendSocketInfo with command 313, and returns the JSON of the whole.
 * Incoming 313 frames are built by the codec with the no-arg constructor and not parsed.
 */
package com.dalrelin.paxapp.socket.protocol;

import android.util.Log;

import com.dalrelin.paxapp.socket.bean.AcknowledgementMessageParameters;
import com.dalrelin.paxapp.socket.bean.SendSocketInfo;
import com.valmetor.gbpassenger.utils.JsonUtil;

public class AcknowledgementProtocol extends BaseProtocol {

    private String msgId;
    private String json;
    private AcknowledgementMessageParameters ackParams;
    private SendSocketInfo sendInfo;

    @Override
    public int getCmd() {
        return 313;
    }

    @Override
    public void parseBody(byte[] bytes) {

    }

    public AcknowledgementProtocol() {
    }

    public AcknowledgementProtocol(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public byte[] toBytes() {

        sendInfo = new SendSocketInfo();
        sendInfo.cmd = 313;

        ackParams = new AcknowledgementMessageParameters();
        ackParams.msgId = this.msgId;

        sendInfo.data = JsonUtil.toJson(ackParams);
        json = JsonUtil.toJson(sendInfo);

        Log.e("SocketSend", json);

        return json.getBytes();
    }
}
