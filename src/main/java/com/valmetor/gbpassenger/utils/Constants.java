/*
 * Shared process-wide state and helpers for the passenger app, held in a class that is only ever
 * used through its static members. The public static Strings (phone, tokens, city ids, URLs) are
 * not final, so any code can overwrite them at runtime. returnCode turns a server status code into
 * a message and, for "-100", opens the login screen at most once per 50 minutes. countMkorder,
 * cancelMkOrder and completeOrder each build an event id with getmoderType and a label with
 * getServerType, then send both to TCAgent. The other helpers map status codes to display text,
 * open a ShareSDK share dialog, and colour digits in a sentence.
 */
package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so callers never need an instance, and every caller shares the same
 * field values.
 */
public class Constants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //微信
	public static final String LOC_RETULT = "1";
	/**
	 * Declared final int, so it is a compile-time constant and can serve as a switch case label,
	 * unlike the non-final fields below.
	 */
	public final static int PICK_CITY = 81;
	public static final String PICK_CITY_RESULT = "8";
	public static final int SEARCH_HISTORY = 96;
	
	/**临时存储TmpOrderNo*/
	public static String tmpOrderNo = "";
	/**临时存储登录后手机号 */
	public static String phone = "";
	/**临时存储登录后用户名 */
	public static String uname = "";
	/** 手机的Imei */
	public static String APP_IMEI = "";
	/** 设备类型 */
	public static String APP_PF = "ANDROID";

	/** app的版本 */
	public static String APP_VERSION = "";

	/** 手机的版本 */
	public static String APP_MOBLE_VERSION = "";

	/** app的key */
	public static String APP_KEY = "YOUR_APP_KEY";
	/** app的系统版本 */
	public static String APP_SYSTEM_VERSIOB = "";

	/**临时存储当前分享的orderNo*/
	public static String CURRENT_SHARE_ORDERNO = "";

	/**临时存储当前分享的分享平台*/
	public static String CURRENT_SHARE_PLATFORM = "";
	
	
	public static String UPDATE_FREQADDR = "com.valmetor.gbpassenger.action.updateFreqaddr";
	/**关闭预约页面*/
	public static String CLOSE_CHOOSE_CLOOSE_PAGE = "com.dalrelin.paxapp.activity.closepage";
	
	/**登录*/
	public static String LOGIN_IN = "com.dalrelin.paxapp.activity.login";
	
	/**退出登录*/
	public static String LOGIN_OUT = "com.dalrelin.paxapp.activity.login.out";
	
	/** 上传错误报告的url */
	public static String UPLOAD_ERROR_REPORT_URL = "http://alog.carservice.example:8081/logAcqu?";
	
	/**主站接口URl*/
	public static String URL_BASE = "http://passenger.carservice.example/car-rest/webservice";
	public static String BUS_URL_BASE = "http://passenger.bus.carservice.example";
	public static String BUS_PROTOCOL = "http://m.carservice.example/touch/special?tpl=sq&bgmusic=bus";
	
	/**Token URL*/
	public static String URL_TOKEN = "";
	
	
	
	/**当前城市ID*/
	public static String CITY_ID = "-1";
	/**定位到的城市ID*/
	public static String CITY_ID_LOCATED = "-1";
	
	/** 网络请求，进度条说信息 */
	public static String MESSAGE_PROGRESS = "请稍候...";
	/** 网络请求错误信息 */
	public static String MESSAGE_REQUEST_ERROR = "请求失败，请稍后重试!";
	
	/** 发票的金额 */
	public static String INTENT_INVOICE_AMOUNT = "intent_invoice_amount";
	/** 发票的内容 */
	public static String INTEnT_INVOICE_CONTENT = "intent_invoice_content";
	/** 信用卡 */
	public static String INTENT_CREDITCARD = "intent_creditcard";

	/*** 上次跳转登录页的时间 */
	private static long currentTime = 0;
	/*** 错误提示的方法 */
	public static String returnCode(String response) {
		// Fallback value. Every branch below overwrites it, so the empty string is returned only
		// for "-100".
		String message = "";
		// response must not be null, since equals is called on it. The codes are compared as exact
		// strings, so " 0" or "00" falls through to the default message.
		if (response.equals("0")) {
			message = "请求成功";
		} else if (response.equals("1")) {
			message = "网络异常,请检查您的网络设置";
		} else if (response.equals("-100")) {
			// An empty message for "-100" lets callers show nothing while the login screen opens
			// instead.
			message = "";
			// currentTime starts at 0, so the first "-100" always passes this check. After that,
			// 3,000,000 ms (50 minutes) must pass before the login screen can be opened again, so
			// a burst of "-100" replies opens it only once.
			if (System.currentTimeMillis() - currentTime > 3000000L) {
				// The timestamp is updated before relogin runs, so even a failed relogin still
				// blocks retries for the full window.
				currentTime = System.currentTimeMillis();
                // Any exception from starting the activity is caught and printed, so returnCode
                // still returns its empty message and never throws here.
                try {
                    relogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		} else if (response.equals("101")) {
			message = "注册的用户已存在";
		} else if (response.equals("102")) {
			message = "司机用户不能注册为乘客";
		} else if (response.equals("103")) {
			message = "登录的司机不存在";
		} else if (response.equals("104")) {
			message = "用户不存在或密码错误";
		} else if (response.equals("105")) {
			message = "验证码错误";
		}else if (response.equals("106")) {
			message = "暂无数据";
		}  else if (response.equals("107")) {
			message = "已提交异议申请";
		} else if (response.equals("108")) {
			message = "验证码已过期";
		} else if (response.equals("109")) {
			message = "信用卡注册参数错误，错误信息读取returnTextMessage";
		} else if (response.equals("110")) {
			message = "订单请求过期";
		} else if (response.equals("111")) {
			message = "订单申请处理中";
		} else if (response.equals("112")) {
			message = "兑换码错误！";
		} else if (response.equals("113")) {
			message = "您不能取消该订单！";
		} else if (response.equals("114")) {
			message = "您输入的手机号格式不正确！";
		} else if (response.equals("115")) {
			message = "该航班到达城市暂未开通专车服务！";
		} else if (response.equals("116")) {
			message = "您的订单已被确认，不能修改优惠券！";
		} else if (response.equals("117")) {
			message = "您的账户有异常，请联系客服人员";
		} else if (response.equals("119")) {
			message = "您的账号未获得授权，请联系您的机构负责人";
		} else if (response.equals("121")) {
			message = "您的订单已确认，不能选择其他支付方式！";
		} else if (response.equals("122")) {
			// "122" gives the same text as "1", "999" and the final else branch.
			message = "网络异常,请检查您的网络设置";
		} else if (response.equals("123")) {
			message = "您已评价，请勿重复评价！";
		} else if (response.equals("133")) {
			message = "您的机构合同已到期，请续约后再叫车！";
		} else if (response.equals("134")) {
			message = "您的机构已经超出了最大溢出额，请充值后再叫车";
		} else if (response.equals("135")) {
			message = "您的用车费用已超出您的限制金额，是否继续约车？";
		} else if (response.equals("136")) {
			message = "您的个人账户余额不足，请充值！";
		} else if (response.equals("138")) {
			message = "下单数量超出最大允许值";
		} else if (response.equals("139")) {
			message = "您的手机号注册不成功。错误代码：911";
		} else if (response.equals("141")) {
			message = "此机构账户余额不足以支付此次用车服务费用，请充值后再下单。";
		} else if (response.equals("143")) {
			message = "储值卡不存在";
		} else if (response.equals("144")) {
			message = "该储值卡已经兑换";
		} else if (response.equals("145")) {
			message = "该储值卡不在兑换时间范围内";
		} else if (response.equals("146")) {
			message = "机构用户本自然月用车金额不足以支付此次订单";
		} else if (response.equals("147")) {
			message = "代人叫车预订人付款余额不足不允许下单";
		} else if (response.equals("148")) {
			message = "订单状态已被变更/订单无法更改状态";
		} else if (response.equals("149")) {
			message = "此乘车人已被拉黑，请选择预订人付款";
		} else if (response.equals("150")) {
			message = "异步取消订单是此订单已被后台服务筛选司机时没有筛选到司机取消";
		} else if (response.equals("151")) {
			message = "日租/半日租扣除预付费用失败（账户余额不足，未绑定信用卡）";
		} else if (response.equals("152")) {
			message = "日租/半日租扣除预付费用失败（账户余额不足，信用卡预授权失败）";
		} else if (response.equals("153")) {
			message = "日租/半日租当前行程取消订单扣违约金";
		} else if (response.equals("154")) {
			message = "日租/半日租派车中轮询司机数量已经符合预订信息";
		} else if(response.equals("155")){
			message = "储蓄卡充值token失效引起充值失败";
		}
		else if(response.equals("156")){
			message = "您连续输入5次兑换码错误，请4小时后再重试！";
		}
		else if(response.equals("157")){
			message = "日租/半日租派车中 继续找 超出次数";
		}
		else if(response.equals("158")){
			message = "您输入的错误次数过多，请稍后再试！";
		}
		else if(response.equals("159")){
			message = "15分钟内未付款系统已自动取消该订单";
		}
		else if(response.equals("160")){
			// The text holds two positional placeholders, so the caller must pass it through
			// String.format with two arguments before showing it. Otherwise "%1$s" appears
			// literally.
			message = "您已连续取消%1$s次，请您%2$s小时之后再重试";
		}
		else if(response.equals("161")){
			message = "未筛选到司机！";
		}
		else if(response.equals("162")){
			message = "订单已受理,请查看当前行程!";
		} else if (response.equals("164")) {
			message = "等待超时，订单已取消！";
		} else if (response.equals("165")) {
			message = "信用卡有效期为空,需要补全信息！";
		}  else if (response.equals("179")) {
			message = "收藏地址条数超出最大限制！";
		} else if (response.equals("181")) {
			message = "您输入的身份证号码不正确，请改正！";
		} else if (response.equals("185")) {
			message = "验证码输入错误次数过多，请稍后重试！";
		} else if (response.equals("186")) {
			message = "验证码已发送到您手机，请稍后！";
		}  else if (response.equals("189")) {
			message = "输入内容含有特殊字符";
		} else if (response.equals("202")) {
			message = "获取图片验证码";
		} else if (response.equals("203")) {
			message = "获取验证码次数超出限制，请4小时后重试";
		}else if (response.equals("300")) {
			message = "余额不足，请支付剩余金额";
		}  
		
		
		
		else if (response.equals("999")) {
			// "999" gives the same result as the else branch, so removing this case would not
			// change the output.
			message = "网络异常,请检查您的网络设置";
		} else {
			// Any unlisted code, such as "118" or "200", ends here and shows the network error
			// text.
			message = "网络异常,请检查您的网络设置";
		}

		return message;
	}

	
	/**
	 * Uses the application instance as the Context. Starting an activity from a non-Activity
	 * context requires FLAG_ACTIVITY_NEW_TASK on Android, which is why the flag is set.
	 */
	private static void relogin() {
		PaxApp.instance.startActivity(
				new Intent(PaxApp.instance, LoginActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	/**
	 * Logs one order-placed event. Every case below makes the identical call, so the switch only
	 * affects behaviour by needing serverType to be non-null: a switch on a null String throws
	 * NullPointerException. For example, isBussiness true with "2" sends event "机构下单" and label
	 * "预约用车".
	 */
	public static void countMkorder(Context context,String serverType,boolean isBussiness){
		
		// Type "1" selects the order-placed event name.
		String Event_Id = getmoderType(isBussiness, "1");
		// The testing flag is passed as false, but getServerType ignores it anyway.
		String EVENT_LABEL = getServerType(serverType,false);
		
		switch (serverType) {
		case "1":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
			
			break;
		case "2":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
			
			break;
		case "3":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;
		case "5":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
					
			break;

		case "6":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;

		case "7":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;

		default:
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;
		}
	}
	
	/**
	 * Logs an order-cancel event (type "2"). It differs from countMkorder only in the event type
	 * and in the null/empty guard below.
	 */
	public static void cancelMkOrder(Context context,String serviceType,boolean isBussiness){
		
		String Event_Id = getmoderType(isBussiness, "2");

		// Null or empty becomes "8". "8" has no case in getServerType, so the label comes out as
		// "其他用车", and the switch below never receives null.
		if(serviceType==null||"".equals(serviceType)){
			serviceType="8";
		}
		String EVENT_LABEL = getServerType(serviceType,false);
		
		switch (serviceType) {
		case "1":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
			
			break;
		case "2":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
			
			break;
		case "3":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;
		case "5":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
					
			break;

		case "6":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;

		case "7":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;

		default:
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;
		}
		
	}
	
	/**
	 * Cancel variant for daily trips. isdaily true selects type "4", which maps to "日租单取消" for
	 * both business and personal users, so isBussiness has no effect in that case. Unlike the
	 * three-argument overload, a null serviceType is not replaced here before the switch.
	 */
	public static void cancelMkOrder(Context context,String serviceType,boolean isBussiness,boolean isdaily){
		
		String Event_Id ;
		if (isdaily) {
			 Event_Id = getmoderType(isBussiness, "4");
		}else {
			
			 Event_Id = getmoderType(isBussiness, "2");
		}
		
		String EVENT_LABEL = getServerType(serviceType,false);
		
		switch (serviceType) {
		case "1":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
			
			break;
		case "2":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
			
			break;
		case "3":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;
		case "5":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
					
			break;

		case "6":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;

		case "7":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;

		default:
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL);
		   
			break;
		}
		
	}
	/**
	 * Order-completed event (type "3"). The extra map is passed to TCAgent as event parameters
	 * alongside the id and label.
	 */
	public static void completeOrder(Context context,String serviceType,Map<String, String> map,boolean isBussiness){
		
		String Event_Id = getmoderType(isBussiness, "3");
		
		String EVENT_LABEL = getServerType(serviceType,false);
		
		switch (serviceType) {
		case "1":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
			
			break;
		case "2":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
			
			break;
		case "3":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
		   
			break;
		case "5":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
		   
					
			break;
			
		case "6":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
			
			break;
			
		case "7":
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
			
			break;
			
		default:
			TCAgent.onEvent(context, Event_Id, EVENT_LABEL,map);
			
			break;
		}
		
	}
	/**
	 * Maps a service type string to a label in two steps: string to index s, then index to text.
	 * For example, "5" gives s=3, which gives "送机". Codes without a case, such as "4", "8" or
	 * "99", leave s at -1 and get "其他用车".
	 */
	public static String getServerType(String serviceType,boolean tesing){
		
		int s = -1;
		String services = "";
		// Null or empty is replaced with "99", so the switch below never sees null and the result
		// is the fallback label.
		if(serviceType==null||"".equals(serviceType)){
			serviceType="99";
		}
		// Test labels are disabled; the tesing flag is ignored.
		if(true){
		
		switch (serviceType) {
		case "1":
			s = 0;
			break;
		case "2":
			s = 1;
			break;
		case "3":
			s = 2;
			break;
		case "5":
			s = 3;
			break;

		case "6":
			s = 4;
			break;
		case "7":
			s = 5;
			break;
		// "10" is the only code here that appears neither in the tracking methods' switches nor in
		// dailyTrip.
		case "10":
			s = 6;
			break;

		default:
			break;
		}
		switch (s) {
		case 0:
			services = "即时用车";
			
			break;
		case 1:
			services = "预约用车";
			
			
			break;
		case 2:
			services = "接机";
		   
			break;
		case 3:
			services ="送机";
		   
					
			break;

		case 4:
			services ="日租";
		   
			break;
		case 5:
			services ="半日租";
		   
			break;
		case 6:
			services ="多日接送";
		   
			break;
			

		// Reached for s == -1, meaning any serviceType not listed in the first switch.
		default:
			services ="其他用车";
		   
			break;
		}
		
	}else{
		switch (serviceType) {
		case "1":
			s = 0;
			break;
		case "2":
			s = 1;
			break;
		case "3":
			s = 2;
			break;
		case "5":
			s = 3;
			break;

		case "6":
			s = 4;
			break;
		case "7":
			s = 5;
			break;
		case "10":
			s = 6;
			break;

		default:
			break;
		}
		switch (s) {
		case 0:
			services = "测试即时用车";
			
			break;
		case 1:
			services = "测试预约用车";
			
			
			break;
		case 2:
			services = "测试接机";
		   
			break;
		case 3:
			services ="测试送机";
		   
					
			break;

		case 4:
			services ="测试日租";
		   
			break;
		case 5:
			services ="测试半日租";
		   
			break;

		default:
			services ="测试其他用车";
		   
			break;
		}
	}
		return services;
	}
	/**
	 * Builds the tracking event id. type "1" to "4" selects index n from 0 to 3, and isBussiness
	 * picks either the organisation-prefixed names or the plain names. Any other type leaves n at
	 * -1, and an empty id is returned.
	 */
	private static String getmoderType(boolean isBussiness,String type){
		String Event_Id = "";
		int n = -1;
		// The business and personal branches parse type the same way and differ only in the
		// resulting strings.
		if(isBussiness){
		if(type.equals("1")){
			n = 0;
		}else if(type.equals("2")){
		  n=1;
		}else if(type.equals("3")){
			n=2;
		}
		else if(type.equals("4")){
			n=3;
		}
		// For n == -1 the default case leaves Event_Id as "".
		switch (n) {
		case 0:
			Event_Id= "机构下单";
			break;
		case 1:
			Event_Id= "机构取消订单";
			
			break;
		case 2:
			Event_Id= "机构完成订单";
			
			break;
		case 3:
			Event_Id= "日租单取消";
			
			break;

		default:
			break;
		}
		
	}else{
		if(type.equals("1")){
			n = 0;
		}else if(type.equals("2")){
		  n=1;
		}else if(type.equals("3")){
			n=2;
		}
		else if(type.equals("4")){
			n=3;
		}
		switch (n) {
		case 0:
			Event_Id= "下单";
			break;
		case 1:
			Event_Id= "取消订单";
			
			break;
		case 2:
			Event_Id= "完成订单";
			
			break;
		case 3:
			Event_Id= "日租单取消";
			
			break;

		default:
			break;
		}
	}
		return Event_Id;
		
	}
	
	/**
	 * Opens the one-key share UI for a single platform. Title, text, link and image URL are passed
	 * straight through.
	 */
	public static void showShare(Context context,String title,String text,String shareUrl,String imgUrl,String platform){
		// Initialises the SDK with the given context on every call, before the OnekeyShare object
		// is built and shown.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// Turns off SSO during platform authorisation, so authorisation does not go through single
		// sign-on.
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(text);
		oks.setUrl(shareUrl);
		oks.setImageUrl(imgUrl);
		oks.setPlatform(platform);
		oks.show(context);
	}
	
	/** 分享成功后的提示信息 */
	public static String shareSuccessNotify(String couponsStatus){
		String result;
		// couponsStatus must be non-null (switch on String). "0" returns the network error text
		// even though the method is named for success, and unknown values get the same text as
		// "2".
		switch (couponsStatus) {
		case "0":
			result = "网络异常,请检查您的网络设置";
			break;
		case "1":
			result = "恭喜分享（推荐）成功，您的优惠券已发放至个人中心，请注意查看！";
			break;
		case "2":
			result = "分享成功！";
			break;
		case "3":
			result = "恭喜分享（推荐）成功";
			break;
		default:
			result = "分享成功！";
			break;
		}
		return result;
	}
	
	/** 订单状态码对应的文字 */
	public static String getStatus(Context context,String code){
		// code must be non-null. Each status code resolves to a string resource through the
		// context, so the text follows the device locale.
		String result;
		switch (code) {
		case "10":
			result = context.getResources().getString(R.string.str_order_status_reserve);
			break;
		case "13":
			result = context.getResources().getString(R.string.str_order_status_AlreadyProcess);
			break;
		case "15":
			result = context.getResources().getString(R.string.str_order_status_wait);
			break;
		case "20":
			result = context.getResources().getString(R.string.str_order_status_alreadystart);
			break;
		case "25":
			result = context.getResources().getString(R.string.str_order_status_alreadyarrive);
			break;
		case "30":
			result = context.getResources().getString(R.string.str_order_status_service);
			break;
		case "35":
			result = context.getResources().getString(R.string.str_order_status_ServiceEnd);
			break;
		case "40":
			result = context.getResources().getString(R.string.str_order_status_WaitAccount);
			break;
		case "42":
			result = context.getResources().getString(R.string.str_order_status_paying);
			break;
		case "43":
			result = context.getResources().getString(R.string.str_order_status_Chargeing);
			break;
		case "45":
			result = context.getResources().getString(R.string.str_order_status_AlreadyAccount);
			break;
		case "50":
			result = context.getResources().getString(R.string.str_order_status_AlreadyComplete);
			break;
		case "55":
			result = context.getResources().getString(R.string.str_order_status_OrderDissent);
			break;
		case "60":
			result = context.getResources().getString(R.string.str_order_status_OrderCancel);
			break;
		case "14":
			result = context.getResources().getString(R.string.str_order_status_prePay);
			break;
		default:
			// Unknown codes show the same text as "10", so a new server status appears as the
			// reserve state rather than as blank.
			result = context.getResources().getString(R.string.str_order_status_reserve);
			break;
		}
		return result;
	}
	
	/** 巴士订单状态码对应的文字 */
	public static String getBusStatus(Context context,int code){
		// Takes an int code, unlike getStatus. An unknown code returns "" rather than a fallback
		// resource, so callers may show an empty label.
		String result = "";
		switch (code) {
		case 10:
			result = context.getResources().getString(R.string.text_bus_status_waiting);
			break;
		case 20:
			result = context.getResources().getString(R.string.text_bus_status_pre_payment);
			break;
		case 30:
			result = context.getResources().getString(R.string.text_bus_status_waiting_service);
			break;
		case 40:
			result = context.getResources().getString(R.string.text_bus_status_setout);
			break;
		case 41:
			result = context.getResources().getString(R.string.text_bus_status_arrived);
			break;
		case 42:
			result = context.getResources().getString(R.string.text_bus_status_begin);
			break;
		case 43:
			result = context.getResources().getString(R.string.text_bus_status_service);
			break;
		case 44:
			result = context.getResources().getString(R.string.text_bus_status_service_finish);
			break;
		case 50:
			result = context.getResources().getString(R.string.text_bus_status_waiting_payment);
			break;
		case 60:
			result = context.getResources().getString(R.string.text_bus_status_paymented);
			break;
		case 70:
			result = context.getResources().getString(R.string.text_bus_status_finish);
			break;
		case 80:
			result = context.getResources().getString(R.string.text_bus_status_exception);
			break;
		case 90:
			result = context.getResources().getString(R.string.text_bus_status_cancel);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Only 10 and 20 have labels; every other id returns "".
	 */
	public static String getBusServerType(int serviceTypeId){
		String result = "";
		switch (serviceTypeId) {
		case 10:
			result = "日租";
			break;
		case 20:
			result = "半日租";
			break;
		default:
			break;
		}
		return result;
	}
	
	/** 日租("6")或半日租("7")时返回true */
	public static boolean dailyTrip(String serviceType){
		// serviceType must be non-null (switch on String). Only "6" and "7" set true; the listed
		// "1", "2", "3" and "5" fall through to default like any other value.
		boolean isDaily = false;
		switch (serviceType) {
		case "6":
			isDaily = true;
			break;
		case "7":
			isDaily = true;
			break;
		case "1":
		case "2":
		case "3":
		case "5":
		default:
			break;
		}
		return isDaily;
	}
	
	/** 把文字中的数字标红并加下划线（"座"前的数字除外），其余文字为黑色 */
	public static SpannableStringBuilder getSpannableString(String spannableStr){
		// Matches one digit plus the single following character, unless that character is '座'. A
		// digit before '座', or a digit at the very end of the text, is never matched and stays in
		// the black pieces. In "12辆", the match is "12", so the whole "12" is red and "辆" stays
		// black.
		Pattern p = Pattern.compile("(\\d{1}[^座])");
		Pattern num = Pattern.compile("(\\d{1})");
		Matcher matcher = p.matcher(spannableStr);
		// The limit of -1 keeps trailing empty pieces, so s has one more element than there are
		// matches. Piece i is appended first, then match i, which rebuilds the original order.
		String[] s = p.split(spannableStr, -1);
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		List<String> list = new ArrayList<>();
		while (matcher.find()) {
			list.add(matcher.group());
		}
		// Trace for "共2人选3位". The pieces are ["共","选",""] and the matches are ["2人","3位"]. The
		// output is 共 (black), 2人 (red, underlined), 选 (black), 3 (red, underlined), 位 (black),
		// then the empty last piece.
		for (int i = 0; i < s.length; i++) {
			ForegroundColorSpan spanss = new ForegroundColorSpan(Color.BLACK);
			ForegroundColorSpan spanxx = new ForegroundColorSpan(Color.RED);
			SpannableString ss = new SpannableString(s[i]);
			ss.setSpan(spanss, 0, s[i].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.append(ss);
			// The last piece has no match after it, which is why this check is needed.
			if (list.size() > i) {
				if (!list.get(i).contains("辆") && !list.get(i).contains("位")) {
					// The underline comes from parsing a <u> tag with Html.fromHtml, and the red
					// span is then laid over the whole parsed text. Here the character after the
					// digit is coloured as well.
					Spanned fromHtml = Html.fromHtml("<u>" + list.get(i) + "</u>");
					SpannableString xx = new SpannableString(fromHtml);
					xx.setSpan(spanxx, 0, xx.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					spannableString.append(xx);
				} else {
					// 数字后跟"辆"或"位"时，只标数字，单位保持黑色
					String[] contains = num.split(list.get(i));
					Matcher matcherNum = num.matcher(list.get(i));
					while (matcherNum.find()) {
						String number = matcherNum.group();
						Spanned fromHtml = Html.fromHtml("<u>" + number + "</u>");
						SpannableString xx = new SpannableString(fromHtml);
						xx.setSpan(spanxx, 0, xx.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						spannableString.append(xx);
					}
					SpannableString contains1 = new SpannableString(contains[1]);
					ForegroundColorSpan spanxs = new ForegroundColorSpan(Color.BLACK);
					// The black span covers only index 0 to 1. A match is exactly one digit plus
					// one character, so the unit is one character long.
					contains1.setSpan(spanxs, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					spannableString.append(contains1);
				}
			}
		}
		return spannableString;
	}
	
	/**
	 * One mutable list shared by every caller. Its elements are typed Object, so readers must cast
	 * them.
	 */
	public static ArrayList<Object> hotTimeArrayList = new ArrayList<Object>();
	
	/** 记录当前城市未开通服务 */
	public static String CURRENT_CITY_NOT_OPEN = "当前城市未开通服务,或地址校验失败！";
	/** 记录当前下车地点未开通服务 */
	public static String DOWN_CITY_NOT_OPEN = "当前下车地点未开通服务！";
	
	/**
	 * Static flag that starts false. Any code can set it, and the value lasts for the life of the
	 * process.
	 */
	public static boolean locationServiceTag = false;
	
}
