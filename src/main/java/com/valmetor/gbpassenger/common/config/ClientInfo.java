package com.valmetor.gbpassenger.common.config;

/** What the app says of itself to the server. */
public final class ClientInfo {
    public static final ClientInfo INSTANCE = new ClientInfo();

    private ClientInfo() {
    }

    /** "0" is the passenger Android client, as the other calls send it. */
    public String getClientType() {
        return "0";
    }
}
