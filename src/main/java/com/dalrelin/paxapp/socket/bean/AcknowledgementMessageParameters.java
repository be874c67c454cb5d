package com.dalrelin.paxapp.socket.bean;

/** Payload of the 313 acknowledgement: the id of the server message being confirmed. */
public class AcknowledgementMessageParameters {
    public String msgId;
}
