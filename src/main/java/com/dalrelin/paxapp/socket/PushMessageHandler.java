/*
 * Relays socket command 5008 as a local push_message broadcast with the raw content in its data
 * extra; OrderEventHandler listens for that action to acknowledge it. register stores the context
 * and subscribes only once.
 */
package com.dalrelin.paxapp.socket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.socket.protocol.Protocol;

public class PushMessageHandler implements SocketListener {
    Context context;
    public void register(Context context) {
        this.context = context;

        SocketService service = PaxApp.instance.getSocketClient();
        if (!service.listeners.contains(String.valueOf( 5008), this))
            service.registerListener(String.valueOf( 5008), this);
    }

    @Override
    public void onMessage(Protocol baseProtocol) {
        Intent intent = new Intent ("com.valmetor.gbdriver.action.socket.push_message");
        intent.putExtra("data", baseProtocol.getContent());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onStateChange(String command) {

    }
}
