/*
 * Command 54 reply to the login; readResponse maps it to ConnectSuccess, and toBytes throws, so it
 * cannot be encoded.
 */
package com.dalrelin.paxapp.socket.protocol;

public class ConnectSuccessProtocol extends BaseProtocol {

    @Override
    public int getCmd() {
        return 54;
    }

    @Override
    public byte[] toBytes() {

        throw new RuntimeException("no content for this protocol");
    }

    @Override
    public void parseBody(byte[] bytes) {

    }

}
