/*
 * Builds the heartbeat frame for command 14: toBytes fills a SocketHeartInfo from PaxApp.instance
 * and the session and serializes it inside a SendSocketInfo as JSON. Nothing is parsed from
 * incoming heartbeat frames.
 */
package com.dalrelin.paxapp.socket.protocol;

import android.util.Log;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.utils.JsonUtil;
import com.dalrelin.paxapp.socket.bean.SendSocketInfo;
import com.dalrelin.paxapp.socket.bean.SocketHeartInfo;

public class HeartbeatProtocol extends BaseProtocol {

    @Override
    public int getCmd() {
        return 14;
    }

    @Override
    public void parseBody(byte[] bytes) {

    }

    @Override
    public byte[] toBytes() {

        SocketHeartInfo socketHeartInfo = new SocketHeartInfo();

        // Location comes from currentLatLng in the foreground and lastLatLng otherwise; with no
        // instance or no position, lat and lon keep their defaults.
        if(PaxApp.instance!=null){
            if(PaxApp.instance.isForeground){
                if(PaxApp.instance.currentLatLng != null){
                    socketHeartInfo.lat = PaxApp.instance.currentLatLng.latitude;
                    socketHeartInfo.lon = PaxApp.instance.currentLatLng.longitude;
                }
            }else {
                if(PaxApp.instance.lastLatLng != null){
                    socketHeartInfo.lat = PaxApp.instance.lastLatLng.latitude;
                    socketHeartInfo.lon = PaxApp.instance.lastLatLng.longitude;
                }
            }
            socketHeartInfo.driverId = PaxApp.instance.cityName;
            socketHeartInfo.returnType = PaxApp.instance.netState;
        }

        // Milliseconds since the epoch, as text.
        socketHeartInfo.date = String.valueOf(System.currentTimeMillis());
        socketHeartInfo.token = PaxApp.session.getToken();
        socketHeartInfo.version = PaxApp.session.getVersion();

        SendSocketInfo sendSocketInfo = new SendSocketInfo(14, socketHeartInfo);
        // the payload carries the session token, so only the command is logged
        Log.e("SocketSend", "cmd " + getCmd());
        return JsonUtil.toJson(sendSocketInfo).getBytes();
    }
}
