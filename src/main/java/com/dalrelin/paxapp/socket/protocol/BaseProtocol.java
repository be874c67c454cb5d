/*
 * Holds the raw frame text for the protocols; ProtocolCodec.decode calls setContent after
 * parseBody, and getContent returns that text.
 */
package com.dalrelin.paxapp.socket.protocol;

import android.util.Log;

import java.io.Serializable;

public abstract class BaseProtocol implements Protocol,Serializable {

    protected String content;

    public String getContent(){
        return this.content;
    }

    @Override
    public void setContent(byte[] b) {
        this.content = new String(b);
        Log.e("BaseProtocol",this.content);
    }

}
