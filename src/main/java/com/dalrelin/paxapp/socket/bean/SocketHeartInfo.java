/*
 * Heartbeat fields, which Gson writes as JSON text into the data of a SendSocketInfo frame.
 */
package com.dalrelin.paxapp.socket.bean;

/** Payload of the cmd 14 heartbeat. */
public class SocketHeartInfo {
    public double lat;
    public double lon;
    public String driverId;
    public int returnType;
    public String date;
    public String token;
    public String version;
}
