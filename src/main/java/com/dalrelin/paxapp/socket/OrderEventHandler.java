/*
 * Sends server acknowledgements for pushed socket messages. register subscribes to command 313,
 * whose callbacks do nothing, and listens for local broadcasts such as force_offline and
 * push_message that the other handlers emit. Each broadcast's data JSON is parsed and, unless its
 * cmd is 14 or 5001, answered over the socket with an AcknowledgementProtocol carrying its msgId.
 */
package com.dalrelin.paxapp.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.socket.protocol.AcknowledgementProtocol;
import com.dalrelin.paxapp.socket.protocol.Protocol;
import com.dalrelin.paxapp.socket.bean.SocketInfo;

public class OrderEventHandler implements SocketListener {
	Context context;

	public void register(Context context) {
		this.context = context;

		com.dalrelin.paxapp.socket.SocketService service = PaxApp.instance.getSocketClient();

		if (!service.listeners.contains(String.valueOf(313), this))
			service.registerListener(String.valueOf(313), this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valmetor.gbdriver.action.socket.order_binding_cuccess");
		filter.addAction("com.valmetor.gbdriver.action.socket.order_push_driver_count");
		filter.addAction("com.valmetor.gbdriver.action.socket.order_cancle");

		filter.addAction("com.valmetor.gbdriver.action.socket.order_status");

		filter.addAction("com.valmetor.gbdriver.action.socket.force_offline");

		filter.addAction("com.valmetor.gbdriver.action.socket.location_heart_beat");//经纬度坐标消息

		filter.addAction("com.valmetor.gbdriver.action.socket.push_message");




		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			// The data extra must be JSON with a cmd and a data.msgId; a fresh Gson is made for
			// each broadcast.
			SocketInfo msgInfo = new Gson().fromJson( data, SocketInfo.class);
			// Heartbeat (14) and nearby-car (5001) payloads are not acknowledged; anything else
			// is, e.g. a 5008 push message.
			if (msgInfo.cmd != 14 && msgInfo.cmd!= 5001) {
				// 服务器确认
				AcknowledgementProtocol ack = new AcknowledgementProtocol(msgInfo.data.msgId);
				dispatch(ack);
			}
		}
	};

	public void dispatch(AcknowledgementProtocol ack) {
		PaxApp.instance.getSocketClient().sendMessage(ack);
	}

	@Override
	public void onMessage(Protocol baseProtocol) {

	}

	@Override
	public void onStateChange(String command) {

	}
}
