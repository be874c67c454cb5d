/*
 * Decodes command 5001 frames for listeners; no body parsing, and toBytes gives an empty array.
 */
package com.dalrelin.paxapp.socket.protocol;

public class Cmd5001Protocol extends BaseProtocol {
    @Override
    public int getCmd() {
        return 5001;
    }

    @Override
    public byte[] toBytes() {

        return new byte[0];
    }

    @Override
    public void parseBody(byte[] bytes) {

    }
}
