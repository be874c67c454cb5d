/*
 * Sends the passenger app's requests to its server. Each public static method fills a
 * RequestParams form, appends a path to PassengerUtils.serviceUrl and sends it through the single
 * AsyncHttpClient that newClient returns. newClient runs before each request and rewrites the
 * common headers from PassengerUtils and PaxApp, first calling initAppInfo, which fills the device
 * fields while PassengerUtils.cityId is still null. Replies either go unchanged to a caller's
 * JsonResponseHandler or pass through an inner JsonHttpResponseHandler that hands them to a
 * ResultCallback or RequestCallback. That handler mostly does so only when LoginUtil.checkToken
 * returns false. Settings one method puts on the client stay for later requests, because every
 * caller of newClient shares that instance.
 */
package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.common.config.ApiEndpoints;
import com.valmetor.gbpassenger.common.config.ClientInfo;
import com.valmetor.gbpassenger.entity.CreditCardEntity;
import com.valmetor.gbpassenger.entity.InvoiceAmountEntity;
import com.valmetor.gbpassenger.entity.InvoiceEntity;
import com.valmetor.gbpassenger.entity.InvoiceListEntity;
import com.dalrelin.paxapp.bean.BindingCardCountEntity;
import com.dalrelin.paxapp.bean.DailyCombo;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.bean.MultiReservationOrder;
import com.dalrelin.paxapp.bean.MyOrderTripData;
import com.dalrelin.paxapp.bean.OrderResult;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.helper.LoginUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instance members; its only state is the static client plus the PassengerUtils
 * and PaxApp fields that the methods read at call time. URLs are built by plain string
 * concatenation, so serviceUrl must be set before any call. With serviceUrl null, the path
 * "/passenger/logOut" would yield the string "null/passenger/logOut".
 */
public class PassengerApi {

	/**
	 * One instance shared by every call in this class. newClient() reconfigures and returns this
	 * same object rather than a new one, so whatever a method sets on it stays for later requests
	 * unless newClient sets it again. Each request runs in a context of its own on top of the
	 * client's: in the one shared context, two requests at once read each other's connection, and
	 * one of them failed with "Connection has been shut down".
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443) {
		// The constructor arguments false, 80 and 443 tell the library not to apply its
		// NoHttpResponseException workaround and to use the standard HTTP and HTTPS ports. This
		// override changes only the context that each request is created with.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient http, HttpContext shared, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			// BasicHttpContext(shared) uses the client's context as its parent. Attribute lookups
			// fall through to the shared context, while anything written during this request lands
			// in the new child, which is dropped when the request ends.
			return super.newAsyncHttpRequest(http, new BasicHttpContext(shared), request, contentType, handler, context);
		}
	};

	/**
	 * Reapplies the common values read from PassengerUtils and PaxApp and returns the shared
	 * client. The values are read at call time, so a change to a PassengerUtils field shows up on
	 * the next request. Only setTimeout is reset here. Values passed to setConnectTimeout or
	 * setResponseTimeout by
	 * recommendADsWithTimeout, getCitysByName or recommendBoardingPoint stay on the shared
	 * instance for every later request.
	 */
	private static AsyncHttpClient newClient() {
		// Runs on every request so that a different value passed to setTimeout by one method does not
		// carry into the next one. Examples are 30000 in charteredPayAdvance and 2000 in
		// recommendADsWithTimeout.
		client.setTimeout(15000);

		// Like the headers below, the redirect setting is stored on the shared client, so it is
		// set again on each call rather than assumed from construction.
		client.setEnableRedirects(true);
        // addHeader keeps one value per header name on the client, so each call replaces the value
        // sent with the previous request instead of adding a second header line.
        client.addHeader("car-pf", PassengerUtils.platform);
        client.addHeader("car-ps", PaxApp.channelId);
        // Stays "-1" whenever initAppInfo or the city lookup below throws, for example when
        // PaxApp.store is null. The header is still added with that default.
        String cityId = "-1";
        try {
			// initAppInfo runs inside the try, so an exception from it, such as a null
			// PaxApp.instance, is caught as well. The remaining headers are then added from
			// whatever the PassengerUtils fields hold, possibly null.
			initAppInfo();
			// The city is looked up on every request, so the header follows the city currently
			// stored in PaxApp.store, not the one present when the app started.
			cityId = MyHelper.getCurCityId(PaxApp.store.getCity());
		} catch (Exception e) {
			e.printStackTrace();;		
		};
        // The header named cityId carries the id looked up above. The car-vs header a few lines
        // down carries PassengerUtils.cityId, which initAppInfo fills from the app's version name.
        client.addHeader("cityId",cityId);
        // PassengerUtils.token is read here at send time, so a token replaced elsewhere is picked
        // up by the next request without any reset of the client.
        client.addHeader("srcMAC", PassengerUtils.token);
        client.addHeader("osLang", PassengerUtils.language);
        client.addHeader("car-vs", PassengerUtils.cityId);
        // car-mi, car-mv and car-sv carry PassengerUtils.phoneNumber, cityName and userName.
        // initAppInfo fills these from the device id, the brand joined to the model, and the
        // system version.
        client.addHeader("car-mi", PassengerUtils.phoneNumber);
        client.addHeader("car-mv", PassengerUtils.cityName);
        client.addHeader("car-sv", PassengerUtils.userName);	

		// Callers receive the shared instance itself, so a setter they call on it, such as
		// setTimeout or setConnectTimeout, affects every request sent after it.
		return client;
	}

	/**
	 * Fills four PassengerUtils fields from DeviceUtils once. The guard tests only cityId: if
	 * cityId was set elsewhere, the other three stay as they are, and setting cityId back to null
	 * makes all four be read again on the next request.
	 */
	private static void initAppInfo() {
		if(PassengerUtils.cityId == null) {
			// phoneNumber receives DeviceUtils.getDeviceId and cityId receives the version name.
			// newClient and several request methods read them back under these field names, for
			// example checkCreditCardNo sends cityId as "version".
			PassengerUtils.phoneNumber = DeviceUtils.getDeviceId(PaxApp.instance);
			PassengerUtils.cityId = DeviceUtils.getVersionName(PaxApp.instance);
			// Brand and model are joined with no separator, so a brand "B" and a model "M10" give
			// "BM10".
			PassengerUtils.cityName = DeviceUtils.getBrand() + DeviceUtils.getModel();
			PassengerUtils.userName = DeviceUtils.getSystemVersion();
		}
	}


