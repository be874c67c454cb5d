/*
 * Listens for socket command 5007 and announces a forced logout twice: as a local force_offline
 * broadcast carrying the raw content, and as a ForceOfflineData event on the default EventBus.
 * register must run before messages arrive, since onMessage uses the stored context.
 */
package com.dalrelin.paxapp.socket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.bean.data.ForceOfflineData;
import com.dalrelin.paxapp.socket.protocol.Protocol;

import org.greenrobot.eventbus.EventBus;

public class ForceOfflineHandler implements SocketListener {
	Context context;
	public void register(Context context) {
		this.context = context;
		com.dalrelin.paxapp.socket.SocketService service = PaxApp.instance.getSocketClient();
		// The contains check keeps repeated register calls from adding this handler twice.
		if (!service.listeners.contains(String.valueOf(5007), this))
			service.registerListener(String.valueOf(5007), this);
	}

	@Override public void onMessage(Protocol baseProtocol) {
		Intent intent = new Intent("com.valmetor.gbdriver.action.socket.force_offline");
		intent.putExtra("data", baseProtocol.getContent());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		EventBus.getDefault().post(new ForceOfflineData());
	}

	@Override public void onStateChange(String command) {

	}
}
