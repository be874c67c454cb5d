package com.dalrelin.paxapp.bean.data;

/** EventBus event: posted when the map page stops. */
public class SocketReturnType {
}
