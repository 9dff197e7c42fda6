/*
 * Shows the current user's Call_Response cards in a RecyclerView with pull-to-refresh and paging
 * driven by scrolling. onRefresh replaces mData with a first page from the server. Scrolling near
 * the end appends the next page, keyed by the last card's publish time, and isloading prevents
 * overlapping loads. initData must run before initView because the adapter is built over the mData
 * list, which both loaders change in place. A result from CommentActivity updates one card's
 * comment count.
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

public class ResponseActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    @InjectView(R.id.swipe_response_layout)
    SwipeRefreshLayout mResponseLayout;
    @InjectView(R.id.rv_response)
    RecyclerView mRvResponse;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private List<Call_Response> mData;
    private String mId;
    /**
     * True while a page load is in flight. loadComplete clears it on either outcome.
     */
    private boolean isloading=false;
    private int mPageSize=20;
    /**
     * A refresh sets this to 1, and each getLoadUrl call adds one.
     */
    private int mIndex=0;

    @OnClick(R.id.ib_back)
    public void back(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_response);
        ButterKnife.inject(this);
        initData();
        initView();
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is invoked by hand once the 500 ms delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mResponseLayout.setRefreshing(true);
                onRefresh();
            }
        },500);
    }

    private void initData() {
        mId= Apptools.getCurrentUserId(this);
        mData=new ArrayList<>();
    }

    private void initView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRvResponse.setHasFixedSize(true);
        mRvResponse.setLayoutManager(mLayoutManager);
        mAdapter=new CallResponseAdapter(this,mData);
        mRvResponse.setAdapter(mAdapter);
        mResponseLayout.setOnRefreshListener(this);
        mRvResponse.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads only while scrolling down and within four items of the end. Example: with
                // 20 items, the last visible position reaching 16 (20 - 4) triggers a load.
                if (!isloading && lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    isloading=true;
                    HttpUtils.get(getLoadUrl(),null, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(ResponseActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                            loadComplete();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Appends to the same list the adapter holds, so notifyDataSetChanged
                            // is enough to show the new cards.
                            mData.addAll(JSON.parseArray(responseString, Call_Response.class));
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
        HttpUtils.get(getRefreshUrl(),null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ResponseActivity.this,"刷新失败，请稍后再试",Toast.LENGTH_SHORT).show();
                mResponseLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Clearing and refilling keeps the adapter's list instance; assigning a new list
                // here would not reach the adapter.
                mData.clear();
                mData.addAll(JSON.parseArray(responseString, Call_Response.class));
                mAdapter.notifyDataSetChanged();
                mIndex=1;
                mResponseLayout.setRefreshing(false);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the UPDATE_COMMENTS request is handled, and it carries the
        // cardid and comments extras used here.
        if (requestCode==CommentActivity.UPDATE_COMMENTS&&resultCode==RESULT_OK){
            updateComments(data.getStringExtra("cardid"), data.getStringExtra("comments"));
        }
    }

    public void updateComments(String cardid, String comments) {
        // Stops at the first card with a matching id. If none matches, nothing changes.
        for (Call_Response call : mData) {
            if (cardid.equals(call.getCardid())) {
                call.setCommentCount(comments);
                mAdapter.notifyItemChanged(mData.indexOf(call));
                return;
            }
        }
    }

    // next page starts after the publish time of the last loaded card
    private String getLoadUrl(){
        // Reads the last element of mData, so it depends on a refresh having filled the list
        // first.
        String url= "https://api.example/user/taked"+"?userid="+mId+"&pageSize="+mPageSize+"&lastcardPubTime="+mData.get(mData.size()-1).getPubTime();
        mIndex++;
        return url;
    }

    private String getRefreshUrl(){
        // The first page asks for 10 items, while later pages use mPageSize, which is 20.
        return "https://api.example/user/taked"+"?userid="+mId+"&pageSize=10";
    }
    /**
     * Shared ending for both outcomes of a page load: hides the spinner and allows the next load.
     */
    private void loadComplete() {
        mResponseLayout.setRefreshing(false);
        isloading = false;
    }


    /**
     * Besides the superclass teardown, the adapter's player is released when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CallResponseAdapter) mAdapter).releasePlayer();
    }

}
