/*
 * Callback contract: onMessage gets a command's payload, onStateChange connection action strings.
 */
package com.dalrelin.paxapp.socket;

import com.dalrelin.paxapp.socket.protocol.Protocol;

public interface SocketListener {
	void onMessage(Protocol baseProtocol);
	void onStateChange(String action);
}
