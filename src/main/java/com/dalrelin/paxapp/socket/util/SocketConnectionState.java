package com.dalrelin.paxapp.socket.util;

/**
 * Whether the long connection is up, as last reported to HeartbeatHandler.
 */
public class SocketConnectionState {

    public static volatile boolean connected = false;
}
