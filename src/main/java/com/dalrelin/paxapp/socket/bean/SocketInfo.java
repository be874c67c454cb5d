package com.dalrelin.paxapp.socket.bean;

/** A server frame as the listeners parse it: {"cmd":N,"data":{"msgId","speed","body"}}. */
public class SocketInfo {
    public int cmd;
    public Data data;

    public static class Data {
        public String msgId;
        /** Heartbeat interval in milliseconds, as text. */
        public String speed;
        /** JSON text of the command's payload. */
        public String body;
    }
}
