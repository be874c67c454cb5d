/*
 * Shows a prompt after an airport order, built from the order, service type, group id and business
 * flag read from the intent. Service type "3" (pickup) or "5" (drop-off) picks the state text, the
 * button label and the opposite service type to offer next. One button broadcasts the order's
 * connecting-flight booking fields with that opposite type so a receiver can start a new order.
 * The other opens MyOrderTrip for the current order. Both buttons do nothing when the "order"
 * extra was absent.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.common.TimeString;
import com.valmetor.gbpassenger.domain.bean.TheOrder;

/**
 * 航班推送的页面
 * */
public class AirportOrderPushActivity extends BaseActivity implements View.OnClickListener{
	private Button btnMakeOrder;
	private Button btnSeeCurTrip;

	private TextView txtOrderState;
	private TextView txtOrderDriverInfo;
	private TextView txtOrderDate;
	private TextView txtOrderHint;

	private TheOrder orderInfo;
	/**
	 * Only "3" and "5" change the screen. Any other value, or null, leaves servTypePush, msg1 and
	 * msg2 empty and keeps the layout's default state text and button label.
	 */
	private String serviceType = "";
	private String groupId = "";
	private boolean isBusiness;
	/**
	 * Stays empty when there is no order or the order's city id is not in cityById, so the hint
	 * then shows only "市" in red.
	 */
	private String servCityPush  = "";//推送城市
	private String servTypePush  = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_air_order_push);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		txtOrderState = (TextView) findViewById(R.id.air_push_order_state);
		txtOrderDriverInfo = (TextView) findViewById(R.id.air_push_order_driver_info);
		txtOrderDate = (TextView) findViewById(R.id.air_push_order_date);
		btnMakeOrder = (Button) findViewById(R.id.air_push_make_order);
		btnSeeCurTrip = (Button) findViewById(R.id.btn_see_route_detail);
		txtOrderHint = (TextView) findViewById(R.id.air_push_order_hint);
	}

	@Override
	public void initListener() {
		btnMakeOrder.setOnClickListener(this);
		btnSeeCurTrip.setOnClickListener(this);
	}

	@Override
	public void initData() {
		String msg1 = "";
		String msg2 = "";
		orderInfo = (TheOrder) getIntent().getSerializableExtra("order");
		serviceType = getIntent().getStringExtra("serviceType");
		groupId = getIntent().getStringExtra("groupId");
		isBusiness = getIntent().getBooleanExtra("isBusiness",false);
		// serviceType is checked for null first because getStringExtra returns null when the extra
		// is missing.
		if (serviceType != null && serviceType.equals("3")) {//接机
			servTypePush = "5";//推送的时候在主页面用这个servType呼出一个serviceType为5的送机
			msg1 = "出发地";
			msg2 = "送机服务";
			txtOrderState.setText(getString(R.string.air_push_order_state_pick));
			btnMakeOrder.setText(getString(R.string.btn_air_push_order_send));
		} else if (serviceType != null && serviceType.equals("5")) {//送机
			servTypePush = "3";//推送的时候在主页面用这个servType呼出一个serviceType为3的接机
			msg1 = "目的地";
			msg2 = "接机服务";
			txtOrderState.setText(getString(R.string.air_push_order_state_send));
			btnMakeOrder.setText(getString(R.string.btn_air_push_order_pick));
		}
		if (orderInfo != null) {
			// The booking date string is parsed by TimeString and multiplied by 1000L before
			// getMessageHanZiTime formats it for the date line.
			Long time = TimeString.getMessageToTime(orderInfo.bookingDate())*1000L;
			// The format string takes the driver name first and the licence plate second.
			txtOrderDriverInfo.setText(String.format(getString(R.string.air_push_order_driver_info), orderInfo.driverName(), orderInfo.licensePlates()));
			txtOrderDate.setText(String.format(getString(R.string.text_make_order_time), TimeString.getMessageHanZiTime(time)));
			if(PaxApp.instance.cityById.get(orderInfo.serviceCityId()) != null){
				servCityPush = PaxApp.instance.cityById.get(orderInfo.serviceCityId()).cityName;
			}
		}
		// The hint is HTML: grey text around the service city shown in red. For serviceType "5"
		// with city X it reads grey "示例出行可提供您目的地", red " X市 ", grey "的接机服务".
		Spanned sp = Html.fromHtml("<font color='#A4A4A4'>"+ "示例出行可提供您" + msg1+"</font>" + "<font color='#c8161d'> "+servCityPush+"市 </font>"+ "<font color='#A4A4A4'>"+ "的"+msg2+"</font>");
		txtOrderHint.setText(sp);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_push_make_order:
			if(orderInfo != null){
				// The broadcast action comes from C.A$.MODULE$.MAKE_ORDER_AIR_PUSH(). It carries
				// the reversed service type and city plus the connecting flight's addresses, GPS
				// points, flight number, dates, airport codes, state and booking date, so the next
				// order can be prefilled.
				sendBroadcast(new Intent(C.A$.MODULE$.MAKE_ORDER_AIR_PUSH()).putExtra("servCityPush",servCityPush)
						.putExtra("servType", servTypePush)
						.putExtra("startAdr", orderInfo.connectingFlightBookingStartAddr())
						.putExtra("startPoi", orderInfo.connectingFlightBookingStartGpsPoint())
						.putExtra("endAdr", orderInfo.connectingFlightBookingEndAddr())
						.putExtra("endPoi", orderInfo.connectingFlightBookingEndGpsPoint())
						.putExtra("flightNum", orderInfo.connectingFlightNo())
						.putExtra("flightArrDate", orderInfo.connectingFlightArrDate())
						.putExtra("flightDepartDate", orderInfo.connectingFlightDepartDate())
						.putExtra("depCode", orderInfo.depCode())
						.putExtra("arrCode", orderInfo.arrCode())
						.putExtra("flightState", orderInfo.flightState())
						.putExtra("bookingDate", orderInfo.connectingFlightBookingDate())
				);
				// The screen closes only after the broadcast has been sent, and only when an order
				// exists.
				finish();
			}
			break;
		case R.id.btn_see_route_detail:
			if(orderInfo != null){
				// The original service type is forwarded under "serviceTypeNew", together with the
				// order, group id and business flag.
				startActivity(new Intent(this,MyOrderTrip.class).putExtra("order", orderInfo).putExtra("groupId", groupId)
						.putExtra("isBusiness",isBusiness).putExtra("serviceTypeNew", serviceType));
				finish();
			}
			break;
		default:
			break;
		}

	}

}
