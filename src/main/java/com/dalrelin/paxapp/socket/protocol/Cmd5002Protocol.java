/*
 * Decodes command 5002 frames for listeners; no body parsing, and toBytes gives an empty array.
 */
package com.dalrelin.paxapp.socket.protocol;

public class Cmd5002Protocol extends BaseProtocol{
    @Override
    public int getCmd() {
        return 5002;
    }

    @Override
    public byte[] toBytes() {

        return new byte[0];
    }

    @Override
    public void parseBody(byte[] bytes) {

    }
}
