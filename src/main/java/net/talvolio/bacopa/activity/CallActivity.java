/*
 * Shows the current user's cards in a paged list with pull-to-refresh. onCreate binds the views,
 * builds the empty list and adapter, then after 500 ms shows the spinner and calls onRefresh,
 * which replaces mData with the first page from the server. Scrolling down near the end appends
 * the next page, keyed on the last card's publish time, and isloading allows only one such request
 * at a time. Updated comment counts come back through onActivityResult, and onDestroy asks the
 * adapter to release its player.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.CallResponseAdapter;
import net.talvolio.bacopa.bean.Call_Response;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class CallActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.swipe_call_layout)
    SwipeRefreshLayout mCallLayout;
    @InjectView(R.id.rv_call)
    RecyclerView mRvCall;
    /**
     * Backing list handed to the adapter in initView. The code changes this list in place and then
     * calls a notify method on mAdapter so the rows redraw.
     */
    private List<Call_Response> mData;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private String mId;
    /**
     * Guards the scroll listener so a second load-more request is not started while one is
     * pending. loadComplete resets it on both success and failure.
     */
    private boolean isloading = false;
    /**
     * Page size for load-more requests; the refresh URL asks for 10 instead.
     */
    private int mPageSize = 20;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }


    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        setContentView(R.layout.activty_call);
        ButterKnife.inject(this);
        initData();
        initView();
        // setRefreshing(true) is set by hand because calling onRefresh directly, unlike a user
        // swipe, does not show the spinner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
    }

    /**
     * Must run before initView, which hands mData to the adapter.
     */
    private void initData() {
        mId = Apptools.getCurrentUserId(this);
        mData = new ArrayList<>();
    }

    private void initView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRvCall.setLayoutManager(mLayoutManager);
        mAdapter = new CallResponseAdapter(this, mData);
        mRvCall.setAdapter(mAdapter);
        mCallLayout.setOnRefreshListener(this);

        mRvCall.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                //lastVisibleItem >= totalItemCount - 4 表示剩下4个item自动加载，各位自由选择
                // dy > 0 表示向下滑动
                if (!isloading && (lastVisibleItem >= totalItemCount - 4) && (dy > 0)) {
                    isloading = true;
                    HttpUtils.get(getLoadUrl(), null, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            Toast.makeText(CallActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                            loadComplete();
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            // Appends the next page after the existing items. loadComplete then
                            // turns off the spinner as well as the guard.
                            mData.addAll(JSON.parseArray(s, Call_Response.class));
                            mAdapter.notifyDataSetChanged();
                            loadComplete();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh replaces the whole list with the first page. On failure the old items stay and
        // only the spinner is stopped.
        HttpUtils.get(getRefreshUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(CallActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                mCallLayout.setRefreshing(false);

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                mData.clear();
                mData.addAll(JSON.parseArray(s, Call_Response.class));
                mAdapter.notifyDataSetChanged();
                mCallLayout.setRefreshing(false);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CommentActivity's UPDATE_COMMENTS request with RESULT_OK carries the card id and
        // new comment count extras read here.
        if (requestCode == CommentActivity.UPDATE_COMMENTS && resultCode == RESULT_OK) {
            updateComments(data.getStringExtra("cardid"), data.getStringExtra("comments"));
        }
    }

    /**
     * Updates the comment count of the first card whose id matches and redraws only that row.
     * equals is called on cardid, so it must be non-null; if nothing matches, the list is
     * unchanged.
     */
    public void updateComments(String cardid, String comments) {
        for (Call_Response call : mData) {
            if (cardid.equals(call.getCardid())) {
                call.setCommentCount(comments);
                mAdapter.notifyItemChanged(mData.indexOf(call));
                break;
            }
        }
    }


    private String getLoadUrl() {
        // Paging by cursor: asks for cards published before the last loaded card, so it reads the
        // final item of mData.
        return "https://api.service.example/user/cards" + "?userid=" + mId + "&pageSize=" + mPageSize + "&lastcardPubTime=" + mData.get(mData.size() - 1).getPubTime();
    }

    private String getRefreshUrl() {
        return "https://api.service.example/user/cards" + "?userid=" + mId + "&pageSize=" + 10;
    }

    /**
     * Shared end step for load-more: it clears both the spinner and the isloading guard.
     */
    private void loadComplete() {
        mCallLayout.setRefreshing(false);
        isloading = false;
    }

    @Override
    protected void onDestroy() {
        // The adapter is cast back to CallResponseAdapter to release its player, which relies on
        // initView having installed that adapter.
        super.onDestroy();
        ((CallResponseAdapter) mAdapter).releasePlayer();
    }

}