	/**
	 * Reports through callback.result with an InvoiceAmountEntity. It carries returnCode and, only
	 * for "0", the amount. When the request fails with a JSON body or the reply cannot be parsed,
	 * the entity is marked by error() instead.
	 */
	public static void queryInvoiceAmount(final ResultCallback callback) {

		// The value sent under the key "token" is PassengerUtils.orderId. It is read once while
		// the request is built, so a later change does not affect a request already in flight.
		final String orderId = PassengerUtils.orderId;

		String url = PassengerUtils.serviceUrl + "/invoiceAmountStrV_4_0";

		RequestParams params = new RequestParams();
		params.put("token", orderId);
		params.put("clientType", "0");
		// post returns at once; the outcome reaches callback later through one of the handler
		// methods below, never on the calling path.
		newClient().post(url, params, new JsonHttpResponseHandler() {

			// Only the JSONObject failure overload is overridden. A failure whose body is not a
			// JSON object goes to the library's String overload, which calls nothing here.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				InvoiceAmountEntity result = new InvoiceAmountEntity();
				result.error();
				callback.result(result);
				return;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("response : " + response.toString());
				try {
					// getString throws JSONException when returnCode is missing, and the catch
					// below turns that into an error() entity. A numeric 0 in the reply comes back
					// from getString as the text "0", so the comparison still matches.
					String returnCode = response.getString("returnCode");
					InvoiceAmountEntity result = new InvoiceAmountEntity();
					result.returnCode = returnCode;

					// amount is read only for "0". For any other code the entity carries
					// returnCode alone, and amount keeps its default.
					if (returnCode.equals("0")) {
						result.amount = response.getString("amount");
					}

					// The entity reaches callback only when LoginUtil.checkToken(response) returns
					// false. When it returns true, this handler ends without calling back at all.
					if (!LoginUtil.checkToken(response))
						callback.result(result);

				} catch (Exception e) {
					InvoiceAmountEntity result = new InvoiceAmountEntity();
					result.error();
					callback.result(result);
				}
				return;
			}
		});
	}

	/**
	 * Sends the caller's token and cityId with clientType "0" and hands the raw JSON reply to
	 * callback.onSuccess. Both failure overloads call onFailed: with "" when the error body is
	 * JSON and with the raw text otherwise.
	 */
	public static void applyInvoiceTip(String token, String cityId,
			final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/applyInvoiceTip";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("cityId", cityId);
		params.put("clientType", "0");
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The JSON error object is not passed on, so the caller receives "", the same as
				// for a failure with an empty text body.
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
					Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Reply handling matches applyInvoiceTip, but the token is taken from PassengerUtils.orderId
	 * rather than from a parameter, and no cityId is sent.
	 */
	public static void queryTipInvoice(final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/invoice/queryTipInvoice";

		String orderId = PassengerUtils.orderId;

		RequestParams params = new RequestParams();
		params.put("token", orderId);
		params.put("clientType", "0");

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
					Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Generic helper that posts only "version" to serviceUrl plus resPath. resPath is appended
	 * directly, so it must start with "/": "/a/b" gives serviceUrl + "/a/b". Success and JSON
	 * failure both call callback.result. On failure this is the error object, which the library
	 * passes as null when the response has no body.
	 */
	public static void requestWithVersion(String resPath, String version, final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + resPath;

		RequestParams params = new RequestParams();
		params.put("version", version);

		AsyncHttpClient client = newClient();
		// The try covers only starting the request. Exceptions thrown later inside the handler
		// methods occur on the library's callback path and are not caught here.
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				// These handler methods have no @Override but match the library's signatures
				// exactly, so they still override. A parameter type changed by mistake would
				// instead create an extra overload that is never called, with no compile error.
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObj){
					callback.result(errorObj);
				}

				public void onSuccess(int statusCode, Header[] headers, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the invoice application form and posts it with PassengerUtils.orderId as the token.
	 * Empty optional values are replaced: the tax fields and areaAddress by "", and address,
	 * postCode, addressee and invoiceEmail by "1". Title, content, address and addressee are
	 * URL-encoded here, before RequestParams applies its own form encoding.
	 */
	public static void applyInvoice(String invoiceTitle, String invoiceContent,
			String address, String postCode, String addressee, String phone,
			String amount, String invoiceNum, int invoiceType,
			String invoiceEmail, String areaAddress, String taxpayerIdentificationNumber, String registAddress, String registPhone, String openBank, String bankAccount, final RequestCallback callback) {
		
		System.out.println(" response : --》" + invoiceTitle + invoiceContent + address + postCode + addressee + phone + amount + invoiceType + invoiceEmail);
		String orderId = PassengerUtils.orderId;
		String url = PassengerUtils.serviceUrl + "/passenger/applyInvoice";
		AsyncHttpClient client = newClient();


		RequestParams params = new RequestParams();

		// TextUtils.isEmpty treats null and "" the same way, so a null taxpayer number is sent as
		// an empty value instead of leaving the key out.
		if(!TextUtils.isEmpty(taxpayerIdentificationNumber))
		params.put("taxpayerIdentificationNumber", taxpayerIdentificationNumber);
		else
		params.put("taxpayerIdentificationNumber", "");

		if(!TextUtils.isEmpty(registAddress))
		params.put("registAddress", registAddress);
		else
		params.put("registAddress", "");

		if(!TextUtils.isEmpty(registPhone))
		params.put("registPhone", registPhone);
		else 
		params.put("registPhone", "");
		if(!TextUtils.isEmpty(openBank))
		params.put("openBank", openBank);
		else 
		params.put("openBank", "");
		// bankAccount is put without the emptiness check the neighbouring fields get.
		// RequestParams skips a null String value, so a null account leaves the key out of the
		// form rather than sending it empty.
		params.put("bankAccount", bankAccount);

		try {
			// URLEncoder.encode throws NullPointerException for a null title or content. That is
			// not an UnsupportedEncodingException, so it leaves applyInvoice uncaught and no
			// request is sent. Both values must therefore be non-null.
			params.put("invoiceTitle", URLEncoder.encode(invoiceTitle, "UTF-8"));

			params.put("invoiceContent", URLEncoder.encode(invoiceContent, "UTF-8"));

			// An empty address is sent as the literal "1" rather than "". postCode, addressee and
			// invoiceEmail get the same substitution below, while areaAddress falls back to "".
			if(TextUtils.isEmpty(address))
				params.put("address", "1");
			else
				params.put("address", URLEncoder.encode(address, "UTF-8"));

			// areaAddress is put as given, without the URL encoding that address receives.
			if(TextUtils.isEmpty(areaAddress))
				params.put("areaAddress", "");
			else
				params.put("areaAddress", areaAddress);
			
			if(TextUtils.isEmpty(postCode))
				params.put("postCode", "1");
			else
				params.put("postCode", postCode);
			
			if(TextUtils.isEmpty(addressee))
				params.put("addressee", "1");
			else
				params.put("addressee", URLEncoder.encode(addressee, "UTF-8"));


			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("phone", phone);
		params.put("amount", amount);
		params.put("token", orderId);
		params.put("clientType", "0");
		params.put("invoiceNum", invoiceNum);
		// invoiceType is an int, so String.valueOf turns 2 into "2". invoiceNum goes out as the
		// caller's string unchanged.
		params.put("invoiceType", String.valueOf(invoiceType));

		if(TextUtils.isEmpty(invoiceEmail))
			params.put("invoiceEmail", "1");
		else
			params.put("invoiceEmail", invoiceEmail);
		
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
				
				// As in the other RequestCallback methods, onSuccess is skipped whenever
				// LoginUtil.checkToken returns true, so the caller then hears nothing from this
				// request.
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
					Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Reports the server's returnCode as a String through callback.result. "999" is reported when
	 * the request fails with a JSON body or returnCode cannot be read.
	 */
	public static void updateInvoice(int invoiceId,
			final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/updateInvoice";

		String orderId = PassengerUtils.orderId;

		// Uses a fresh AsyncHttpClient instead of newClient, so none of the common headers are
		// added to this request and the shared client's timeout settings do not apply to it.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", orderId);
		params.put("invoiceId", "" + invoiceId);

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("response : " + response.toString());
				try {
					String returnCode = response.getString("returnCode");
					if (!LoginUtil.checkToken(response))
						callback.result(returnCode);

				} catch (Exception e) {
					// "999" is the local marker for a failure, shared with saveFrequentlyUsedAddr
					// and deleteFrequentlyUsedAddr. Callers compare the returned string against
					// it.
					callback.result("999");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				callback.result("999");
			}

		});

	}

	/**
	 * Fetches one page of 20 invoices and turns each element of "list" into an InvoiceEntity. A
	 * missing or mistyped field in any element throws and discards the whole page: the caller gets
	 * an error() entity, not a partial list.
	 */
	public static void queryInvoice(String page, final ResultCallback callback) {
		String orderId = PassengerUtils.orderId;
		String url = PassengerUtils.serviceUrl + "/passenger/queryInvoice";

		AsyncHttpClient client = newClient();
		RequestParams params = new RequestParams();
		params.put("token", orderId);
		params.put("clientType", "0");

		// page is sent as the caller's string and limit is fixed at "20". Paging further means
		// calling again with the next page value.
		params.put("page", page);
		params.put("limit", "20");

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				InvoiceListEntity result = new InvoiceListEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				InvoiceListEntity result = new InvoiceListEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("response : " + response.toString());
				try {
					String returnCode = response.getString("returnCode");
					InvoiceListEntity result = new InvoiceListEntity();
					result.returnCode = returnCode;

					if (returnCode.equals("0")) {
						// pagetotal receives the server's allCount unchanged. It is read only on
						// "0", and getInt throws if allCount is absent.
						result.pagetotal = response.getInt("allCount");

						JSONArray InvoiceArray = response.getJSONArray("list");

						int length = InvoiceArray.length();
						// One formatter serves all rows of this reply. It formats in the device's
						// default time zone, so the same timestamp can show a different date on
						// devices set to different zones.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
						for (int i = 0; i < length; i++) {
							JSONObject InvoiceObject = InvoiceArray
									.getJSONObject(i);
							InvoiceEntity invoiceEntity = new InvoiceEntity();
							invoiceEntity.i_id = InvoiceObject
									.getInt("invoiceId");
							invoiceEntity.i_title = InvoiceObject
									.getString("invoiceTitle");
							invoiceEntity.i_phone = InvoiceObject
									.getString("phone");
							invoiceEntity.i_status = InvoiceObject
									.getInt("status");
							// createDate arrives as seconds. Appending "000" to the digit string
							// multiplies it by 1000 to give milliseconds: "1500000000" becomes
							// 1500000000000L. A value that is not plain digits makes Long.valueOf
							// throw, and the catch then reports an error() entity.
							String createDate = InvoiceObject
									.getString("createDate");
							invoiceEntity.i_createDate = simpleDateFormat
									.format(new Date(Long.valueOf(createDate
											+ "000")));
							invoiceEntity.i_customerId = InvoiceObject
									.getString("customerId");
							invoiceEntity.i_amount = InvoiceObject
									.getString("amountString");
							invoiceEntity.i_content = InvoiceObject.getString("invoiceContent");
							invoiceEntity.i_address = InvoiceObject.getString("address");
							invoiceEntity.i_areaAddress = InvoiceObject.getString("areaAddress");
							invoiceEntity.i_postCode = InvoiceObject.getString("postCode");
							invoiceEntity.i_addressee = InvoiceObject.getString("addressee");
							invoiceEntity.i_theRestAmount = InvoiceObject.getString("theRestAmountString");

							invoiceEntity.i_invoiceType = InvoiceObject.getInt("invoiceType");

							// getString throws when invoiceEmail, express or expressNo is absent,
							// so every row must carry these keys even when they are empty.
							invoiceEntity.i_email = InvoiceObject.getString("invoiceEmail");
							invoiceEntity.express = InvoiceObject.getString("express");
							invoiceEntity.expressNo = InvoiceObject.getString("expressNo");

							
							// The count comes from invoiceNum, the same key applyInvoice sends
							// when applying.
							invoiceEntity.i_count = InvoiceObject.getInt("invoiceNum");
								
							invoiceEntity.i_taxpayerIdentificationNumber = InvoiceObject.getString("taxpayerIdentificationNumber");
							invoiceEntity.i_registeAddress = InvoiceObject.getString("registAddress");
							invoiceEntity.i_registePhone = InvoiceObject.getString("registPhone");
							invoiceEntity.i_openBank = InvoiceObject.getString("openBank");
							invoiceEntity.i_bankAccount = InvoiceObject.getString("bankAccount");

							// Rows are appended in the order the server sent them. Nothing here
							// sorts them or removes duplicates.
							result.listEntity.add(invoiceEntity);
						}

					}
					// A non-"0" code skips the parsing block and is passed on with only returnCode
					// set and an empty list.
					if (!LoginUtil.checkToken(response))
						callback.result(result);

				} catch (Exception e) {
					InvoiceListEntity result = new InvoiceListEntity();
					result.error();
					callback.result(result);
				}

			}

		});

	}

	/**
	 * Reads the bound card for PassengerUtils.orderId. On "0" it copies bankIoc, bankName and
	 * cardNo into a CreditCardEntity, and other codes carry only returnCode. A failure with a text
	 * body calls nothing back, because only the JSON overload is overridden.
	 */
	public static void getCreditCardInfo(final ResultCallback callback) {
		String orderId = PassengerUtils.orderId;
		String url = PassengerUtils.serviceUrl + "/passenger/getCreditCardInfoV40";

		AsyncHttpClient client = newClient();
		RequestParams params = new RequestParams();
		params.put("token", orderId);

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CreditCardEntity result = new CreditCardEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("response : " + response.toString());
				try {
					String returnCode = response.getString("returnCode");

					CreditCardEntity result = new CreditCardEntity();
					result.returnCode = returnCode;

					if (returnCode.equals("0")) {
						result.c_bank_logo = response.getString("bankIoc");
						result.c_bank_name = response.getString("bankName");
						result.c_cardId = response.getString("cardNo");
					}

					if (!LoginUtil.checkToken(response))
						callback.result(result);

				} catch (Exception e) {
					CreditCardEntity result = new CreditCardEntity();
					result.error();
					callback.result(result);
				}
			}
		});
	}

	/**
	 * Sends the card details and, on "0", returns bankToken and storablePan. bindCreditCard takes
	 * these values as its bankToken and storableCardNo parameters. The codes "109" and "214" also
	 * carry returnTextMessage.
	 */
	public static void getDynCode(String cardNo, String cvv2,
			String cardHolderName, String cardHolderId, String phoneNo,
			String expiredDate, final ResultCallback callback) {
		String orderId = PassengerUtils.orderId;
		String url = PassengerUtils.serviceUrl + "/getDynCodePost";

		AsyncHttpClient client = newClient();
		RequestParams params = new RequestParams();
		params.put("token", orderId);

		try {
			// Only the holder name is URL-encoded. If encoding failed, the reassignment would not
			// happen and the raw name would be sent.
			cardHolderName = URLEncoder.encode(cardHolderName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("cardHolderName", cardHolderName);
		params.put("cardHolderId", cardHolderId);
		params.put("expiredDate", expiredDate);
		params.put("cvv2", cvv2);
		params.put("cardNo", cardNo);
		// The key is "phoneNO" with a capital NO, the same spelling bindCreditCard and
		// updateCreditCard use. The server-side key has to match exactly.
		params.put("phoneNO", phoneNo);

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CreditCardEntity result = new CreditCardEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("response : " + response.toString());
				try {
					String returnCode = response.getString("returnCode");

					CreditCardEntity result = new CreditCardEntity();
					result.returnCode = returnCode;

					if (returnCode.equals("0")) {
						result.c_bankToken = response.getString("bankToken");
						result.c_storableCardNo = response
								.getString("storablePan");
					} else if (returnCode.equals("109")
							|| returnCode.equals("214")) {
						result.c_returnTextMessage = response
								.getString("returnTextMessage");
					}

					if (!LoginUtil.checkToken(response))
						callback.result(result);

				} catch (Exception e) {
					CreditCardEntity result = new CreditCardEntity();
					result.error();
					callback.result(result);
				}
			}

		});
	}

	/**
	 * Asks how many times a card number is bound and returns the number as
	 * BindingCardCountEntity.count on "0". PassengerUtils.cityId, which initAppInfo fills with the
	 * version name, is sent under the key "version".
	 */
	public static void checkCreditCardNo(String cardNo,
			final ResultCallback callback) {
		String orderId = PassengerUtils.orderId;
		String url = PassengerUtils.serviceUrl
				+ "/passenger/pay/checkCreditCardNo";

		System.out.println("请求参数："+"---》》》"+":::"+PassengerUtils.cityId);
		AsyncHttpClient client = newClient();
		RequestParams params = new RequestParams();
		params.put("version", PassengerUtils.cityId);
		params.put("token", orderId);
		params.put("cardNo", cardNo);

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads produce the same error() entity, so the caller cannot
				// tell a JSON error body from a text one.
				BindingCardCountEntity result = new BindingCardCountEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				BindingCardCountEntity result = new BindingCardCountEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("response : " + response.toString());
				try {
					String returnCode = response.getString("returnCode");

					BindingCardCountEntity result = new BindingCardCountEntity();
					result.returnCode = returnCode;

					if (returnCode.equals("0")) {
						// count is read with getInt, so a missing cardNoCount sends this reply to
						// the catch below.
						result.count = response.getInt("cardNoCount");
					}

					if (!LoginUtil.checkToken(response))
						callback.result(result);

				} catch (Exception e) {
					CreditCardEntity result = new CreditCardEntity();
					result.error();
					callback.result(result);
				}
			}

		});
	}

	/**
	 * Sends the card details, the validCode and the bankToken and storableCardNo values from the
	 * getDynCode step. The current longitude and latitude are attached when known, otherwise both
	 * are sent as "". On "0" the reply fills the same three card fields that getCreditCardInfo
	 * reads.
	 */
	public static void bindCreditCard(String cardNo, String cvv2,
			String cardHolderName, String cardHolderId, String expiredDate,
			String phoneNo, String storableCardNo, String validCode,
			String bankToken, final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl
				+ "/passenger/pay/bindCreditCard";
		String orderId = PassengerUtils.orderId;
		RequestParams params = new RequestParams();
		params.put("token", orderId);

		try {
			// Unlike getDynCode, a failed encoding falls back here by putting the raw name
			// explicitly.
			params.put("cardHolderName",
					URLEncoder.encode(cardHolderName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			params.put("cardHolderName", cardHolderName);
		}
		params.put("cardHolderId", cardHolderId);
		params.put("expiredDate", expiredDate);
		params.put("cvv2", cvv2);
		params.put("cardNo", cardNo);
		params.put("phoneNO", phoneNo);
		params.put("storableCardNo", storableCardNo);
		params.put("validCode", validCode);
		params.put("bankToken", bankToken);

        // The null check covers only currentLocation, so PaxApp.instance itself must be non-null
        // or this line throws NullPointerException before the request starts.
        if(PaxApp.instance.currentLocation != null) {
            // Concatenating with "" gives Java's standard text for a double: 116.397 becomes
            // "116.397", and a whole value such as 40 becomes "40.0".
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
		AsyncHttpClient client = newClient();

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CreditCardEntity result = new CreditCardEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CreditCardEntity result = new CreditCardEntity();
				result.error();
				callback.result(result);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("response_bind : " + response.toString());
				try {
					String returnCode = response.getString("returnCode");

					CreditCardEntity result = new CreditCardEntity();
					result.returnCode = returnCode;

					if (returnCode.equals("0")) {
						result.c_bank_logo = response.getString("bankIoc");
						result.c_bank_name = response.getString("bankName");
						result.c_cardId = response.getString("cardNo");
					} else if (returnCode.equals("109")) {
						result.c_returnTextMessage = response
								.getString("returnTextMessage");
					}

					if (!LoginUtil.checkToken(response))
						callback.result(result);

				} catch (Exception e) {
					CreditCardEntity result = new CreditCardEntity();
					result.error();
					callback.result(result);
				}

			}

		});

	}

	/**
	 * Posts the token and current position and passes the raw reply to callback.result. A JSON
	 * error body is passed as it is and a text failure as null, so the callback must accept a null
	 * argument.
	 */
	public static void unbindCreditCard(final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl
				+ "/passenger/pay/unbindCreditCard_V3_2";

		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject){
					callback.result(errorObject);
				}
				
				public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
					callback.result(null);
				}

				public void onSuccess(int statusCode, Header[] headers, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server for pay parameters. returnCode "0" fills the PayReq fields from the
	 * response. "121" sets extData "121", and any other code sets extData "false". A failed request
	 * or a parse error also yields extData "false".
	 */
	public static void payZhuanchePay(String phone, String payAmount,
			String orderNo, final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + "/wxpay/zhuanche/pay";

		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("payAmount", payAmount);
		params.put("orderNo", orderNo);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				PayReq payreq = new PayReq();
				payreq.extData = "false";
				callback.result(payreq);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					PayReq payreq = new PayReq();

					String returnCode = response.getString("returnCode");
					// On "0" all seven PayReq fields come from the reply. One missing key throws
					// and reaches the catch, which yields extData "false" even though the server
					// answered 0.
					if (returnCode.equals("0")) {
						payreq.appId = response.getString("appid");
						payreq.nonceStr = response.getString("noncestr");
						payreq.packageValue = response.getString("package");
						payreq.partnerId = response.getString("partnerid");
						payreq.prepayId = response.getString("prepayid");
						payreq.sign = response.getString("sign");
						payreq.timeStamp = response.getString("timestamp");
						callback.result(payreq);
					} else if (returnCode.equals("121")) {
						payreq.extData = "121";
						callback.result(payreq);
					} else if (!LoginUtil.checkToken(response)) {
						payreq.extData = "false";
						callback.result(payreq);
					}
				} catch (Exception e) {
					PayReq payreq = new PayReq();
					payreq.extData = "false";
					callback.result(payreq);
					Log.e("wxpay", e.toString());
				}
			}
		});
	}

	/**
	 * The url argument is overwritten before use, so the endpoint is always /cancelOtherPay. The
	 * failure handler is empty: when the request fails, callback is never called.
	 */
	public static void cancelOtherPay(String orderNo, String url, final ResultCallback callback) {
		url = PassengerUtils.serviceUrl + "/cancelOtherPay";
		
		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("clientType", "0");
		params.put("orderNo", orderNo);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.result(response);
			}
		});

	}

	/**
	 * The parameter named url is sent as the "version" form field, and the endpoint is fixed to
	 * /order/orderdissent. As in cancelOtherPay, a failed request calls nothing back.
	 */
	public static void orderDissent(String orderId,
			final String url, final ResultCallback callback) {

		String newUrl = PassengerUtils.serviceUrl + "/order/orderdissent";

		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("clientType", "0");
		params.put("orderId", orderId);
		params.put("version", url);
		
		newClient().post(newUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.result(response);
			}
		});

	}

	/**
	 * Generic paging helper. page and limit become decimal strings by concatenation, so page 2 and
	 * limit 10 are sent as "2" and "10". Success and JSON failure both go to callback.result; a
	 * text failure is not overridden and produces no callback.
	 */
	public static void queryPagedList(String resPath, int page, int limit, String version, final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + resPath;
		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("version", version);
		params.put("clientType", "0");
		params.put("page", ""+page);
		params.put("limit", ""+limit);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObj){
					callback.result(errorObj);
				}

				public void onSuccess(int statusCode, Header[] headers, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A text failure is turned into a JSONObject whose returnCode is "1", so on that path the
	 * callback always gets an object with a code to test. A JSON failure passes the server's error
	 * object instead.
	 */
	public static void queryFrequentlyUsedAddrs(String type, final ResultCallback callback) {

		String url = PassengerUtils.serviceUrl
				+ "/passenger/queryFrequentlyUsedAddrs";

		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("type", type);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject){
					callback.result(errorObject);
				}
				
				public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
					JSONObject resObj = new JSONObject();
					try {
						// put with a literal key and a String value does not throw in practice.
						// The catch is there because put declares the checked JSONException.
						resObj.put("returnCode", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.result(resObj);
				}

				public void onSuccess(int statusCode, Header[] headers, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a frequently used address. A non-empty id updates that address through
	 * modifyFrequentlyUsedAddrs with addressId, and "" adds a new one through
	 * addFrequentlyUsedAddrs with type. The result is the returnCode string or "999".
	 * UnsupportedEncodingException is declared rather than caught.
	 */
	public static void saveFrequentlyUsedAddr(String addrName, String address,
			String addrPointLa, String addrPointLo, String id, String poiId,
			String cityId, String addDistrict, String type, String cityName,
			final ResultCallback callback) throws UnsupportedEncodingException {

		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		// addrName, address, cityName and addDistrict must be non-null, since URLEncoder.encode
		// throws NullPointerException before any request is sent.
		params.put("addrName", URLEncoder.encode(addrName, "UTF-8"));
		params.put("address", URLEncoder.encode(address, "UTF-8"));
		params.put("cityName", URLEncoder.encode(cityName, "UTF-8"));
		params.put("addressPointLo", addrPointLo);
		params.put("addressPointLa", addrPointLa);
		params.put("poiId", poiId);
		params.put("cityId", cityId);
		params.put("addDistrict", URLEncoder.encode(addDistrict, "UTF-8"));

		String url;
		// id must be non-null because equals is called on it. Only the add branch sends type, so
		// type is ignored when an existing address is modified.
		if (!id.equals("")) {
			params.put("addressId", id);
			url = PassengerUtils.serviceUrl
					+ "/passenger/modifyFrequentlyUsedAddrs";
		} else {
			params.put("type", type);
			url = PassengerUtils.serviceUrl
					+ "/passenger/addFrequentlyUsedAddrs";
		}

		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					callback.result("999");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						String returnCode = response.getString("returnCode");
						if (!LoginUtil.checkToken(response))
							callback.result(returnCode);

					} catch (Exception e) {
						callback.result("999");
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes one saved address, sent as addrId, and reports the returnCode string, or "999" on a
	 * JSON failure or a reply without returnCode.
	 */
	public static void deleteFrequentlyUsedAddr(String id,
			final ResultCallback callback) {

		String url = PassengerUtils.serviceUrl
				+ "/passenger/deleteFrequentlyUsedAddrs";

		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("addrId", id);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					callback.result("999");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						String returnCode = response.getString("returnCode");
						if (!LoginUtil.checkToken(response))
							callback.result(returnCode);
					} catch (Exception e) {
						callback.result("999");
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for ads sized to width and height in the given city. A successful reply passes through
	 * the token check to onSuccess, a JSON failure reports "", and a text failure reports its raw
	 * body.
	 */
	public static void recommendADs(String width, String height, String cityId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/recommendADs";
		RequestParams params = new RequestParams();
		params.put("width", width);
		params.put("height", height);
        params.put("cityId",cityId);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					callback.onFailed("");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (!LoginUtil.checkToken(response))
						callback.onSuccess(response);

				}

                @Override
                public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
                    callback.onFailed(rawJsonData);
                }

            });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the same request with the same reply handling as recommendADs. The 2000 ms limits set
	 * below make a slow server end in onFailed much sooner than the 15000 ms that newClient sets.
	 */
	public static void recommendADsWithTimeout(String width, String height, String cityId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/recommendADs";
		RequestParams params = new RequestParams();
		params.put("width", width);
		params.put("height", height);
		params.put("cityId",cityId);
		AsyncHttpClient client = newClient();
		// 2000 is passed to all three timeouts of the shared client. The next newClient call resets only
		// setTimeout to 15000, so the connect and response timeouts remain for all later requests.
		client.setTimeout(2000);
		client.setConnectTimeout(2000);
		client.setResponseTimeout(2000);
		try {
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					callback.onFailed("");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (!LoginUtil.checkToken(response))
						callback.onSuccess(response);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
					callback.onFailed(rawJsonData);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Reports share information for an order with the caller's token. Success and JSON failure
	 * pass the object to callback.result, and a text failure passes a synthetic object with
	 * returnCode "1".
	 */
	public static void shareInfoFromPost(String token, String type, final String orderNo, final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/share/shareInfoFromPost";
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("type",type);
		params.put("orderNo",orderNo);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
					callback.result(parm4);
				}

				public void onFailure(int patam1, Header[] parm2, String parm3, Throwable parm4){
					JSONObject resObj = new JSONObject();
					try {
						resObj.put("returnCode", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.result(resObj);
				}

				public void onSuccess(int parm1, Header[] parm2, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the share data of a trip with the session token. A null order returns without sending
	 * anything and without calling handler, so the caller gets no reply at all in that case.
	 */
	public static void shareTrip(MyOrderTripData.Order order, JsonResponseHandler handler) {
		if(order != null) {

			String resPath = "/passenger/tripShare";
			String url = PassengerUtils.serviceUrl + resPath;
			RequestParams params = new RequestParams();
			params.put("token", PaxApp.session.getToken());
			params.put("orderId", order.orderId);
			params.put("orderNo", order.orderNo);
			params.put("driverName", order.driverName);
			// The form keys differ from the Order field names: modelName takes order.modelDetail
			// and driverGrade takes order.driverScore.
			params.put("photoSrct", order.photoSrct);
			params.put("modelName", order.modelDetail);
			params.put("licensePlates", order.licensePlates);
			params.put("driverGrade", order.driverScore);
			params.put("driverId", order.driverId);

			AsyncHttpClient client = newClient();
			// The handler receives the reply directly, with no LoginUtil check on this path. The
			// caller's handler is responsible for interpreting it.
			client.post(url, params, handler);
		}
	}

	/**
	 * Handles replies like shareInfoFromPost: the object goes to callback.result, and a text
	 * failure is replaced with returnCode "1".
	 */
	public static void shareSuccessFromPost(String token, String type, final String orderNo, final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/share/shareSuccessFromPost";
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("type",type);
		params.put("orderNo",orderNo);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject){
					callback.result(errorObject);
				}

				public void onSuccess(int statusCode, Header[] headers, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}

				public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
					JSONObject resObj = new JSONObject();
					try {
						resObj.put("returnCode", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.result(resObj);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * page and limit are converted with String.valueOf. The reply goes straight to the caller's
	 * handler without the token check.
	 */
	public static void queryHistoryDriver(int page, int limit, String carGroup, String cityId, JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/selectHistoryDriver";
		RequestParams params = new RequestParams();
		params.put("token",PassengerUtils.orderId);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		params.put("carGroup", carGroup);
		params.put("cityId", cityId);
		newClient().post(url, params, handler);
	}


	/**
	 * Sends only amount, with no token field, and passes the reply on when LoginUtil.checkToken
	 * returns false.
	 */
	public static void applyInvoiceMsg(String amount, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/applyInvoiceMsg";
		RequestParams params = new RequestParams();
		params.put("amount", amount);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Lists coupons for the status code given. page, limit and status are sent as decimal strings,
	 * and PaxApp.versionName is sent as version.
	 */
	public static void queryCouponsList(int page, int limit, int status, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/coupons/queryCouponsList";
		RequestParams params = new RequestParams();

		params.put("token", PassengerUtils.orderId);
		params.put("version", PaxApp.versionName);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		params.put("status", String.valueOf(status));
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>getExpiredCoupon" + response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}


	/**
	 * 获取账单申诉类型
	 * @param callback
     */
	public  static void  getFeeQuestion(final RequestCallback callback){
		String url = PassengerUtils.serviceUrl + "/passenger/billObjection";
		// Passing null instead of RequestParams posts without any form fields. Only the common
		// headers identify the caller.
		newClient().post(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>getFeeQuestion" + response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * 出行申诉接口
	 * @param orderId
	 * @param dissentTypeId
	 * @param memo
	 * @param callback
     */
	public static void orderDissentFromPost(String orderId,String dissentTypeId,String memo,final RequestCallback callback){
		String url = PassengerUtils.serviceUrl + "/passenger/order/orderDissentFromPost";
		RequestParams params = new RequestParams();

		// The token comes from PaxApp.instance.user, so user must be non-null when this runs or a
		// NullPointerException is thrown before any request.
		params.put("token", PaxApp.instance.user.token);
		params.put("orderId", orderId);
		params.put("dissentTypeId", dissentTypeId);
		params.put("memo", memo);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>getFeeQuestion" + response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * page 0 selects the selectDriver endpoint and sends no paging. Any other page selects
	 * selectVagueDriver and sends page and limit. With limit 20, page 0 calls selectDriver without
	 * limit, and page 1 calls selectVagueDriver with "1" and "20". A text failure becomes
	 * returnCode "999".
	 */
	public static void selectDriver(int page, int limit, String carGroup, String cityId, String paramDriver, final ResultCallback callback) {
		System.out.println("查询司机"+paramDriver);
		String url;
		RequestParams params = new RequestParams();
		if(page==0){
			url = PassengerUtils.serviceUrl + "/passenger/chartered/selectDriver";

		}else {
			params.put("page", String.valueOf(page));
			params.put("limit", String.valueOf(limit));
			url = PassengerUtils.serviceUrl + "/passenger/chartered/selectVagueDriver";
		}
		params.put("token", PassengerUtils.orderId);
		params.put("cityId", cityId);
		params.put("carGroup", carGroup);
		try {
			// A null paramDriver makes URLEncoder.encode throw NullPointerException. The
			// UnsupportedEncodingException catch does not handle that, so the method exits before
			// posting.
			params.put("paramDriver", URLEncoder.encode(paramDriver, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
					callback.result(parm4);
				}

				public void onSuccess(int parm1, Header[] parm2, JSONObject response){
					System.out.println("->>"+response.toString());
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}

                public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                    JSONObject resObj = new JSONObject();
                    try {
                        resObj.put("returnCode", "999");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.result(resObj);
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Fetches the rating view of a chartered main order. Replies are handled as in selectDriver,
	 * including returnCode "999" for a text failure.
	 */
	public static void appraisalShow(String mainOrderNo,final ResultCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/appraisalShow_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("mainOrderNo", mainOrderNo);
		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){

				public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
					callback.result(parm4);
				}

				public void onSuccess(int parm1, Header[] parm2, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}

                public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                    JSONObject resObj = new JSONObject();
                    try {
                        resObj.put("returnCode", "999");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.result(resObj);
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends a single status poll for a chartered order. Repeating it on a schedule is left to the
	 * caller, since this method sends exactly one request.
	 */
	public static void pollOrderStatus(String token,String mainOrderId,String mainOrderNo,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/pollOrderStatus";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mainOrderId", mainOrderId);
		params.put("mainOrderNo", mainOrderNo);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
	/**
	 * mainOrderId is an int and goes through RequestParams.put(String, int), which adds its
	 * decimal text, so 42 is sent as "42".
	 */
	public static void continueFindDriver(String token,int mainOrderId,String remainingTimes,String mainOrderNo,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/continueFindDriver";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mainOrderId", mainOrderId);
		params.put("remainingTimes", remainingTimes);
		params.put("mainOrderNo", mainOrderNo);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
	/**
	 * hadGroups is forwarded unchanged. Its format is whatever the caller and server agree on.
	 */
	public static void acceptingOrder(String token,int mainOrderId,String mainOrderNo,String hadGroups,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/acceptingOrder";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mainOrderId", mainOrderId);
		params.put("mainOrderNo", mainOrderNo);
		params.put("hadGroups", hadGroups);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Cancels with the caller's token and passes the reply to callback.
	 * cancelOrderApticipationNoHandler posts to the same endpoint with the session token and the
	 * caller's raw handler.
	 */
	public static void cancelOrderApticipation(String token,String charteredNo,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/cancelOrderApticipation";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("charteredNo", charteredNo);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void queryCancelReasonList(String token, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/cancelReason/queryList";
		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * reasonId and cancelType are ints added as decimal text. reason is sent without the URL
	 * encoding that the order-placing methods apply to their text fields.
	 */
	public static void cancelOrder(String token,String charteredNo,int reasonId,String reason,int cancelType, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/cancelOrder";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("charteredNo", charteredNo);
		params.put("reasonId", reasonId);
		params.put("reason", reason);
		params.put("cancelType", cancelType);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
	public static void charteredPayAdvance(String token,String mainOrderNo, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/charteredPayAdvance";
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The value passed as mainOrderNo is sent under the key mainOrderId.
		params.put("mainOrderId", mainOrderNo);
		AsyncHttpClient client = newClient();
		// 30000 ms applies only to this request in practice, because newClient sets 15000 again at
		// the start of the next request.
		client.setTimeout(30000);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void getTripBooking(String token,String orderId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getTripBooking_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orderId", orderId);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void getCurrentTripList(String token,String type, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getCurrentTripList_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void getHistoryTripCount(String token,String type, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getHistoryTripCount_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * page and limit are ints added through RequestParams.put(String, int), which sends their
	 * decimal text.
	 */
	public static void getHistoryTripList(String token,String type ,int page,int limit, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getHistoryTripList_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("page", page);
		params.put("limit", limit);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
	public static void getTripInfo(String token,String orderId,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getTripInfo_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orderId", orderId);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void getCharteredTripInfo(String token,String mainOrderId,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getCharteredTripInfo_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mainOrderId", mainOrderId);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
	public static void getCharteredOrderList(String token,String mainOrderId,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/getCharteredOrderList_V3_0";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mainOrderId", mainOrderId);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Sends feedback with classify fixed to "1". content is URL-encoded, so a null content throws
	 * NullPointerException to the caller before any request.
	 */
	public static void saveFeedBack(String content, final ResultCallback callback) throws UnsupportedEncodingException {
		String url = PassengerUtils.serviceUrl + "/feedBack/saveFeedBack";

		RequestParams params = new RequestParams();
		params.put("token", PassengerUtils.orderId);
		params.put("content", URLEncoder.encode(content, "UTF-8"));
		// A text failure is reported as returnCode "999" by the handler below, and the JSON error
		// object is passed as it is.
		params.put("classify", "1");

		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject){
					callback.result(errorObject);
				}

				public void onSuccess(int statusCode, Header[] headers, JSONObject response){
					if (!LoginUtil.checkToken(response))
						callback.result(response);
				}

                public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                    JSONObject resObj = new JSONObject();
                    try {
                        resObj.put("returnCode", "999");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.result(resObj);
                }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * All five values come from the caller, including clientType, which most other methods fix to
	 * "0". Reply handling turns a text failure into returnCode "999".
	 */
	public static void asynCancelOrder(String token, String clientType,
									   String orderId, String orderNo, String cancelType,
                                       final ResultCallback callback){
		String url = PassengerUtils.serviceUrl + "/passenger/order/asynCancelOrder";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("clientType", clientType);
		params.put("orderId", orderId);
		params.put("orderNo", orderNo);
		params.put("cancelType", cancelType);

		newClient().post(url, params, new JsonHttpResponseHandler(){
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject){
				callback.result(errorObject);
			}
			
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.result(response);
			}

            public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                JSONObject resObj = new JSONObject();
                try {
                    resObj.put("returnCode", "999");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.result(resObj);
            }
		});
	}

	/**
	 * Only expiredDate carries data. The other card keys are sent as empty strings, so the form
	 * has the same keys as bindCreditCard without the card details.
	 */
	public static void updateCreditCard(String token, String expiredDate, final ResultCallback callback){
		String url = PassengerUtils.serviceUrl + "/passenger/pay/updateCreditCard";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("expiredDate", expiredDate);
		params.put("cardHolderName", "");
		params.put("cardHolderId", "");
		params.put("cvv2", "");
		params.put("cardNo", "");
		params.put("phoneNO", "");
		params.put("storableCardNo", "");

		newClient().post(url, params, new JsonHttpResponseHandler(){
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorObject){
				callback.result(errorObject);
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.result(response);
			}

            public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                JSONObject resObj = new JSONObject();
                try {
                    resObj.put("returnCode", "999");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.result(resObj);
            }
		});
	}
	public static void getDriverInfo(String token,String orderId,String orderNo,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/driverInfo";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orderId", orderId);
		params.put("orderNo", orderNo);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void contentEvaluation(String token,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/contentEvaluation";
		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * The two ratings are sent as evaluateScore and platformEvaluateScore. The current longitude
	 * and latitude are added as in bindCreditCard, "" when no location is known.
	 */
	public static void customerAppraisal(String token, String customerId,
										 String orderNo, String driverId,
										 String memo, String level, String evaluate,
										 String platformMemo, String platformLevel, String platformEvaluate, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/customerAppraisalV301";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("clientType", "0");
		params.put("orderNo", orderNo);
		params.put("driverId", driverId);
		params.put("memo", memo);
		params.put("evaluateScore", level);
		params.put("evaluate", evaluate);
		params.put("platformMemo", platformMemo);
		params.put("platformEvaluateScore", platformLevel);
		params.put("platformEvaluate", platformEvaluate);
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
    public static void getPaymentType( String token, final RequestCallback callback) {
        String url = PassengerUtils.serviceUrl + "/passenger/getPaymentType";
        RequestParams params = new RequestParams();
        params.put("token", token);


        newClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!LoginUtil.checkToken(response))
                    callback.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                callback.onFailed("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String str,
                                  Throwable throwable) {
                callback.onFailed(str);
            }
        });
    }

	/**
	 * Posts to the same endpoint as queryFrequentlyUsedAddrs but uses the caller's token and
	 * RequestCallback reply handling.
	 */
	public static void queryFrequentlyUsedAddrsByType(String token, String type, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/queryFrequentlyUsedAddrs";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * With local true, cityName is not sent. With local false, it is URL-encoded and must be
	 * non-null.
	 */
	public static void queryHistoryAddr(String token, String type, boolean local, String cityName, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl
				+ "/passenger/queryHistoryAddr";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		if(!local) {
			try {
				params.put("cityName", URLEncoder.encode(cityName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Builds a saved address from a PoiInfoBean: coordinates from bean.location, poiId from
	 * bean.uid, and an empty cityId. If encoding a text field throws, including for a null name,
	 * address or city, onFailed("") is called and nothing is sent.
	 */
	public static void addFrequentlyUsedAddr(String token, PoiInfoBean bean, String type, final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl
				+ "/passenger/addFrequentlyUsedAddrs";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		// bean.location is read outside the try, so a null location throws NullPointerException to
		// the caller instead of reaching onFailed.
		params.put("addressPointLo", "" + bean.location.longitude);
		params.put("addressPointLa", "" +  bean.location.latitude);
		params.put("cityId", "");
		params.put("poiId", bean.uid);

		try {
			params.put("addrName", URLEncoder.encode(bean.name, "UTF-8"));
			params.put("address", URLEncoder.encode(bean.address, "UTF-8"));
			params.put("addDistrict", URLEncoder.encode("", "UTF-8"));
			params.put("cityName", URLEncoder.encode(bean.city, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailed("");
			return;
		}

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});

	}

	public static void deleteFrequentlyUsedAddrById(String token, int addrId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl
				+ "/passenger/deleteFrequentlyUsedAddrs";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("addrId", addrId + "");
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Sends the session token, the version name and the city, and passes the reply to the caller's
	 * handler without a token check.
	 */
	public static void queryRate(String cityId, JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl
				+ "/passenger/parameter/queryRate";

		RequestParams params = new RequestParams();
		params.put("token",PaxApp.session.getToken());
		params.put("version",PaxApp.versionName);
		params.put("cityId",cityId);
		params.put("clientType","0");

		AsyncHttpClient client = newClient();
		try {
			client.post(url, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The orderId argument is sent as orderNo and couponId as couponsId.
	 */
	public static void changeCoupons(String token, String orderId, String couponId, String amount, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/order/changeCoupons_V4_0";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("orderNo", orderId);
		params.put("amount", amount);
		params.put("couponsId", couponId);
		params.put("version", PaxApp.versionName);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
		
		
	}

	public static void querySpecialOffer(String cityId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/querySpecialOffer";

		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("cityId", cityId);
		// The resolution is fixed at 342 by 164, whatever screen the app runs on.
		params.put("resolutionWidth", "342");
		params.put("resolutionHeight", "164");

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Fetches ads with publishType "3". The path from getAdPath is joined with "/", so "ad/list"
	 * gives serviceUrl + "/ad/list", and a path that already starts with a slash would produce two
	 * slashes.
	 */
	public static void queryAdByType(String cityId, String resolutionWidth, String resolutionHeight, final RequestCallback callback) {
		String urlEndpoint = ApiEndpoints.INSTANCE.getAdPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("version", PaxApp.versionName);
		params.put("publishType", "3");
		params.put("clientType", "0");
		params.put("cityId", cityId);
		params.put("width", resolutionWidth);
		params.put("height", resolutionHeight);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}

	public static void queryCharteredGroup(String cityId, String carBizProductId, String token, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/group";
		RequestParams params = new RequestParams();
		params.put("cityId", cityId);
		params.put("token", token);
		// carBizProductId is sent under the key charteredStatus.
		params.put("charteredStatus", carBizProductId);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}


	public static void getCharteredOrderTimeLimit(String token,final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/getCharteredOrderTimeLimit";
		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}

	//用车预估价请求接口
	public static void  orderEstimatedAmount(RequestParams params,JsonResponseHandler handler){
		// The caller builds the whole form, including the token. Only the URL and the common
		// headers are added here.
		String url  = PassengerUtils.serviceUrl + "/passenger/orderEstimatedAmount";
		newClient().post(url, params, handler);
	}

	public static void  charteredOrderEstimatedAmount(String cityId,String serviceTpId,String token,String bookingDate ,final RequestCallback callback){
		final String url = PassengerUtils.serviceUrl + "/passenger/chartered/orderEstimatedAmount";
		RequestParams params = new RequestParams();
		params.put("cityId", cityId);
		// serviceTpId is sent under the key serviceType.
		params.put("serviceType", serviceTpId);
		params.put("token", token);
		params.put("bookingDate", bookingDate);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}

	/**
	 * Sends a GET with no query parameters. urlPath is joined with "/", as in queryAdByType.
	 */
	public static void getByPath(String urlPath, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/" + urlPath;
		newClient().get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}

	/**
	 * Looks up cities by name. Success goes straight to onSuccess, without the
	 * LoginUtil.checkToken test that most other reply paths apply.
	 */
	public static void getCitysByName(String cityName, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/city/getCitysByIdFromPost";
		RequestParams params = new RequestParams();
		try {
			params.put("cityName", URLEncoder.encode(cityName, "UTF-8"));
			params.put("version", PassengerUtils.cityId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = newClient();
		// Same pattern as recommendADsWithTimeout: the connect and response timeouts stay at 2000 for later requests until
		// another call sets them.
		client.setTimeout(2000);
		client.setConnectTimeout(2000);
		client.setResponseTimeout(2000);
		client.post(url, params, new JsonHttpResponseHandler(){
			public void onSuccess(int parm1, Header[] parm2, JSONObject response) {
				callback.onSuccess(response);
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}

	/**
	 * Both failure overloads report "", so a text error body is not passed on.
	 */
	public static void hadCarCountAndMils(String token, RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/hadCarCountAndMils";
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("clientType", "0");
		params.put("version", PassengerUtils.cityId);
		newClient().post(url, params, new JsonHttpResponseHandler(){
			public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
				callback.onFailed("");
			}

			public void onFailure(int patam1, Header[] parm2, String parm3, Throwable parm4){
				callback.onFailed("");
			}

			public void onSuccess(int parm1, Header[] parm2, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}
		});
	}

	public static void getCustomerClass(String token, String phone, RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/carBizCustomerClass/getCustomerClass";
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("customerPhone",phone);
		newClient().post(url, params, new JsonHttpResponseHandler(){
			public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
				callback.onFailed("");
			}

			public void onFailure(int patam1, Header[] parm2, String parm3, Throwable parm4){
				callback.onFailed("");
			}

			public void onSuccess(int parm1, Header[] parm2, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}
		});
	}

	/**
	 * page and pageSize are passed as the caller's strings, without conversion.
	 */
	public static void getCarBizCustomerClassIntegralDetail(String token, String page, String pageSize, String phone, RequestCallback callback){
		String url = PassengerUtils.serviceUrl + "/passenger/carBizCustomerClass/getCarBizCustomerClassIntegralDetail";
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("customerPhone",phone);
		params.put("page",page);
		params.put("pageSize",pageSize);
		newClient().post(url, params, new JsonHttpResponseHandler(){
			public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
				callback.onFailed("");
			}

			public void onFailure(int patam1, Header[] parm2, String parm3, Throwable parm4){
				callback.onFailed("");
			}

			public void onSuccess(int parm1, Header[] parm2, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}
		});

	}
	/**
	 * Requests a verification code; only phoneNumber and cityId are posted.
	 */
	public static void getVal(String phone, String countryCode, String cityId, RequestCallback callback) {

		String url = PassengerUtils.serviceUrl  + "/login/getVal";
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phone);
		params.put("cityId", cityId);
		newClient().post(url, params, new JsonHttpResponseHandler(){
			public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
				callback.onFailed("");
			}

            public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                callback.onFailed(rawJsonData);
            }

			public void onSuccess(int parm1, Header[] parm2, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);

			}
		});
	}

	/**
	 * Logs in with the phone and code. cityName comes from the current location's city, or its
	 * province when the city is null. Without a location, the coordinates and cityName are sent as
	 * "".
	 */
	public static void loginV30(String phone, String valNum, String phoneModel, String imei, String cityId, String imsi, final RequestCallback callback){

		final String url = PassengerUtils.serviceUrl  + "/passenger/loginV30";

		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("code", valNum);
		// The client is fetched before the remaining fields are added. The order does not matter,
		// because the form is sent only when post is called below.
		AsyncHttpClient client = newClient();
		params.put("version", PassengerUtils.cityId);
		params.put("cityId", cityId);
		params.put("imsi", imsi);
		String  loginArea = "";
		try {
			if (PaxApp.instance.currentLocation != null) {
				if (PaxApp.instance.currentLocation.getCity() != null) {
					loginArea = PaxApp.instance.currentLocation.getCity();
					;
					params.put("cityName", URLEncoder.encode(loginArea, "UTF-8"));
				} else if (PaxApp.instance.currentLocation.getProvince() != null) {
					loginArea = PaxApp.instance.currentLocation.getProvince();
					;
					params.put("cityName", URLEncoder.encode(loginArea, "UTF-8"));
				}
				params.put("loginPointLo", PaxApp.instance.currentLocation.getLongitude() + "");
				params.put("loginPointLa", PaxApp.instance.currentLocation.getLatitude() + "");
			} else {
				params.put("loginPointLo", "" );
				params.put("loginPointLa", "" );
				params.put("cityName","");
			}
		}catch (Exception e){
			params.put("loginPointLo", "" );
			params.put("loginPointLa", "" );
			params.put("cityName",loginArea);
			e.printStackTrace();
		}

		client.post(url, params, new JsonHttpResponseHandler(){

			public void onFailure(int patam1, Header[] parm2, Throwable parm3, JSONObject parm4){
				callback.onFailed("");
			}

            public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable){
                callback.onFailed(rawJsonData);
            }

			public void onSuccess(int parm1, Header[] parm2, JSONObject response){
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);

			}
		});

	}


	/**
	 * Posts the token and username. The callback gets the reply only when LoginUtil.checkToken
	 * returns false; otherwise this handler returns without calling back.
	 */
	public static void relogin(String token, String phone, RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/relogin";

		RequestParams params = new RequestParams();
		params.put("token", token);

		params.put("username", phone);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (LoginUtil.checkToken(response))
					return;

				if (LoginUtil.checkToken(response))
					return;

				callback.onSuccess(response);
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, String str, Throwable var) {
				callback.onFailed(str);
			}

		});
	}

	/**
	 * Both failures report "", so the caller cannot tell a JSON error from a text one.
	 */
	public static void getCommonCity(String token, RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/getCommonCity";

		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (LoginUtil.checkToken(response))
					return;

				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str, Throwable var) {
                callback.onFailed("");
            }
		});
	}

	/**
	 * The caller passes a full URL, not a path. The JsonResponseParser<OrderResult> receives the
	 * reply directly.
	 */
	public static void postOrderResult(String url,  RequestParams params, JsonResponseParser<OrderResult> parser) {
		AsyncHttpClient  client = newClient();
		client.post(url, params, parser);

	}


	/**
	 * The token comes from PaxApp.instance.user. The rider name, drivers and both addresses are
	 * URL-encoded, and an empty current address is sent as "". Both failure overloads report "",
	 * so text error bodies are dropped.
	 */
	public static void placeCharteredOrder(String cityId, String serviceTypeId, String bookingDate
			, String riderName, String riderPhone, String bookingStartPointLo,
										   String bookingStartPointLa, String bookingEndPointLo,
										   String bookingEndPointLa, String bookingStartAddr,
										   String bookingEndAddr, String groups,
										   String estimatedAmount, String drivers
			, String otherDrivers, String bookingCurrentAddr
			, String bookingCurrentPointLo, String bookingCurrentPointLa
			, String estimatedId, String orderType, String bookingDrivers, final RequestCallback callback){
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/placeAnOrder";
		String token = PaxApp.instance.user.token;
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("cityId", cityId);

		params.put("type", orderType);
		params.put("serviceTypeId", serviceTypeId);
		params.put("bookingDate", bookingDate);
		try {
			params.put("riderName", URLEncoder.encode(riderName, "UTF-8"));
			params.put("drivers", URLEncoder.encode(drivers, "UTF-8"));
			params.put("bookingStartAddr", URLEncoder.encode(bookingStartAddr, "UTF-8"));
			params.put("bookingEndAddr", URLEncoder.encode(bookingEndAddr, "UTF-8"));
			if(!TextUtils.isEmpty(bookingCurrentAddr)) {
				params.put("bookingCurrentAddr", URLEncoder.encode(bookingCurrentAddr, "UTF-8"));
			}else {
				params.put("bookingCurrentAddr", "" );
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("riderPhone", riderPhone);
		params.put("bookingStartPointLo", bookingStartPointLo);
		params.put("bookingStartPointLa", bookingStartPointLa);
		params.put("bookingEndPointLo", bookingEndPointLo);
		params.put("bookingEndPointLa", bookingEndPointLa);

		params.put("bookingCurrentPointLo", bookingCurrentPointLo);
		params.put("bookingCurrentPointLa", bookingCurrentPointLa);

		params.put("groups", groups);
		params.put("estimatedAmount", estimatedAmount);
		params.put("otherDrivers", otherDrivers);

		params.put("estimatedId", estimatedId);
		params.put("bookingDrivers", bookingDrivers);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed("");
			}
		});
	}

	public static void placeOrder(MakeOrderPreBean paramBeans,  final RequestCallback callback){
		final String appVersion = PaxApp.versionName;
		// The city id comes from the order's start city name through MyHelper, not from the city
		// stored in PaxApp.store.
		final String cityId = MyHelper.getCurCityId(paramBeans.startCityName);
		String token = PaxApp.session.getToken();
		// clientType comes from ClientInfo here, where many other methods send the literal "0".
		String clientType = ClientInfo.INSTANCE.getClientType();

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("cityId", cityId);
		params.put("version", appVersion);
		params.put("clientType", clientType);

		params.put("bookingDate", paramBeans.bookingDate);

		try {
			params.put("riderName", URLEncoder.encode(paramBeans.riderName, "UTF-8"));
			params.put("bookingStartAddr", URLEncoder.encode(paramBeans.bookingStartAddr, "UTF-8"));
			params.put("bookingEndAddr", URLEncoder.encode(paramBeans.bookingEndAddr, "UTF-8"));
			if(!TextUtils.isEmpty(paramBeans.bookingCurrentAddr)) {
				params.put("bookingCurrentAddr", URLEncoder.encode(paramBeans.bookingCurrentAddr, "UTF-8"));
			}else {
				params.put("bookingCurrentAddr", "" );
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("riderPhone", paramBeans.riderPhone);

		// The changes are written into paramBeans itself, so after the call the caller's bean
		// keeps payFlag "1" and isOrderOthers "1". If isOrderOthers is already "1", payFlag stays
		// as the caller set it.
		if(PaxApp.session.getDoorMan()&&!TextUtils.equals(paramBeans.isOrderOthers,"1"))
		{
			paramBeans.payFlag = "1";
			paramBeans.isOrderOthers = "1";
		}

		params.put("payFlag",paramBeans.payFlag);
		params.put("airlineNum", paramBeans.airlineNum);
		params.put("groupIds", paramBeans.groupIds);
		params.put("estimatedAmount", paramBeans.estimatedAmount);
		params.put("bookingDriverId", paramBeans.bookingDriverId);
		params.put("isOtherDrivers", paramBeans.isOtherDrivers);
		params.put("estimatedId", paramBeans.estimatedId);
		params.put("airlineDate", paramBeans.airlineDate);
		params.put("planDate", paramBeans.planDate);
		params.put("depCode", paramBeans.depCode);
		params.put("arrCode", paramBeans.arrCode);
		params.put("airlineStatus", paramBeans.airlineStatus);
		params.put("connectingFlightFlag", paramBeans.connectingFlightFlag);
	    params.put("bookingDrivers", paramBeans.bookingDrivers);

		params.put("bookingStartPointLa", paramBeans.bookingStartPointLa);
		params.put("bookingStartPointLo", paramBeans.bookingStartPointLo);
		params.put("bookingEndPointLa", paramBeans.bookingEndPointLa);
		params.put("bookingEndPointLo", paramBeans.bookingEndPointLo);

		params.put("bookingCurrentPointLo", paramBeans.bookingCurrentPointLo);
		params.put("bookingCurrentPointLa", paramBeans.bookingCurrentPointLa);
		params.put("fromApp", "1");

		String url ;
		// tagServ and isBussniss choose one of four paths from ApiEndpoints. Only the two branches
		// where isBussniss is false send receiveSMS and isOrderOthers. For example, tagServ true
		// with isBussniss false posts to getServiceOrderPath with both fields.
		if(paramBeans.tagServ)
		{
			if(paramBeans.isBussniss)
			{
				String urlEndpoint = ApiEndpoints.INSTANCE.getBusinessServiceOrderPath();
				url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
			}
			else {
				params.put("receiveSMS", paramBeans.receiveSMS);
				params.put("isOrderOthers", paramBeans.isOrderOthers);
				String urlEndpoint = ApiEndpoints.INSTANCE.getServiceOrderPath();
				url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
			}
		}
		else
		{
			if(paramBeans.isBussniss)
			{
				String urlEndpoint = ApiEndpoints.INSTANCE.getBusinessOrderPath();
				url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
			} else {
				params.put("receiveSMS", paramBeans.receiveSMS);
				params.put("isOrderOthers", paramBeans.isOrderOthers);
				String urlEndpoint = ApiEndpoints.INSTANCE.getOrderPath();
				url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
			}
		}

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed("");
			}
		});
	}


	/**
	 * Places a booking order at getBookingOrderPath. bookingDate and bookingTime are sent raw,
	 * while bookingDateStr, the rider name, the addresses and both city names are URL-encoded and
	 * must be non-null. Both failure overloads report "".
	 */
	public static void placeNormalOrder(String token, final String orderType
			, final String bookingDate
			, String bookingDateStr
			, String bookingTime
			, String riderName
			, String riderPhone
			, String bookingStartPointLo
			, String bookingStartPointLa
			, String bookingEndPointLo
			, String bookingEndPointLa
			, String bookingStartAddr
			, String bookingEndAddr, String cityId
			, String serviceTypeId
			, String payFlag
			, String bookingGroupids
			, String estimatedAmount
			, String designatedDriverFee
			, String orderDeposit
			, String bookingDriverId
			, String isOtherDrivers
			, String bookingCurrentAddr
			, String bookingCurrentPointLo
			, String bookingCurrentPointLa
			, String estimatedId
			, String bookingStartCityName
			, String bookingEndCityName
			, String bookingPhone
			, String bookingDrivers
			, final RequestCallback callback) {
		String urlEndpoint = ApiEndpoints.INSTANCE.getBookingOrderPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", orderType);
		params.put("bookingDate", bookingDate);
		params.put("bookingTime", bookingTime);
		try {
			params.put("bookingDateStr", URLEncoder.encode(bookingDateStr, "UTF-8"));
			params.put("riderName", URLEncoder.encode(riderName, "UTF-8"));
			params.put("bookingStartAddr", URLEncoder.encode(bookingStartAddr, "UTF-8"));
			params.put("bookingEndAddr", URLEncoder.encode(bookingEndAddr, "UTF-8"));
			if(!TextUtils.isEmpty(bookingCurrentAddr)) {
				params.put("bookingCurrentAddr", URLEncoder.encode(bookingCurrentAddr, "UTF-8"));
			}else {
				params.put("bookingCurrentAddr", "" );
			}
			params.put("bookingStartCityName",URLEncoder.encode(bookingStartCityName, "UTF-8"));
			params.put("bookingEndCityName",URLEncoder.encode(bookingEndCityName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("riderPhone", riderPhone);
		params.put("bookingStartPointLo", bookingStartPointLo);
		params.put("bookingStartPointLa", bookingStartPointLa);
		params.put("bookingEndPointLo", bookingEndPointLo);
		params.put("bookingEndPointLa", bookingEndPointLa);

		params.put("bookingCurrentPointLo", bookingCurrentPointLo);
		params.put("bookingCurrentPointLa", bookingCurrentPointLa);
		params.put("bookingDrivers", bookingDrivers);
        params.put("cityId", cityId);
        params.put("serviceTypeId",  serviceTypeId);
        params.put("payFlag",  payFlag);
        params.put("bookingGroupids",  bookingGroupids);
        params.put("estimatedAmount",  estimatedAmount);
        params.put("designatedDriverFee",  designatedDriverFee);
        params.put("orderDeposit",  orderDeposit);
        params.put("bookingDriverId", bookingDriverId);
        params.put("isOtherDrivers", isOtherDrivers);
        params.put("estimatedId", estimatedId);
        params.put("bookingPhone",bookingPhone);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed("");
			}
		});

	}


	public static void queryOrderDetail(String token,  final RequestCallback callback) {
		String urlEndpoint = ApiEndpoints.INSTANCE.getOrderDetailPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("token", token);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void queryOrderList(String token,  final RequestCallback callback) {
		String urlEndpoint = ApiEndpoints.INSTANCE.getOrderListPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void submitDoormanPay(String token, String orderId, String orderNo, String doormanPayMethod,final RequestCallback callback) {
		String urlEndpoint = ApiEndpoints.INSTANCE.getDoormanPayPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("token", token);
        params.put("orderId", orderId);
        params.put("orderNo", orderNo);
        params.put("doormanPayMethod", doormanPayMethod);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * The boolean isOrderOthers is sent as "1" for true and "0" for false.
	 */
	public static void updateOrderOptions(String cityId, String bookingDriverId, String payFlag,
										  String groupId, boolean isOrderOthers, String riderPhone,
										  String token, String isOtherDrivers, final RequestCallback callback) {

		String urlEndpoint = ApiEndpoints.INSTANCE.getOrderOptionsPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("cityId", cityId);
		params.put("bookingDriverId", bookingDriverId);
		params.put("payFlag", payFlag);
		params.put("groupId", groupId);
		params.put("isOrderOthers", isOrderOthers ?"1":"0");
		params.put("riderPhone", riderPhone);
		params.put("isOtherDrivers",  isOtherDrivers);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * Sends platform "1", type "1", the caller's version code and PaxApp.channelId as channelnum.
	 */
	public static void checkUpdate(String versionCode, final RequestCallback callback) {
        String urlEndpoint = ApiEndpoints.INSTANCE.getUpdateCheckPath();
		String url = PassengerUtils.serviceUrl + "/" + urlEndpoint;
		RequestParams params = new RequestParams();
		params.put("platform", "1");
		params.put("type", "1");
		params.put("version", versionCode);
		params.put("channelnum", PaxApp.channelId);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/**
	 * An encoding failure or a null bean field here is only logged, and the request is still sent
	 * with the fields added before the exception. A null bean.location leaves just token and type
	 * in the form. A null bean.name drops addrName, address, addDistrict and cityName.
	 */
	public static void addHistoryAddr(String token, PoiInfoBean bean, String type, final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl
				+ "/passenger/addHistoryAddr";

		RequestParams params = new RequestParams();

		try {
			params.put("token", token);
			params.put("type", type);
			params.put("addressPointLo", "" + bean.location.longitude);
			params.put("addressPointLa", "" +  bean.location.latitude);
			params.put("baiduLa", "");
			params.put("baiduLo", "");
			params.put("cityId", "");
			params.put("poiId", bean.uid);
			params.put("addrName", URLEncoder.encode(bean.name, "UTF-8"));
			params.put("address", URLEncoder.encode(bean.address, "UTF-8"));
			params.put("addDistrict", URLEncoder.encode("", "UTF-8"));
			params.put("cityName", URLEncoder.encode(bean.city, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}


		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});

	}

	public static void asynSelectCar(String orderNo, String groupIds, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl
				+ "/order/asynSelectCarV_4_0";

		RequestParams params = new RequestParams();
		// An empty token is sent when PaxApp.instance.user is null, so this method does not throw
		// for a logged-out user.
		params.put("token", PaxApp.instance.user == null ? "" : PaxApp.instance.user.token);
		params.put("clientType", "0");
		params.put("orderNo", orderNo);
		params.put("groupIds", groupIds);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void pollServiceStatus(String orderNo, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/order/pollServicePost";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("clientType", "0");
		params.put("orderNo", orderNo);
		// PassengerUtils.cityId, filled by initAppInfo with the version name, is sent as version.
		params.put("version", PassengerUtils.cityId);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});

	}

	public static void createValidateCodeImage(String phone, final RequestCallback callback) {
		// Every occurrence of "webservice" is removed from serviceUrl and the path is appended
		// without a slash. A base of "base/webservice" becomes
		// "base/graphValidateCode/createValidateCodeImage", so serviceUrl must end with
		// "webservice".
		String url = PassengerUtils.serviceUrl.replace("webservice", "") + "graphValidateCode/createValidateCodeImage";
		RequestParams params = new RequestParams();
		// The uid is "c", then the whole phone, then the phone from index 6 on. "01234567890"
		// gives "c0123456789067890". A phone shorter than six characters makes substring throw
		// StringIndexOutOfBoundsException before the request.
		params.put("uid", "c" + phone +phone.substring(6, phone.length()));
		// A plain AsyncHttpResponseHandler is used, so onSuccess receives the raw body bytes and
		// no token check is made.
		newClient().post(url, params,new AsyncHttpResponseHandler(){

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				callback.onSuccess(arg2);
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable var) {
				callback.onFailed("");
			}
		});
	}

	public static void validateCodeImage(String phone, String verifyCode, final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/validateCodeImage";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", verifyCode);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});

	}

	public static void subOfMultipleOrders(String token, String type, String multiOrderId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/subOfMultipleOrders";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("multiOrderId", multiOrderId);

		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void queryMultiOrderStatus(String multiOrderNo, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/multiReservationOrder/queryMultiOrderStatus";

		RequestParams params = new RequestParams();
		// PaxApp.instance.user must be non-null; its token is read directly, as in
		// inviteNewCustomer and getInvitationRecords below.
		params.put("token", PaxApp.instance.user.token);
		params.put("multiOrderNo", multiOrderNo);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void inviteNewCustomer(final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/inviteNewCustomer";

		RequestParams params = new RequestParams();
		params.put("token", PaxApp.instance.user.token);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void getInvitationRecords(final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/carBizCustomerActivityInvitation/getCarBizCustomerActivityInvitationRecords";

		RequestParams params = new RequestParams();
		params.put("token", PaxApp.instance.user.token);
		// inviterPhone is taken from user.userName.
		params.put("inviterPhone", PaxApp.instance.user.userName);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void logOut(String userName, String phone, final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/logOut";

		RequestParams params = new RequestParams();
		// The userName argument is sent as token and phone as inviterPhone.
		params.put("token", userName);
		params.put("inviterPhone", phone);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void shareSuccess(String token, String type, final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/invitation/shareSuccess";

		RequestParams params = new RequestParams();
		params.put("token", token);
		// The type argument is sent under the key source.
		params.put("source", type);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

    public static void placeAnOrderPayTips(JsonResponseHandler handler) {

        String url = PassengerUtils.serviceUrl + "/passenger/placeAnOrderPayTips";

        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        newClient().post(url, params, handler);
    }

	public static void displayOrder(String token, String type, final RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/displayOrder";

		RequestParams params = new RequestParams();
		// The session token is sent as token, and the parameter named token is sent as orderId.
		params.put("token", PaxApp.session.getToken());
		params.put("orderId", token);
		params.put("orderType", type);
		newClient().post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void queryHistoryRider(String token, JsonResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		String url = PassengerUtils.serviceUrl + "/passenger/historyRider/list";
		newClient().post(url, params, handler);
    }

	public static void addHistoryRider(String riderName, String riderPhone, JsonResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("psnName", riderName);
		params.put("psnPhone", riderPhone);
		String url = PassengerUtils.serviceUrl + "/passenger/historyRider/add";
		newClient().post(url, params, handler);
    }

	public static void deleteHistoryRider(int riderId, JsonResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("id", String.valueOf(riderId));
		String url = PassengerUtils.serviceUrl + "/passenger/historyRider/del";
		newClient().post(url, params, handler);
    }

    public static void querySetMeal(String cityId, String groupId, JsonResponseHandler<DailyCombo> handler){
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("cityId", cityId);
        params.put("groupId", groupId);
        String url = PassengerUtils.serviceUrl + "/passenger/chartered/setMeal";
        newClient().post(url, params, handler);
    }

    public static void queryMultiOrderSuccess(String multyOrderId, JsonResponseHandler<MultiReservationOrder> handler){
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        // The key is spelled multyOrderId, matching the parameter name.
        params.put("multyOrderId", multyOrderId);
        String url = PassengerUtils.serviceUrl + "/passenger/multiReservationOrder/orderSuccess";
        newClient().post(url, params, handler);
    }

	public static void banDriver(String flag, String driverId, final RequestCallback callback){
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.instance.user.token);
		params.put("driverId", driverId);
		// flag is sent as operationType.
		params.put("operationType", flag);
		String url = PassengerUtils.serviceUrl + "/passenger/banDriver";
		newClient().post(url, params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void pushNotification(int page, int limit, final JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/activePush/pushNotification";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.instance.user.token);
		// The city id is looked up from PaxApp.store at call time, like the cityId header that
		// newClient adds.
		params.put("cityId", MyHelper.getCurCityId(PaxApp.store.getCity()));
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));

		newClient().post(url, params, handler);
	}


	public static void getAccount(final JsonResponseHandler handler){
		String url = PassengerUtils.serviceUrl + "/passenger/accountV40";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("cityId", MyHelper.getCurCityId(PaxApp.store.getCity()));
		// car-vs is also sent here as a form field with PaxApp.versionName. It is separate from
		// the header of the same name, which carries PassengerUtils.cityId.
		params.put("car-vs", PaxApp.versionName);
		params.put("clientType", "0");
		params.put("resolutionWidth", "1080");
		params.put("resolutionHeight", "460");
		params.put("adCode", "10016");
		newClient().post(url, params, handler);
	}


	/**
	 * 从服务器查询被ban的司机
	 */
	public static void searchBanDriver(final JsonResponseHandler handler){
		String url = PassengerUtils.serviceUrl + "/passenger/searchBanDriver";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.instance.user.token);
		newClient().post(url, params, handler);
	}

	/**
	 * 反ban司机，从黑名单中移除
	 * @param driverId 需要移除的司机Id
	 */
	public static void revertBanDriver(String driverId,JsonResponseHandler handler){
		String url = PassengerUtils.serviceUrl + "/passenger/revertBanDriver";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.instance.user.token);
		params.put("car-vs", PaxApp.versionName);
		params.put("driverId",driverId);
		newClient().post(url, params, handler);
	}

	public static void queryOrderByType(int type, String orderNo, JsonResponseHandler handler){
		String url = PassengerUtils.serviceUrl;
		// Types 1 to 4 each append one path. Any other value leaves url as the bare serviceUrl, so
		// type 5 posts to serviceUrl itself.
		switch (type){
			case 1:
				url += "/businessCurrentOrder";
				break;
			case 2:
				url += "/driverCurrentAddr";
				break;
			case 3:
				url += "/customerOrderStatus";
				break;
			case 4:
				url += "/order/getTravelInfo_V4_0";
				break;
		}
		RequestParams params = new RequestParams();
		params.put("clientType", "0");
		params.put("version", PaxApp.session.getVersion());
		params.put("token", PaxApp.session.getToken());
		params.put("orderNo", orderNo);
		newClient().post(url, params, handler);
	}


	public static void cancelOrderApticipationNoHandler(String charteredNo,JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/chartered/cancelOrderApticipation";
		RequestParams params = new RequestParams();
		params.put("token",PaxApp.session.getToken());
		params.put("charteredNo", charteredNo);
		newClient().post(url, params, handler);
	}

	/**
	 * 查询费用明细
	 * @param orderNo
	 * @param handler
	 */
	public static void getCostDetails(String orderNo,JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/costDetails";
		RequestParams params = new RequestParams();
		params.put("token",PaxApp.session.getToken());
		// The orderNo argument is sent under the key orderId.
		params.put("orderId", orderNo);
		newClient().post(url, params, handler);
	}

	public static void queryCouponsByOrder(String orderId, final RequestCallback callback) {
		String url = PassengerUtils.serviceUrl + "/coupons/queryCouponsListByOrder";

		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("version", PaxApp.session.getVersion());
		params.put("orderId", orderId);
		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.err.println("->>"+response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
				callback.onFailed(rawJsonData);
			}
		});
	}


	public static void asynCancelQualityOrder(String orderNo, String orderId,
											  String cancelType, RequestCallback callback) {

		String url = PassengerUtils.serviceUrl + "/passenger/asynCancelQualityOrder";

		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("orderNo", orderNo);
		params.put("orderId", orderId);
		params.put("cancelType", cancelType);
		newClient().post(url, params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.err.println("->>" + response.toString());
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	public static void getCurrentTripCount(JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/getCurrentTripCount";

		RequestParams params = new RequestParams();
		params.put("token",PaxApp.session.getToken());
		params.put("type", "1");

		newClient().post(url, params, handler);
	}

	public static void pushOff(int pushFreeState, JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/setting/pushOff";

		RequestParams params = new RequestParams();
		params.put("token",PaxApp.instance.user.token);
		params.put("car-vs", PaxApp.versionName);
		// The int is converted with String.valueOf, so 1 is sent as "1".
		params.put("type", String.valueOf(pushFreeState));
		newClient().post(url, params, handler);
	}

	public static void flightInfo(String version, String flightDate,
								  String flightNo, String orderType,JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/plane/flightInfoV301";

		RequestParams params = new RequestParams();
		params.put("version",version);
		params.put("date",flightDate);
		// flightNo is sent as planeNumber and flightDate as date. orderType is forwarded as type.
		params.put("planeNumber",flightNo);
		params.put("type", orderType);
		newClient().post(url, params,handler);
	}


	public static void getOnlineKeFuUrl(JsonResponseHandler handler) {
		String url  = PassengerUtils.serviceUrl + "/passenger/getOnlineKeFuURL";

		RequestParams params = new RequestParams();
		params.put("token",PaxApp.session.getToken());
		newClient().post(url, params,handler);
	}

    public static void getDailyCharter(JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/dailycharter";
        RequestParams params = new RequestParams();
        // The form is empty, so only the common headers go out; getDailyCharterByCity adds cityId.
        newClient().post(url, params, handler);
    }

    public static void getDailyCharterByCity(JsonResponseHandler handler, String cityId) {
        String url = PassengerUtils.serviceUrl + "/dailycharter";
        RequestParams params = new RequestParams();
        params.put("cityId", cityId);
        newClient().post(url, params, handler);
    }

    public static void aliPayRechargeSubmitOrder(String cityId, double amount, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/pay/aliPayRechargeSubmitOrder";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("cityId", cityId);
        // String.valueOf of a double always includes a decimal part, so 50 is sent as "50.0".
        params.put("payAmount", String.valueOf(amount));
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
        newClient().post(url, params, handler);
    }

    public static void batchRechargeCard(String batchCard, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/batchRechargeCard/recharge";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("batchCardPwd", batchCard);
        // customerId and cityId come from PaxApp.instance.user, which must be non-null.
        params.put("customerId", PaxApp.instance.user.customerId);
        params.put("cityId", PaxApp.instance.user.cityId);
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
        newClient().post(url, params, handler);
    }

    public static void wxpayRecharge(String cityId, double amount,  JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/wxpay/zhuanche/recharge";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("payAmount", String.valueOf(amount));
        params.put("cityId", cityId);
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
        newClient().post(url, params, handler);
    }

    public static void queryRechargeResultDetail(String orderNo,  JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/ammount/queryRechargeResultDetail";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("payOrderNo", orderNo);
        newClient().post(url, params, handler);
    }

    public static void queryRechargeResult(String orderNo,  JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/ammount/queryRechargeResult";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("payOrderNo", orderNo);
        newClient().post(url, params, handler);
    }

    public static void getPayOrderNo(String orderContent, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/pay/getPayOrderNo";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        // orderContent is sent as operation and PassengerUtils.cityId as version.
        params.put("operation", orderContent);
        params.put("version",PassengerUtils.cityId);

        newClient().post(url, params, handler);
    }

    public static void queryRechargeMarkedWords(String orderNo, double payAmount, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/ammount/queryRechargeMarkedWords";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        // The cast truncates toward zero, so 99.9 is sent as "99". The orderNo argument is sent
        // under the key cityId.
        params.put("rechargeAmount", String.valueOf((int)payAmount));
        params.put("cityId", orderNo);
        newClient().post(url, params, handler);
    }

    public static void getAdInfo(JsonResponseHandler handler) {
        String url  = PassengerUtils.serviceUrl + "/passenger/ad/getAdInfo";
        RequestParams params = new RequestParams();

        params.put("token", PaxApp.instance.user.token);
        params.put("cityId", MyHelper.getCurCityId(PaxApp.store.getCity()));
        params.put("clientType", "0");
        params.put("resolutionWidth", "1080");
        params.put("resolutionHeight", "460");
        params.put("adCode", "10017");
        newClient().post(url, params, handler);
    }

    public static void goodOrderReservationInfo(String orderNo, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/goodOrderReservationInfo";
        RequestParams params = new RequestParams();

        params.put("token", PaxApp.session.getToken());
        params.put("orderNo", orderNo);

        newClient().post(url, params, handler);
    }

    public static void queryQualityOrderStatus(String orderNo, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/queryQualityOrderstastus";
        RequestParams params = new RequestParams();

        params.put("token", PaxApp.session.getToken());
        params.put("orderNo", orderNo);

        newClient().post(url, params, handler);
    }

    public static void getLinkOfShare(JsonResponseHandler handler) {
        String url  = PassengerUtils.serviceUrl + "/passenger/linkOfShare";
        RequestParams params = new RequestParams();
        newClient().post(url, params, handler);
    }

    public static void getH5Link(JsonResponseHandler handler) {
        String url  = PassengerUtils.serviceUrl + "/h5link";
        RequestParams params = new RequestParams();
        newClient().post(url, params, handler);
    }

    public static void getMyWallet(String cityId, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/mywallet";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("cityId", cityId);
        params.put("version", PaxApp.session.getVersion());
        // The session token is also sent as a form field named car-pf, separate from the car-pf
        // header that newClient sets from PassengerUtils.platform.
        params.put("car-pf", PaxApp.session.getToken());

        newClient().post(url, params, handler);
    }

    public static void getHobbies(JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/hobbies";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("customerId", PaxApp.instance.user.customerId);
        newClient().post(url, params, handler);
    }

    public static void saveHobbies(JsonResponseHandler handler, String hobbies) {
        String url = PassengerUtils.serviceUrl + "/passenger/savehobbies";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        // The hobbies string is sent under the key id, with the customer id from
        // PaxApp.instance.user.
        params.put("id", hobbies);
        params.put("customerId", PaxApp.instance.user.customerId);
        newClient().post(url, params, handler);
    }

    public static void rechargeSwitch(JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/rechargeSwitch";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        newClient().post(url, params, handler);
    }

    public static void getNavigationGroup(JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/navigation/group";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        newClient().post(url, params, handler);
    }

    public static void alipayPrepay(String payAmount, String orderNo, String channelId, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/alipay/partner/prepay";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("payAmount", payAmount);
        params.put("orderNo", orderNo);
        // channelId is sent under the key channel; wxpayPrepay also sends the session phone.
        params.put("channel", channelId);
        newClient().post(url, params, handler);
    }

    public static void wxpayPrepay(String payAmount, String orderNo, String channelId, JsonResponseHandler handler) {
        String url = PassengerUtils.serviceUrl + "/passenger/wxpay/partner/prepay";
        RequestParams params = new RequestParams();
        params.put("token", PaxApp.session.getToken());
        params.put("payAmount", payAmount);
        params.put("orderNo", orderNo);
        params.put("phone", PaxApp.session.getPhone());
        params.put("channel", channelId);
        newClient().post(url, params, handler);
    }

	public static void queryParams(JsonResponseHandler handler){
		String url = PassengerUtils.serviceUrl+"/carsys/params/query/5.0.8";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		// A GET, so the token goes into the query string instead of a form body.
		newClient().get(url, params, handler);
	}
	/**
	 * Posts the point as lat and lng, using String.valueOf on each double.
	 */
	public static void recommendBoardingPoint(LatLng target, JsonResponseHandler handler) {
		String url  = PassengerUtils.serviceUrl + "/passenger/gaode/recommendBoardingPoint";
		RequestParams params = new RequestParams();
		params.put("lat", String.valueOf(target.latitude));
		params.put("lng", String.valueOf(target.longitude));
		AsyncHttpClient client = newClient();
		// 1000 goes to all three timeouts of the shared client. As in recommendADsWithTimeout, only setTimeout is
		// restored by the next newClient call.
		client.setTimeout(1000);
		client.setConnectTimeout(1000);
		client.setResponseTimeout(1000);
		client.post(url, params, handler);
	}

    public static void postPay(String orderNo, JsonResponseHandler handler){
		String url = PassengerUtils.serviceUrl + "/postpay";

		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("orderNo", orderNo);

		newClient().post(url, params, handler);

	}

	/**
	 * Pays a delayed amount. The session phone and payAmount are sent, plus the current longitude
	 * and latitude, or "" for both when no location is known.
	 */
	public static void aliPayForDelayInpayment(String orderNo, String expenseAmount, JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/pay/aliPayForDelayInpayment";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("orderNo", orderNo);
		params.put("phone", PaxApp.session.getPhone());
		params.put("payAmount", expenseAmount);
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
		newClient().post(url, params, handler);
	}

	public static void wechatForDelayInpayment(String orderNo, String expenseAmount, JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/passenger/pay/wechatForDelayInpayment";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("orderNo", orderNo);
		params.put("phone", PaxApp.session.getPhone());
		params.put("payAmount", expenseAmount);
        if(PaxApp.instance.currentLocation != null) {
            params.put("longitude", PaxApp.instance.currentLocation.getLongitude() +"");
            params.put("latitude", PaxApp.instance.currentLocation.getLatitude() +"");
        }else {
            params.put("longitude", "" );
            params.put("latitude", "" );
        }
		newClient().post(url, params, handler);
	}


	public static void dueInRecheck(String orderNo, JsonResponseHandler handler) {
		String url = PassengerUtils.serviceUrl + "/dueInRecheck";
		RequestParams params = new RequestParams();
		params.put("token", PaxApp.session.getToken());
		params.put("orderNo", orderNo);
		// Sends the session token and orderNo and passes the reply to the caller's handler
		// unchecked.
		newClient().post(url, params, handler);
	}

	// ---- area "after": the driver detail screen (V.activity.DriverDetail) ----

	/** One driver by id: returnCode, driverId, driverName, licensePlates, modelDetail, score. */
	public static void getDriverDetail(String token, String driverId, final RequestCallback callback) {
		// The reply goes to onSuccess only when LoginUtil.checkToken returns false. A JSON failure
		// reports "" and a text failure reports its raw body.
		String url = PassengerUtils.serviceUrl + "/passenger/myTrip/driverDetail";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("driverId", driverId);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	// ---- area "airport": the several-days page (SeveralDaysServFragment1) ----

	/** The several-days limits: returnCode, timeStart, timeEnd (daily time window), daySize, orderSize. */
	public static void fetchSeveralDayOrderLimit(String token, final RequestCallback callback) {
		// Reply handling matches getDriverDetail: onSuccess when the token check passes, "" for a
		// JSON failure body, the raw text otherwise.
		String url = PassengerUtils.serviceUrl + "/passenger/severalDays/orderLimit";
		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}

	/** The several-days deposit prompt: returnCode, multiParam{priceRate, pricePrompt}. */
	public static void fetchSeveralDayOrderPrompt(String token, final RequestCallback callback) {
		// Only the caller's token is sent. The reply passes through the same token check and
		// failure mapping as fetchSeveralDayOrderLimit.
		String url = PassengerUtils.serviceUrl + "/passenger/severalDays/orderPrompt";
		RequestParams params = new RequestParams();
		params.put("token", token);

		newClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!LoginUtil.checkToken(response))
					callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				callback.onFailed("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str,
								  Throwable throwable) {
				callback.onFailed(str);
			}
		});
	}
}
