package com.dalrelin.paxapp.socket.bean;

import com.google.gson.Gson;

/**
 * Client frame, serialised with Gson as {"cmd":N,"data":"..."}. cmd must stay the first field:
 * the server reads it first. data holds the payload as JSON text.
 */
public class SendSocketInfo {
    public int cmd;
    public String data;

    public SendSocketInfo() {
    }

    public SendSocketInfo(int cmd, SocketHeartInfo heartInfo) {
        this.cmd = cmd;
        this.data = new Gson().toJson(heartInfo);
    }
}
