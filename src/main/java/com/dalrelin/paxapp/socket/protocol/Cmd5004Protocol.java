/*
 * Decodes command 5004 frames for listeners; no body parsing, and toBytes gives an empty array.
 */
package com.dalrelin.paxapp.socket.protocol;

public class Cmd5004Protocol extends BaseProtocol {
    @Override
    public int getCmd() {
        return 5004;
    }

    @Override
    public byte[] toBytes() {

        return new byte[0];
    }

    @Override
    public void parseBody(byte[] bytes) {

    }
}
