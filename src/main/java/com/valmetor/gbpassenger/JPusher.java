/*
 * Static helpers that forward activity resume and pause events to JPushInterface and stop the push
 * service; a failure while stopping is caught and only its stack trace printed.
 */
package com.valmetor.gbpassenger;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

public class JPusher {

	/**
	 * 消息推送恢复
	 * 
	 * @param context 上下文实体对象
	 */
	public static void jpushResume(Context context) {
		JPushInterface.onResume(context);
	}
	
	/**
	 * 消息推送暂停
	 * 
	 * @param context 上下文实体对象
	 */
	public static void jpushPause(Context context) {
		JPushInterface.onPause(context);
	}

	/**
	 * 消息推送停止
	 * 
	 * @param context 上下文实体对象
	 */
	public static void jpushDestroy(Context context) {
		try {
			context.stopService(new Intent(context, PushService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
