/*
 * Decodes command 5003 frames for listeners; no body parsing, and toBytes gives an empty array.
 */
package com.dalrelin.paxapp.socket.protocol;

public class Cmd5003Protocol extends BaseProtocol{

    @Override
    public int getCmd() {
        return 5003;
    }

    @Override
    public byte[] toBytes() {

        return new byte[0];
    }

    @Override
    public void parseBody(byte[] bytes) {

    }
}
