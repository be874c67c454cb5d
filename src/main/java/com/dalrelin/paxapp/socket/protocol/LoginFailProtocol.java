/*
 * Command 13 reply to the login; readResponse maps it to LoginFail and connect retries after a
 * delay. toBytes returns null.
 */
package com.dalrelin.paxapp.socket.protocol;

public class LoginFailProtocol extends BaseProtocol {

    public LoginFailProtocol() {
    }

    @Override
    public int getCmd() {
        return 13;
    }

    @Override
    public void parseBody(byte[] body) {

    }

    @Override
    public byte[] toBytes() {

        return null;
    }
}
