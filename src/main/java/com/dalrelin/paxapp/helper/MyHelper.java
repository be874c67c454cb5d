/*
 * Static helpers for a passenger ride-booking app: connectivity and toast display, Java-serialized
 * objects kept in SharedPreferences, car type loading, fee estimates, time formatting, and order
 * submission. Request helpers build parameters and pass them to PassengerApi with callbacks that
 * fill adapters, lists or views once a reply arrives. Login state is read from PaxApp.instance and
 * PaxApp.session, and relogin writes the parsed user back there. A typical fee flow sends
 * getMyFeeEstimate, then passes the returned EstimatedInfo list to showFeeEstimate and
 * getEstimatedAmountMin, with the group id string built by getNormalCarGroupId. getBookingDate and
 * getDayTag set the JVM default time zone to GMT+8, and that setting also applies to the later
 * date parsing in getSeveralDayDate and compare2time.
 */
package com.dalrelin.paxapp.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.config.ApiEndpoints;
import com.valmetor.gbpassenger.common.config.ClientInfo;
import com.valmetor.gbpassenger.dailyrental.adapter.CarTypeAdapter;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.entity.InvoiceAmountEntity;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ShareDialogs;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.bean.OrderResult;
import com.dalrelin.paxapp.bean.ShareInfoMsg;
import com.dalrelin.paxapp.bean.SharePlatform;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHelper {

	public static final String DATAFORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Unit labels that getStringTime appends after the day, hour and minute counts.
	 */
	public static final String S_DAY = "天";
	public static final String S_HOUR = "小时";
	public static final String S_MINUTE = "分钟";
	public static final String S_SECOND = "秒";
	/**
	 * getStringTime uses SECOND both as seconds per minute and as minutes per hour, and HOUR as
	 * hours per day.
	 */
	public static final int SECOND = 60;
	public static final int MINUTE = 60;
	public static final int HOUR = 24;
	public static final int ARY = 1000;

	// 按下返回键时关闭对话框
	public static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		// Dismisses on the back key's ACTION_DOWN only, so the matching ACTION_UP does not dismiss
		// a second time. Returning false leaves the event unconsumed, so the dialog's default key
		// handling still runs.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.dismiss();
			}
			return false;
		}
	};


	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// Stays false when there is no context, no connectivity service or no active network. Only
		// an active network that reports itself available gives true.
		boolean ret = false;

		if (null != context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != cm) {
				NetworkInfo networkinfo = cm.getActiveNetworkInfo();
				ret = null != networkinfo && networkinfo.isAvailable();
			}
		}

		return ret;
	}

	/**
	 * 自定义Toast
	 *
	 * @param context
	 * @param msg
	 */
	public static void showToastNomal(final Context context, final String msg) {
		// A null msg throws at msg.equals, and the catch below logs it, so nothing is shown. An
		// empty msg is skipped in the same way.
		try {
			if (!msg.equals("")) {
				View myView = LayoutInflater.from(context).inflate( R.layout.custom_toast, null);
				TextView tv = (TextView) myView.findViewById(R.id.toast);
				tv.setText(msg);
				Toast toast = new Toast(context);
				toast.setDuration(Toast.LENGTH_SHORT);
				// Anchored at the bottom and raised by 64 dp converted to pixels.
				toast.setGravity(Gravity.BOTTOM, 0, ViewUtils.dp2px(64.0F));
				toast.setView(myView);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义Toast，与showToastNomal相同
	 *
	 * @param context
	 * @param msg
	 */
	public static void showToastCenter(final Context context, final String msg) {
		// Delegates to showToastNomal, so this toast also appears at the bottom and not at the
		// centre.
		showToastNomal(context, msg);
	}


	/**
	 * Java-serializes obj, Base64-encodes it without line breaks and stores the text under key
	 * "obj" in the preferences file xfName. getObjectFromSP reverses these steps, so both methods
	 * must use the same file name. An object that is not Serializable makes writeObject throw an
	 * IOException, which is caught, and nothing is stored.
	 */
	public static void saveObjectToSP(Context cxt, Object obj, String xfName) {
		SharedPreferences sp = cxt.getSharedPreferences(xfName, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			String result = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
			SharedPreferences.Editor e = sp.edit();
			e.putString("obj", result);
			// commit writes synchronously, so the value is on disk before the method returns.
			e.commit();
			Log.i("ok", "存储成功");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing was stored: the default "" decodes to zero bytes, and the
	 * ObjectInputStream constructor then throws an EOFException, which the IOException branch
	 * catches. A class that cannot be found on reading also gives null.
	 */
	public static Object getObjectFromSP(Context cxt, String xfName) {
		SharedPreferences sp = cxt.getSharedPreferences(xfName, Context.MODE_PRIVATE);
		String productBase64 = sp.getString("obj", "");
		byte[] base64Bytes = Base64.decode(productBase64.getBytes(),
				Base64.NO_WRAP);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		Object obj = null;
		try {
			ois = new ObjectInputStream(bais);
			try {
				obj = ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// 判断司机所选车型数量是否正确
	public static boolean isDriverCarTypeRight(Context context,
	                                           String fromTag, List<CarType> carTypes,
	                                           List<DailyDriverInfo> selectDailyDriverList) {
		// Returns true when the selection does not match, so a true result means "wrong". Only
		// fromTag "2" is checked; any other tag gives false.
		boolean isContainBigCar = false;
		if (fromTag.equals("2")) {
			for (int i = 0; i < carTypes.size(); i++) {
				int num = 0;
				for (int x = 0; x < selectDailyDriverList.size(); x++) {
					if (selectDailyDriverList.get(x).driverGroupId
							.equals(carTypes.get(i).groupId)) {
						num += 1;
					}
				}
				// Example: a car type with count 2 and only one selected driver in its groupId
				// gives 2 > 1. A dialog is shown, and the loop stops at that first failing type.
				if (carTypes.get(i).count > num) {
					DialogUtil.createCommonOneButtonDialog(
							context, "提示", context.getString(R.string.daily_car_type_num_wrong), "确定").show();
					isContainBigCar = true;
					break;
				}
			}
		}
		return isContainBigCar;
	}

	// 判断车型的总数量是否正确
	public static Boolean isCarNumberRight(List<CarType> carTypes) {
		// Adds only positive counts, so zero or negative counts never lower the total. Example:
		// counts 4, 6 and -1 give 10, which is still accepted; a total of 11 is rejected.
		int carNumber = 0;
		for (int i = 0; i < carTypes.size(); i++) {
			if (carTypes.get(i).count > 0) {
				carNumber = carNumber + carTypes.get(i).count;
			}
		}
		if (carNumber > 10) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @Description: 使用本地保存的token和手机号重新登录
	 */
	public static boolean relogin(final Activity activity) {
		// Reads the saved token and phone from the preferences file named after the package. When
		// either is empty it returns false at once without a request.
		final String phone;
		final String token;
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		token = preferences.getString("token", "");
		phone = preferences.getString("phone", "");
		final boolean[] result = {true};
		if (!"".equals(token) && !"".equals(phone)) {
			PassengerApi.relogin(token, phone, new RequestCallback() {
				@Override
				public void onSuccess(Object data) {
					try {
						JSONObject result_json = (JSONObject) data;
						String returnCode = result_json.getString("returnCode");
						if (returnCode.equals("0")) {
							Gson gson = new Gson();
							TypeToken<UserBean> type = new TypeToken<UserBean>() {
							};
							// The whole reply is parsed into UserBean and replaces the app-wide
							// user before the broadcast, so receivers of loginAction already see
							// the new user.
							PaxApp.instance.user = gson.fromJson(data.toString(),
									type.getType());

							// PassengerUtils.orderId receives the user's token.
							PassengerUtils.orderId = PaxApp.instance.user.token;
							activity.sendBroadcast(new Intent(PassengerUtils.loginAction));
							SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),
									Activity.MODE_PRIVATE).edit();
							// The saved phone is taken from the reply's userName, not from the
							// phone that was sent.
							editor.putString("phone", PaxApp.instance.user.userName);
							editor.putString("token", PaxApp.instance.user.token);
							editor.commit();
							result[0] = false;

						} else {
							showToastNomal(activity,
									PassengerUtils.getErrorMessage(returnCode));

							result[0] = false;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						result[0] = false;
					}

				}

				@Override
				public void onFailed(String errorMsg) {
					// Any transport failure shows the message for error code "999", whatever
					// errorMsg holds.
					showToastNomal(activity,
							PassengerUtils.getErrorMessage("999"));

					result[0] = false;
				}
			});
		} else {
			result[0] = false;
		}
		return result[0];
	}


	/**
	 * When type is "1", adapter must be a CarTypeAdapter, whose contents are replaced directly.
	 * For any other type, the shared carTypes list is refilled and the adapter's first item is
	 * marked selected. back.result(0) runs only when returnCode is "0" and at least one group came
	 * back; failures, null data and empty lists leave everything untouched and never call back.
	 */
	public static void getCarTypes(String cityId, final String type,
	                               String serviceType, final List<CarType> carTypes,
	                               @SuppressWarnings("rawtypes") final BaseAdapter adapter,
	                               final HorizontalListView carsList, final ResultCallback back) {
		PassengerApi.queryCharteredGroup(cityId, type, serviceType,
				new RequestCallback() {
					@Override
					public void onSuccess(Object data) {
						if (data != null) {
							Gson gson = new Gson();
							TypeToken<CarTypeResponse> type1 = new TypeToken<CarTypeResponse>() {
							};
							CarTypeResponse carTypeResponse = gson.fromJson(data
											.toString(),
									type1.getType());
							// A non-zero returnCode ends the callback silently.
							if (!carTypeResponse.returnCode.equals("0")) {
								return;
							}

							if (carTypeResponse.charteredgroup.size() > 0) {
								if (type.equals("1")) {
									CarTypeAdapter adapter2 = (CarTypeAdapter) adapter;
									adapter2.clear();
									adapter2.addAll(carTypeResponse.charteredgroup);
									adapter2.notifyDataSetChanged();
									//加载列表总宽
									ViewUtils.setListViewWidth(carsList);
									back.result(0);
								} else {
									//清空集合后,会影响界面listview总的宽
									carTypes.clear();
									carTypes.addAll(carTypeResponse.charteredgroup);
									((CarType) adapter.getItem(0)).tagSelect = true;
									adapter.notifyDataSetChanged();
									//加载列表总宽
									ViewUtils.setListViewWidth(carsList);
									back.result(0);
								}
							}
						}
					}

					@Override
					public void onFailed(String errorMsg) {
					}
				});
	}

	//重载
	public static void getCarTypes(boolean isBussniss, RequestCallback callback) {
		// The city comes from PaxApp.instance.orderId through getCurCityId, so it may be "". No
		// request is sent while no user is logged in, and callback is then never called.
		String cityId = MyHelper.getCurCityId(PaxApp.instance.orderId);
		if (PaxApp.instance.user != null)
			PassengerApi.queryCharteredGroup(cityId, isBussniss?"1":"0",
				PaxApp.instance.user.token, callback);
	}

	/**
	 * Same query, but with an explicit city, with the token taken from the session, and without a
	 * login check.
	 */
	public static void getCarTypes(boolean isBussniss, String cityId, RequestCallback callback) {
		PassengerApi.queryCharteredGroup(cityId, isBussniss?"1":"0",
				PaxApp.session.getToken(), callback);
	}

	/**
	 * 请求费用预估
	 */
	public static void getMyFeeEstimate(String serviceType, String bookingDate,
	                                    String bookingStartPointLo, String bookingStartPointLa,
	                                    String bookingEndPointLo, String bookingEndPointLa,
										String orderId, String infoId, String goOrReturn, JsonResponseHandler jsonHandler) {
		// The city is resolved from orderId. infoId is sent as "payFlag" and goOrReturn as
		// "riderPhone".
		RequestParams requestParams = new RequestParams();
		requestParams.put("cityId", getCurCityId(orderId));
		requestParams.put("serviceType", serviceType);
		requestParams.put("token", PaxApp.session.getToken());
		requestParams.put("bookingDate", bookingDate);
		requestParams.put("bookingStartPointLo",
				bookingStartPointLo);
		requestParams.put("bookingStartPointLa",
				bookingStartPointLa);
		requestParams.put("bookingEndPointLo", bookingEndPointLo);
		requestParams.put("bookingEndPointLa", bookingEndPointLa);
		requestParams.put("payFlag", infoId);
		requestParams.put("riderPhone", goOrReturn);

		PassengerApi.orderEstimatedAmount(requestParams, jsonHandler);
	}

	/**
	 * Matches car types to estimates by groupId and writes the fee text into each car type. The
	 * selected group carGroupId gets amount plus designatedDriverFee cut to a whole number; other
	 * groups get amount unchanged. Both fields must parse as numbers for the selected group, or
	 * parseDouble throws.
	 */
	public static void showFeeEstimate(String carGroupId, List<CarType> carTypes,
	                                   BaseAdapter adapter, List<EstimatedInfo> estimatedInfos) {
		for (int i = 0; i < carTypes.size(); i++) {
			for (int y = 0; y < estimatedInfos.size(); y++) {
				if (carTypes.get(i).groupId
						.equals(estimatedInfos.get(y).groupId)) {
					if (carTypes.get(i).groupId.equals(carGroupId)) {
						// Example: amount "35.6" and designatedDriverFee "20.0" give 55.6, cast to
						// int 55, so the fee becomes "55".
						int feeNumber = (int) (Double.parseDouble(estimatedInfos
								.get(y).designatedDriverFee) + Double
								.parseDouble(estimatedInfos.get(y).amount));
						String feeString = "" + feeNumber;
						carTypes.get(i).fee = feeString;
					} else {
						carTypes.get(i).fee = estimatedInfos.get(y).amount;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Joins the groupId of each selected car type with commas and drops the trailing comma.
	 * Example: selected ids "3" and "7" give "3,7"; no selection gives "".
	 */
	public static String getNormalCarGroupId(List<CarType> carTypeList) {
		String groupIds = "";
		if (carTypeList.size() > 0) {
			for (int i = 0; i < carTypeList.size(); i++) {
				if (carTypeList.get(i).tagSelect) {
					groupIds = (groupIds + carTypeList.get(i).groupId) + ",";
				}
			}
		}
		if (groupIds.length() > 0) {
			groupIds = groupIds.substring(0, groupIds.length() - 1);
		}
		return groupIds;
	}

	/**
	 * Same joining as getNormalCarGroupId, but over groupName.
	 */
	public static String getNormalCarGroupName(List<CarType> carTypeList) {
		String groupNames = "";
		if (carTypeList.size() > 0) {
			for (int i = 0; i < carTypeList.size(); i++) {
				if (carTypeList.get(i).tagSelect) {
					groupNames = (groupNames + carTypeList.get(i).groupName)
							+ ",";
				}
			}
		}
		if (groupNames.length() > 0) {
			groupNames = groupNames.substring(0, groupNames.length() - 1);
		}
		return groupNames;
	}

	/**
	 * Returns a two-element list: the lowest matching amount cut to an int, as text, and the
	 * estimatedId of that entry. With fromTag "0", only amount counts. Otherwise the
	 * designatedDriverFee is added only to the entry whose groupId equals fromTag. With no match,
	 * the result is "0" and "".
	 */
	public static List<String> getEstimatedAmountMin(String fromTag,
	                                                 String updateGroupId, List<EstimatedInfo> estimatedInfos) {
		List<String> amount = new ArrayList<String>();
		double minAmount = 0;
		boolean found = false;
		String estimatedId = "";
		// Whole ids from the comma-joined id string, so id "1" does not match when updateGroupId
		// is "12,3".
		List<String> groupIds = Arrays.asList(updateGroupId.split(","));
		if (fromTag.equals("0")) {// 专车
			for (int i = 0; i < estimatedInfos.size(); i++) {
				if (groupIds.contains(estimatedInfos.get(i).groupId)) {
					// The first matching entry is taken as the starting minimum, even when its
					// amount is 0.
					if (!found) {
						found = true;
						minAmount = Double
								.parseDouble(estimatedInfos.get(i).amount);
						estimatedId = estimatedInfos.get(i).estimatedId;
					} else if (minAmount > Double
							.parseDouble(estimatedInfos.get(i).amount)) {
						minAmount = Double
								.parseDouble(estimatedInfos.get(i).amount);
						estimatedId = estimatedInfos.get(i).estimatedId;
					}
				}
			}
		} else {
			for (int i = 0; i < estimatedInfos.size(); i++) {
				// Example: ids "1,2", fromTag "1", entry 1 with amount 30.5 and fee 10, entry 2
				// with amount 28.9. The totals are 40.5 and 28.9, so the result is "28" and entry
				// 2's estimatedId.
				double feeNumber = 0;
				if (fromTag.equals(estimatedInfos.get(i).groupId)) {
					feeNumber = Double
							.parseDouble(estimatedInfos.get(i).designatedDriverFee);
				}
				if (groupIds.contains(estimatedInfos.get(i).groupId)) {
					if (!found) {
						found = true;
						minAmount = Double
								.parseDouble(estimatedInfos.get(i).amount)
								+ feeNumber;
						estimatedId = estimatedInfos.get(i).estimatedId;
					} else if (minAmount > Double
							.parseDouble(estimatedInfos.get(i).amount)
							+ feeNumber) {
						minAmount = Double
								.parseDouble(estimatedInfos.get(i).amount)
								+ feeNumber;
						estimatedId = estimatedInfos.get(i).estimatedId;
					}
				}
			}
		}
		amount.add("" + ((int) minAmount));
		amount.add(estimatedId);
		return amount;
	}

	public static String getCurCityId(String orderId) {
		// Returns "" when orderId is empty or has no city in cityByName.
		if(PaxApp.instance.cityByName.get(orderId)!=null&&!orderId.equals("")){
			return PaxApp.instance.cityByName.get(orderId).cityId;
		}
		return "";
	}

	/**
	 * @Description: 包车时间格式
	 */
	public static String getBookingDate(Calendar calendar) {

		// Changes the default time zone for the whole process, which later parsing and formatting
		// with default zones also use. The epoch value returned here does not depend on it.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		String bookingDate = null;
		Calendar calendar2 = Calendar.getInstance(Locale.CHINA);
		// Returns whole epoch seconds as text, from the given calendar or from now when it is
		// null. Example: 90,500 ms gives "90".
		long timemillis_l = 0;
		if (calendar == null) {
			timemillis_l = calendar2.getTimeInMillis() / 1000;
			bookingDate = timemillis_l + "";
		} else {
			bookingDate = calendar.getTimeInMillis() / 1000 + "";
		}
		return bookingDate;
	}

	/**
	 * 将年月日和时间拼接成一个时间
	 *
	 * @param sDate
	 * @param sTime
	 * @return
	 */
	public static String getSeveralDayDate(String sDate, String sTime) {
		try {
			// sTime must include seconds, because the pattern is "yyyy-MM-dd HH:mm:ss". The text
			// is read in the default time zone.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.parse(sDate + " " + sTime);
			return String.valueOf(date.getTime() / 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any parse failure the current time in epoch seconds is returned, so callers cannot
		// tell a bad input from "now".
		return System.currentTimeMillis() / 1000L + "";
	}

	/**
	 * 获取时间差
	 *
	 * @param ltimeFromServer
	 * @return
	 */
	public static long getLtimeFromNow(long ltimeFromServer) {
		// The argument must be in epoch milliseconds; a positive result is the time still left.
		return ltimeFromServer - System.currentTimeMillis();
	}

	public static long getLtimeFromNow(String ltimeFromServer) {
		// A converted value of 0 is rejected with IllegalArgumentException instead of giving a
		// difference from epoch zero.
		long ltime =  ConvertUtils.convert2Long(ltimeFromServer);
		if(ltime==0){
			throw new IllegalArgumentException("日期转换错误");
		}
		return ltime - System.currentTimeMillis();
	}

	/**
	 * Camera bounds around two points: the southern point's latitude and the smaller longitude make
	 * the south-west corner, the northern point's latitude and the larger longitude the north-east one.
	 */
	public static LatLngBounds bounds(LatLng south, LatLng north) {
		// Latitudes are used as given, so the first argument must be the more southern point. Only
		// the longitudes are ordered here.
		return new LatLngBounds(new LatLng(south.latitude, Math.min(south.longitude, north.longitude)),
				new LatLng(north.latitude, Math.max(south.longitude, north.longitude)));
	}

	public static boolean isHalfHour(String bookingDate){
		// bookingDate is in epoch seconds and is scaled to milliseconds. The result is true when
		// the booking is at most 30 minutes (1,800,000 ms) away or already past.
		return ConvertUtils.convert2Long(bookingDate) * 1000L - System.currentTimeMillis() - 1800000l <= 0;
	}
	public static boolean isHalfHour(long bookingDate){
		// Same 30-minute test, with bookingDate already in milliseconds.
		return getLtimeFromNow(bookingDate) - 1800000l <= 0;
	}

	/**
	 * 处理时间
	 *
	 * @param longTimeDiff
	 * @return
	 */
	public static String getStringTime(long longTimeDiff, boolean time_is_second) {
		// Returns "" for zero or negative input. When time_is_second is true, the input is
		// milliseconds and is first divided by 1000; after that, it is treated as seconds. Seconds
		// are never shown.
		StringBuilder uiTime = new StringBuilder("");
		if(longTimeDiff<=0){
			return uiTime.toString();
		}
		if (time_is_second) {
			longTimeDiff /= 1000;
		}
		long currentTimeDiff = longTimeDiff;
		// Example: 90,061 seconds gives 1 day, 1 hour and 1 minute, so the text is "1天1小时1分钟".
		// Leading zero units are left out: 3,660 seconds gives "1小时1分钟".
		long day = currentTimeDiff / (SECOND * SECOND * HOUR);
		long hours = currentTimeDiff / (SECOND * SECOND) % HOUR;
		long minutes = currentTimeDiff / SECOND % SECOND;
		if (day > 0) {
			return uiTime.append(day).append(S_DAY).append(hours).append(S_HOUR).append(minutes).append(S_MINUTE).toString();
		}
		if (hours > 0) {
			return uiTime.append(hours).append(S_HOUR).append(minutes).append(S_MINUTE).toString();
		} else {
			return uiTime.append(minutes).append(S_MINUTE).toString();
		}
	}

	public static String getDayTag(Calendar calendar) {
		if (calendar == null) {
			return "";
		}
		String dayTag = "";
		// Also sets the process-wide default zone to GMT+8, before "today" is taken.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		Calendar today = Calendar.getInstance(Locale.CHINA);
		// Both year and day of the year are compared, so "明天" is given when the target is the
		// next calendar day, also across a year end.
		if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
			dayTag = "今天 ";
		} else {
			// Moves "today" forward by one day, so the same year and day test now checks for
			// tomorrow. Later days give "". Both tags end with a space for joining with a time.
			today.add(Calendar.DAY_OF_YEAR, 1);
			if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
					&& today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
				dayTag = "明天 ";
			}
		}

		return dayTag;
	}


	/**
	 * 获取可开发票的金额
	 */
	public static void getInvoiceAmount(final TextView text, final Context context) {
		PassengerApi.queryInvoiceAmount(new ResultCallback() {
			@Override
			public void result(Object data) {
				// The reply is cast to InvoiceAmountEntity. Only returnCode "0" fills in the text
				// and makes the view visible; otherwise the view is left as it was.
				InvoiceAmountEntity entity = (InvoiceAmountEntity) data;
				if ("0".equals(entity.returnCode)) {
					String tip = String.format(context.getString(R.string.text_invoice_limit), entity.amount);
					text.setText(tip);
					text.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 把Map对象转换成一个String串。
	 *
	 * @param map 传入map对象
	 * @return 转换成string返回
	 */
	public static String transMapToString(Map map) {
		// Writes key'value pairs separated by ^ in the map's iteration order, with a null value
		// written as empty. Example: a=1 and b=null give "a'1^b'". Keys or values that contain '
		// or ^ cannot be split back by transStringToMap.
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			sb
				.append(entry.getKey().toString())
				.append("'")
				.append(null == entry.getValue() ? "" : entry.getValue().toString())
				.append(iter.hasNext() ? "^" : "");
		}
		return sb.toString();
	}

	/**
	 * 把String串解析成Map对象。
	 *
	 * @return
	 */
	public static Map<String, String> transStringToMap(String mapString) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			java.util.StringTokenizer items;
			// The loop's update clause runs after each body, so items is always set before it is
			// read. StringTokenizer skips empty tokens: "b'" maps b to null, so an empty value
			// comes back as null, and any text after a second ' is dropped.
			for (StringTokenizer entrys = new StringTokenizer(mapString, "^");
			     entrys.hasMoreTokens();
			     map.put(items.nextToken(), items.hasMoreTokens() ? (String) items.nextToken() : null))
				items = new StringTokenizer(entrys.nextToken(), "'");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 历史乘客查询方法
	 *
	 * @param handler
	 */
	public static void gethistoryPassenger(JsonResponseHandler handler) {
		PassengerApi.queryHistoryRider(PaxApp.session.getToken(), handler);

	}

	/**
	 * @param selectDriver
	 * @return 返回当前日租车指定司机所有集合
	 */
	public static String getSelectDrivers(SelectDriver selectDriver) {
		// Joins the driverIds with commas and no trailing comma; a null or empty selection gives
		// "".
		String selectDrivers = "";
		if (selectDriver != null && selectDriver.dailyDriverInfos != null && selectDriver.dailyDriverInfos.size() >= 1) {
			StringBuilder stringBuilder = new StringBuilder();
			for (DailyDriverInfo driverInfo : selectDriver.dailyDriverInfos) {
				if (stringBuilder.length() > 0) {
					stringBuilder.append(",");
				}
				stringBuilder.append(driverInfo.driverId);
			}
			selectDrivers = stringBuilder.toString();
		}
		return selectDrivers;
	}


	public static void callPhone(Context context, String phone) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call. Any exception from starting it is shown as the permission-forbidden toast.
			context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phone)));
		} catch (Exception e) {
			MyHelper.showToastCenter(context,context.getString(R.string.alert_phone_permission_forbidden));
		}
	}

	/**
	 * 比较时间 时间1小于等于时间2 返回false,时间1大于时间2,返回true
	 *
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static boolean compare2time(String s1, String s2) {
		// Both strings need the "yyyy-MM-dd HH:mm:ss" pattern. If either fails to parse, the
		// method returns false, as for earlier or equal times. Only a strictly later s1 gives
		// true.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(s1);
			d2 = sdf.parse(s2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		boolean flag = false;
		if (d1 != null && d2 != null) {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(d1);
			cal2.setTime(d2);
			boolean c = cal1.before(cal2);
			if (c) {
				return flag;
			} else {
				boolean c1 = cal1.after(cal2);
				if (c1) {
					return true;
				} else {
					boolean c2 = cal1.equals(cal2);
					if (c2) {
						return flag;
					}
				}
			}
		}
		return false;
	}

	public static void makeOrderNormalResponse(MakeOrderPreBean orderPreBean, JsonResponseParser<OrderResult> jsonResponseParser) {
		// Text fields are URL-encoded as UTF-8 and are sent only when they are not empty. All
		// other fields are sent as they stand.
		String passengerVersionName = PaxApp.versionName;
		String token = PaxApp.session.getToken();
		String clientType = ClientInfo.INSTANCE.getClientType();
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		requestParams.put("cityId", orderPreBean.cityId);
		// 约车的时候获取版本号
		requestParams.put("version", passengerVersionName);
		requestParams.put("clientType", clientType);
        /*设置预约时间*/
		requestParams.put("bookingDate", orderPreBean.bookingDate);

		try {
			if (!TextUtils.isEmpty(orderPreBean.riderName)) {
				requestParams.put("riderName", URLEncoder.encode(orderPreBean.riderName, "UTF-8"));
			}


			if (!TextUtils.isEmpty(orderPreBean.bookingStartAddr)) {
				requestParams.put("bookingStartAddr", URLEncoder.encode(
						orderPreBean.bookingStartAddr, "UTF-8"));
			}


			if (!TextUtils.isEmpty(orderPreBean.bookingEndAddr)) {
				requestParams.put("bookingEndAddr", URLEncoder.encode(
						orderPreBean.bookingEndAddr, "UTF-8"));
			}


			if (!TextUtils.isEmpty(orderPreBean.bookingCurrentAddr)) {
				requestParams.put("bookingCurrentAddr", URLEncoder.encode(
						orderPreBean.bookingCurrentAddr, "UTF-8"));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestParams.put("riderPhone", orderPreBean.riderPhone);

		requestParams.put("bookingStartPointLa", orderPreBean.bookingStartPointLa);
		requestParams.put("bookingStartPointLo", orderPreBean.bookingStartPointLo);
		requestParams.put("bookingEndPointLa", orderPreBean.bookingEndPointLa);
		requestParams.put("bookingEndPointLo", orderPreBean.bookingEndPointLo);

		requestParams.put("bookingCurrentPointLo", orderPreBean.bookingCurrentPointLo);
		requestParams.put("bookingCurrentPointLa", orderPreBean.bookingCurrentPointLa);

		// For a business-authorized session ordering for itself, payFlag is forced to "1" on the
		// passed bean as well, so the caller's object changes.
		if (PaxApp.session.getBizAuth() && !orderPreBean.isForOther) {
			orderPreBean.payFlag = "1";
		}

		requestParams.put("payFlag", orderPreBean.payFlag);
		requestParams.put("groupIds", orderPreBean.groupIds);
		requestParams.put("estimatedAmount", orderPreBean.estimatedAmount);
		requestParams.put("bookingDriverId", orderPreBean.bookingDriverId);
		requestParams.put("isOtherDrivers", orderPreBean.isOtherDrivers);
		requestParams.put("estimatedId", orderPreBean.estimatedId);
		requestParams.put("bookingDrivers", orderPreBean.bookingDrivers);
		String url;
		// The business flag is checked first. Otherwise, an order for someone else or any
		// business-authorized session goes to the other-order path with receiveSMS. Only the
		// remaining case sends serviceTypeId. fromApp "1" goes with the business and normal paths
		// only.
		if (orderPreBean.isBussniss) {
			requestParams.put("fromApp", "1");
			url = PassengerUtils.serviceUrl + "/" + ApiEndpoints.INSTANCE.getBusinessOrderPath();
		} else if (orderPreBean.isForOther || PaxApp.session.getBizAuth()) {
			requestParams.put("receiveSMS", orderPreBean.receiveSMS);
			url = PassengerUtils.serviceUrl + "/" + ApiEndpoints.INSTANCE.getOtherOrderPath();
		} else {
			requestParams.put("fromApp", "1");
			requestParams.put("serviceTypeId", orderPreBean.serviceTypeId);
			url = PassengerUtils.serviceUrl + "/" + ApiEndpoints.INSTANCE.getOrderPath();
		}

		PassengerApi.postOrderResult(url, requestParams, jsonResponseParser);
	}

	/**
	 * 更新区域内容，为列表中每一项填充一个子视图
	 *
	 * @param layout
	 * @param layoutId
	 * @param list
	 * @param callback
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	public static <T> void updateArea(Context context, ViewGroup layout, int layoutId, List<T> list, ShowItemCallback<T> callback) {
		// An empty list hides the area without removing its old children. Otherwise the children
		// are rebuilt from scratch, one inflated view per item in list order.
		if (list.isEmpty()) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			layout.removeAllViews();
			int i = 0;
			for (T t : list) {
				// Inflating with the parent but without attaching lets the parent's layout params
				// apply, and addView then attaches the view once. The callback receives the item's
				// position counted from 0.
				View view = LayoutInflater.from(context).inflate(layoutId, layout, false);
				layout.addView(view);
				if (callback != null) {
					callback.showItem(layout, view, i, t);
				}
				i++;
			}
		}
	}

	public static void share(Context context, ShareInfoMsg shareInfoMsg) {
		// Null arguments return without a dialog. The grid lists WeChat friends, WeChat Moments
		// and QQ with ids "1" to "3", in that order.
		if (context == null || shareInfoMsg == null)
			return;

		ArrayList<SharePlatform> sharePlatforms = new ArrayList<>();
		SharePlatform sharePlatform = new SharePlatform();
		sharePlatform.setId("1");
		sharePlatform.setPicId(R.drawable.share_wechat_friend);
		sharePlatform.setPlatName(context.getResources().getString(R.string.site_weixin_friend));
		sharePlatform.setPlatEgName(Wechat.NAME);

		SharePlatform sharePlatform2 = new SharePlatform();
		sharePlatform2.setId("2");
		sharePlatform2.setPicId(R.drawable.share_wechat_circle);
		sharePlatform2.setPlatName(context.getResources().getString(R.string.site_weixin_circle));
		sharePlatform2.setPlatEgName(WechatMoments.NAME);

		SharePlatform sharePlatform3 = new SharePlatform();
		sharePlatform3.setId("3");
		sharePlatform3.setPicId(R.drawable.share_qq);
		sharePlatform3.setPlatName(context.getResources().getString(R.string.site_qq_friend));
		sharePlatform3.setPlatEgName(QQ.NAME);

		sharePlatforms.add(sharePlatform);
		sharePlatforms.add(sharePlatform2);
		sharePlatforms.add(sharePlatform3);

		ShareDialogs.showShareGrid(context, sharePlatforms, shareInfoMsg);
	}


	/**
	 * 处理字体颜色
	 *
	 * @param sArg1
	 */
	public static Spanned bracketsChangeColor(String sArg1, String color) {

		// Every "(" becomes an opening font tag with the given colour and every ")" a closing tag,
		// then the text goes through Html.fromHtml. Example: "(5)分钟" with "#ff0000" gives "<font
		// color= #ff0000>5</font>分钟", with 5 coloured.
		if (sArg1.contains("(")) {
			sArg1 = sArg1.replaceAll("\\(", "<" + "font color= " + color + ">");
		}
		if (sArg1.contains(")")) {
			sArg1 = sArg1.replaceAll("\\)", "</" + "font" + ">");
		}

		return Html.fromHtml(sArg1);
	}

	public static Spanned bracketsChangeColorBig(String sArg1, String color) {

		// Same replacement, with the coloured part also wrapped in big so that it shows larger.
		if (sArg1.contains("(")) {
			sArg1 = sArg1.replaceAll("\\(", "<big><" + "font color= " + color + ">");
		}
		if (sArg1.contains(")")) {
			sArg1 = sArg1.replaceAll("\\)", "</" + "font></big>");
		}

		return Html.fromHtml(sArg1);
	}

	/**
	 * @param context
	 * @return 判断qq是否可用
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Scans every installed package for the exact QQ package name; a null package list counts
		// as not installed.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lets updateArea fill each inflated child: area is the parent, view the new child, i its
	 * position and t the item.
	 */
	private interface ShowItemCallback<T> {
		void showItem(ViewGroup area, View view, int i, T t);
	}
}
