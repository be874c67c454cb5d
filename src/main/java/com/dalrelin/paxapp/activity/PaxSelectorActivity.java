/*
 * Lets the user choose who rides. initData puts the logged-in user at row 0 when there is one,
 * then appends history riders once the server answers with code 0, so history rows always come
 * after the user row. A row tap and the confirm button both end in choose, which posts a
 * SelectContact with the service type from extra "type" and finishes. A typed rider who is not the
 * user is also added to the server's history, without waiting for or checking the reply.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.FormValidUtils;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.dalrelin.paxapp.adapter.PaxSelectorAdapter;
import com.dalrelin.paxapp.bean.BaseData;
import com.dalrelin.paxapp.bean.HistoryContacts;
import com.dalrelin.paxapp.bean.data.SelectContact;
import com.dalrelin.paxapp.helper.MyHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择乘车人: the user (first row), a history rider (swipe a row to delete it) or a new name and
 * phone. The choice is posted as a SelectContact for the caller's service type (extra "type").
 */
public class PaxSelectorActivity extends BaseActivity implements View.OnClickListener {
    private String serviceType;
    private EditText nameEdit;
    private EditText phoneEdit;
    private ListView riderList;
    private PaxSelectorAdapter adapter;
    /**
     * Shared with the adapter; row 0 is the user only when a user is logged in.
     */
    private final List<HistoryContacts.HistoryContactsInfo> riders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pax_selector);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        nameEdit = (EditText) findViewById(R.id.et_pax_name);
        phoneEdit = (EditText) findViewById(R.id.et_pax_phone);
        riderList = (ListView) findViewById(R.id.lv_pax_history);
        adapter = new PaxSelectorAdapter(this, riders);
        riderList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        serviceType = getIntent().getStringExtra("type");
        if (PaxApp.instance.user != null) {
            // Row 0 is the user; the adapter keeps it from being swiped away.
            HistoryContacts.HistoryContactsInfo me = new HistoryContacts.HistoryContactsInfo();
            // A user without a name is shown with the pax_me string; the phone is the login
            // userName.
            me.psnName = TextUtils.isEmpty(PaxApp.instance.user.name) ? getString(R.string.pax_me) : PaxApp.instance.user.name;
            me.psnPhone = PaxApp.instance.user.userName;
            riders.add(me);
        }
        MyHelper.gethistoryPassenger(new JsonResponseParser<HistoryContacts>() {
            @Override
            protected HistoryContacts parseResponse(String json) throws JSONException {
                return HistoryContacts.parseJson(json);
            }

            @Override
            public void onResponse(int code, HistoryContacts contacts, String raw) {
                // History is appended only on code 0 with data present; otherwise the list keeps
                // just the user row.
                if (code == 0 && contacts.data != null) {
                    riders.addAll(contacts.data);
                    adapter.notifyDatasetChanged();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_pax_back).setOnClickListener(this);
        findViewById(R.id.tv_pax_confirm).setOnClickListener(this);
        riderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryContacts.HistoryContactsInfo rider = riders.get(position);
                // Only row 0 with a logged-in user counts as self. The name sent is then
                // user.name, not the displayed fallback, so a nameless user is posted with an
                // empty name.
                boolean me = PaxApp.instance.user != null && position == 0;
                choose(me, me ? PaxApp.instance.user.name : rider.psnName, rider.psnPhone);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pax_back:
                finish();
                break;
            case R.id.tv_pax_confirm:
                String name = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                // Both a name and a phone accepted by FormValidUtils are required, e.g. a blank
                // name or a short number stops here.
                if (TextUtils.isEmpty(name) || !FormValidUtils.isPhoneNumberValid(phone)) {
                    MyHelper.showToastCenter(this, getString(R.string.pax_input_wrong));
                    return;
                }
                // Typing the user's own login number counts as self, which sets isMe and skips the
                // history save.
                boolean me = PaxApp.instance.user != null && phone.equals(PaxApp.instance.user.userName);
                if (!me) {
                    // The reply is ignored, and choose below does not wait for it.
                    PassengerApi.addHistoryRider(name, phone, new JsonResponseHandler<BaseData>() {
                        @Override
                        public void onResponse(int code, BaseData data, String raw) {
                        }
                    });
                }
                choose(me, name, phone);
                break;
            default:
                break;
        }
    }

    /**
     * Every choice leaves through here: the event carries the caller's service type and the page
     * closes right after posting.
     */
    private void choose(boolean me, String name, String phone) {
        SelectContact contact = new SelectContact();
        contact.serviceType = serviceType;
        contact.isMe = me;
        contact.name = name;
        contact.phone = phone;
        EventBus.getDefault().post(contact);
        finish();
    }
}
