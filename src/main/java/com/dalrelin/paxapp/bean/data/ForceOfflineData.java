package com.dalrelin.paxapp.bean.data;

/** EventBus event: the account was forced offline. */
public class ForceOfflineData {
}
