/*
 * Contract each frame type implements: command number, body parsing, encoding, and the raw text
 * kept after decoding.
 */
package com.dalrelin.paxapp.socket.protocol;

public interface Protocol {

    int getCmd();

    void parseBody(byte[] bytes);

    byte[] toBytes();

    void setContent(byte[] bytes);

    String getContent();

}
