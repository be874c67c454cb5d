/*
 * Fetches the user's invitation records and shows them in a list through VisitHistoryAdapter.
 * initView hands the adapter the mList field, and initData's callback appends the parsed records
 * to that same list before notifying the adapter. A nonzero returnCode, an empty record array and
 * a failed request each end in a toast instead of rows.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalrelin.paxapp.adapter.VisitHistoryAdapter;
import com.dalrelin.paxapp.bean.VisitHistoryBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 邀请好友: the friends the user has invited, each with the date and the reward. */
public class VisitFriendActivity extends BaseActivity {

    /**
     * Shared by reference with the adapter; each change must be followed by notifyDataSetChanged
     * to show.
     */
    private final List<VisitHistoryBean.InvitationRecordsEntity> mList = new ArrayList<>();
    private VisitHistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visit_friend);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mAdapter = new VisitHistoryAdapter(this, mList);
        ((ListView) findViewById(R.id.lv_visit_friend)).setAdapter(mAdapter);
        findViewById(R.id.iv_visit_friend_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        PassengerApi.getInvitationRecords(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // The callback's data is cast straight to JSONObject; any other type throws
                // ClassCastException.
                JSONObject json = (JSONObject) data;
                String code = json.optString("returnCode");
                JSONArray records = json.optJSONArray("invitationRecords");
                // The returnCode check comes first, so an error code is reported even when records
                // are present.
                if (!"0".equals(code)) {
                    MyHelper.showToastNomal(VisitFriendActivity.this, Constants.returnCode(code));
                } else if (records == null || records.length() == 0) {
                    MyHelper.showToastNomal(VisitFriendActivity.this, "暂无邀请记录");
                } else {
                    // The TypeToken keeps the generic element type, so Gson builds
                    // InvitationRecordsEntity objects rather than maps.
                    List<VisitHistoryBean.InvitationRecordsEntity> list = new Gson().fromJson(records.toString(),
                            new TypeToken<List<VisitHistoryBean.InvitationRecordsEntity>>() {
                            }.getType());
                    // Records are appended and do not replace earlier ones.
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String msg) {
                MyHelper.showToastNomal(VisitFriendActivity.this, Constants.returnCode("999"));
            }
        });
    }
}
