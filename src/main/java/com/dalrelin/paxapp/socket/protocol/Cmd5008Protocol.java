/*
 * Decodes command 5008 frames for listeners; no body parsing, and toBytes gives an empty array.
 */
package com.dalrelin.paxapp.socket.protocol;

public class Cmd5008Protocol extends BaseProtocol {
    @Override
    public int getCmd() {
        return 5008;
    }

    @Override
    public byte[] toBytes() {

        return new byte[0];
    }

    @Override
    public void parseBody(byte[] bytes) {

    }
}
