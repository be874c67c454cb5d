/*
 * Drives the socket heartbeat and relays connection state. register subscribes to command 14;
 * startHeartbeat runs a daemon Timer that sends a heartbeat each period and counts unanswered
 * ones, while onMessage clears the count, rebroadcasts the reply and may retune the period from
 * its speed field. onStateChange turns connect results into SocketConnectionState and a local
 * connect broadcast, which LongConnService listens for.
 */
package com.dalrelin.paxapp.socket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.utils.JsonUtil;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.socket.protocol.HeartbeatProtocol;
import com.dalrelin.paxapp.socket.protocol.Protocol;
import com.dalrelin.paxapp.socket.bean.SocketInfo;
import com.dalrelin.paxapp.socket.util.SocketConnectionState;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatHandler implements SocketListener {

	private Timer heartbeatTimer = null;
	private TimerTask heartbeatTask = null;

	private Context context;

	private int heartbeatInterval = 5000;
	private String speed;

	private HeartbeatProtocol heartbeatMessage = new HeartbeatProtocol();

	private Intent heartbeatIntent = new Intent("com.valmetor.gbdriver.action.socket.heartbeat");
	private Intent connectIntent = new Intent("com.valmetor.gbdriver.action.socket.connect");

	/**
	 * Written both by the timer thread and by the socket reply callback.
	 */
	private volatile int missedCount = 0;

	public void register(Context context) {
		this.context = context.getApplicationContext();
		SocketService service = PaxApp.instance.getSocketClient();

		if (!service.listeners.contains(String.valueOf(14), this))
			service.registerListener(String.valueOf(14), this);
	}

	public void startHeartbeat(long delay) {

		heartbeatTimer = new Timer(true);
		heartbeatTask = new TimerTask() {

			@Override
			public void run() {
				if (MyHelper.isNetworkConnected(context)) {
					// Ticks 1 to 4 without a reply raise the count to 4; the fifth tick
					// reconnects, resets the count and sends again.
					if (missedCount >= 4) {
						Log.e("SocketService", "HeartbeatMsgClient error");
						PaxApp.instance.getSocketClient().reconnect();
						missedCount = 0;
						sendHeartbeat();
					} else {
						synchronized (HeartbeatHandler.this) {
							missedCount++;
						}
						sendHeartbeat();
					}
				} else {
					// Offline ticks send nothing and leave the count unchanged.
					MyHelper.showToastNomal(context, "连接网络失败");
				}
			}
		};
		// First tick after 3000 ms, then repeating at the heart time stored in the session.
		heartbeatTimer.schedule(heartbeatTask, 3000L, PaxApp.session.getHeartTime());
	}

	public void sendHeartbeat() {
		PaxApp.instance.getSocketClient().sendMessage(heartbeatMessage);
	}

	@Override
	public void onMessage(Protocol baseProtocol) {
		synchronized (this) {
			missedCount = 0;
		}

		String data = baseProtocol.getContent();

		heartbeatIntent.putExtra("data", data);

		LocalBroadcastManager.getInstance(context).sendBroadcast(heartbeatIntent);

		SocketInfo socketInfo = JsonUtil.fromJson(data, SocketInfo.class);
		if (null != socketInfo) {
			// speed is a field, so a reply that fails to parse keeps the last value.
			speed = socketInfo.data.speed;
		}
		// Example: speed "10000" with interval 5000 stores 10000 in the session and, if a timer is
		// running, restarts it; the session write must come first because startHeartbeat reads the
		// period from there.
		if (!TextUtils.isEmpty(speed)&&heartbeatInterval!= ConvertUtils.convert2Int(speed)) {
			heartbeatInterval = ConvertUtils.convert2Int(speed);
			PaxApp.session.setHeartTime(heartbeatInterval);//重新设置心跳请求
			if (null != heartbeatTimer) {
				stopHeartbeat();
				ensureHeartbeat();
			}
		}
	}

	public void stopHeartbeat() {
		if (null != heartbeatTimer) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if (null != heartbeatTask) {
			heartbeatTask.cancel();
			heartbeatTask = null;
		}

		// Resetting here keeps a restarted timer from inheriting old misses.
		missedCount = 0;
	}

	public synchronized void ensureHeartbeat() {
		if (null == heartbeatTimer ) {
			startHeartbeat(heartbeatInterval);
		}
	}

	@Override
	public void onStateChange(String action) {
		// Other action strings are ignored; the same connectIntent is reused, its extra
		// overwritten each time.
		if (action.equals("com.valmetor.gbdriver.action.socket.connection_failed")) {
			SocketConnectionState.connected = false;
			connectIntent.putExtra("socket_is_connect", false);
			LocalBroadcastManager.getInstance(context).sendBroadcast(connectIntent);

		} else if (action.equals("com.valmetor.gbdriver.action.socket.connection_success")) {
			SocketConnectionState.connected = true;
			connectIntent.putExtra("socket_is_connect", true);
			LocalBroadcastManager.getInstance(context).sendBroadcast(connectIntent);

		}
	}
}
