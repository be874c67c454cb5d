/*
 * Shows the user's invoice records as a paged list, with pull-to-refresh and loading more when
 * scrolled to the end. loadRemoteData advances pageCurrent, shows a loading dialog and asks the
 * server for that page. The callback hides the dialog and stops the refresh spinner. On success it
 * appends the rows, clearing old rows first on a refresh, and stores pageTotal; on failure it
 * steps pageCurrent back and shows the error. The scroll listener tracks the last visible position
 * and requests the next page when the list is at its end and pages remain. Tapping a row opens
 * InvoiceDetailActivity with that entity.
 */
package com.valmetor.gbpassenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.adapter.InvoiceListAdapter;
import com.valmetor.gbpassenger.entity.InvoiceEntity;
import com.valmetor.gbpassenger.entity.InvoiceListEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;

/**
 * 发票记录
 * 
 */
public class InvoiceListActivity extends BaseActivity {
    private Context mContext = null;
    private ListView mListView = null;
    private InvoiceListAdapter mAdapter = null;
    private DialogHelper mDialog = null;
    /**
     * Stays 0 until a successful reply, which keeps the scroll listener from asking for more pages
     * before the first load.
     */
    private int pageTotal = 0;// 总页数
    /**
     * Incremented before each request, so the first request asks for page "1", and stepped back
     * when the request fails.
     */
    private int pageCurrent = 0;// 正在查询的页数
    /**
     * One past the last visible position, set in onScroll; it equals the adapter count when the
     * bottom row is on screen.
     */
    private int visibleLastIndex = 0; // 最后的可视项索引
    private boolean isLoading = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    private Handler handler = new Handler(){};
    /**
     * Time of the last scroll-triggered load, used for the two-second gap between such loads.
     */
    private long loadTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invoice_list);
        super.onCreate(savedInstanceState);
        // loadRemoteData uses mDialog and the listener uses mListView, both assigned only in
        // initView, so initView must already have run by this point.
        loadRemoteData(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entity is sent as a Serializable under "data", the key InvoiceDetailActivity
                // reads.
                InvoiceEntity entity = (InvoiceEntity) adapterView.getItemAtPosition(i);
                Bundle b = new Bundle();
                b.putSerializable("data",entity);
                Intent intent = new Intent(InvoiceListActivity.this, InvoiceDetailActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        mDialog = new DialogHelper(this);
        ImageButton btn = (ImageButton) findViewById(R.id.top_view_btn_left);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.top_view_title);
        tvTitle.setText("开票记录");
        mListView = (ListView) findViewById(R.id.invoicelist_listview);
        mAdapter = new InvoiceListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mOnScrollListener);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_invoice_list);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_dark, android.R.color.white);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Resetting both counters makes the next request ask for page 1 and blocks scroll
                // loads until the reply sets pageTotal again.
                pageTotal = 0;
                pageCurrent = 0;
                loadRemoteData(true);
            }
        });
    }

    public void stopRefresh(){
        // Waits 300 ms before hiding the spinner; the isRefreshing check makes this a no-op after
        // a plain page load.
        handler.postDelayed(new Runnable()
        {
            public void run() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        },300);
    }

    private void loadRemoteData(final boolean isRefresh){
        // The page number is advanced before the request and sent as a string, e.g. after page 2
        // has loaded this asks for "3".
        pageCurrent ++;
        mDialog.showLoading(Constants.MESSAGE_PROGRESS);
		PassengerApi.queryInvoice(pageCurrent+"",new ResultCallback() {
			@Override
			public void result(Object obj) {
                mDialog.dismissLoading();
                stopRefresh();
                // The callback receives an already-built InvoiceListEntity and casts it directly,
                // with no JSON parsing here.
                InvoiceListEntity entity = (InvoiceListEntity)obj;
                if(entity.returnCode.equals("0")){
                    if(isRefresh){
                        // On a refresh the old rows are removed only once a reply succeeds, so a
                        // failed refresh leaves the earlier list visible.
                        mAdapter.removeData();
                    }
                    pageTotal = entity.pagetotal;
                    mAdapter.addData(entity.listEntity);
                }else{
                    // Undoing the increment means the next attempt asks for the same page again;
                    // after a failed refresh pageCurrent returns to 0.
                    pageCurrent --;
                    mDialog.showMessage(Constants.returnCode(entity.returnCode));
                }
			}
		});
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This holds the item count, not a last index, matching how visibleLastIndex is
            // computed.
            int itemsLastIndex = mAdapter.getCount();
            if (itemsLastIndex >= 0 && scrollState == SCROLL_STATE_IDLE) {
                // Example: with 20 rows, first visible 14 and 6 visible, visibleLastIndex is 20,
                // equal to the count, so if pageCurrent is 1 of pageTotal 3 and more than 2000 ms
                // have passed, page 2 is requested.
                if (visibleLastIndex == itemsLastIndex  && !isLoading && pageCurrent < pageTotal && System.currentTimeMillis() - loadTime > 2000) {
                    loadTime = System.currentTimeMillis();
                    loadRemoteData(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            visibleLastIndex = firstVisibleItem + visibleItemCount;
        }
    };
}
