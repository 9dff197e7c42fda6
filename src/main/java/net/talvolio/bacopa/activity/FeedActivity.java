/*
 * Feedback screen that lists submitted suggestions and lets the user post a new one. onCreate
 * fills mId and an empty mData before initView, because the adapter is built over that same list,
 * and every later load changes mData in place and notifies the adapter. Pull-to-refresh and a
 * delayed first load call onRefresh for the newest 20 entries. Scrolling near the bottom pages in
 * older entries keyed on the last item's pubTime, and a successful post triggers another refresh.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.CommentAdapter;
import net.talvolio.bacopa.bean.Comment;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app意见反馈页面
 */
public class FeedActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    @InjectView(R.id.rv_comment)
    RecyclerView mRvComment;

    @InjectView(R.id.swipe_comment_layout)
    SwipeRefreshLayout mSwipeCommentLayout;

    @InjectView(R.id.et_content)
    EditText mEtContent;

    /**
     * Set when a page request starts and cleared by loadComplete on success or failure, so scroll
     * events during a request don't send duplicates.
     */
    private boolean isloading = false;

    /**
     * List shared with CommentAdapter; it is cleared and refilled, never replaced, so the adapter
     * keeps seeing the same instance.
     */
    private List<Comment> mData;

    private RecyclerView.Adapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    private String mId;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.ib_confirm)
    public void confirm() {
        String content = mEtContent.getText().toString();
        // Empty input sends nothing; whitespace-only text still passes this check.
        if (content.length() > 0) {
            RequestParams params = new RequestParams();
            params.put("userid", mId);
            params.put("content", content);
            HttpUtils.post("https://api.server.example/user/suggest", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only a status field equal to "ok" counts as success; other values do
                        // nothing, and a missing field throws JSONException, which is only
                        // printed.
                        if ("ok".equals(response.getString("status"))) {
                            Toast.makeText(FeedActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                            // Reloads the first page so the new suggestion appears, then clears
                            // the input and scrolls to the top.
                            onRefresh();
                            mEtContent.setText(null);
                            mLayoutManager.scrollToPosition(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        ButterKnife.inject(this);
        initData();
        initView();
        // Waits 500 ms, then shows the spinner and loads, all run on the main thread through this
        // Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeCommentLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);

    }

    private void initData() {
        mId = Apptools.getCurrentUserId(this);
        mData = new ArrayList<>();

    }

    private void initView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRvComment.setLayoutManager(mLayoutManager);
        mAdapter = new CommentAdapter(this, mData);
        mRvComment.setAdapter(mAdapter);
        mSwipeCommentLayout.setOnRefreshListener(this);
        mRvComment.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because mLayoutManager is the LinearLayoutManager created in
                // initView.
                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager)
                        .findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // A load starts when the user scrolls down and the last visible row is within the
                // final four: with 20 items, a lastVisibleItem of 16 (16 >= 20 - 4) starts one,
                // while 15 does not.
                if (!isloading && lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    isloading = true;
                    RequestParams params = new RequestParams();
                    params.put("psize", 20);
                    // Sends the pubTime of the last loaded entry as ptime, with the same page size
                    // of 20 as onRefresh.
                    params.put("ptime", mData.get(mData.size() - 1).getPubTime());
                    HttpUtils.post("https://api.server.example/user/suggests", params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(FeedActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            loadComplete();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Appends instead of clearing, so older pages build up below the ones
                            // already shown.
                            mData.addAll(JSON.parseArray(responseString, Comment.class));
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
        RequestParams params = new RequestParams();
        params.put("psize", 20);
        HttpUtils.post("https://api.server.example/user/suggests", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FeedActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                mSwipeCommentLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Clearing and then adding keeps the list instance the adapter holds.
                mData.clear();
                mData.addAll(JSON.parseArray(responseString, Comment.class));
                mAdapter.notifyDataSetChanged();
                mSwipeCommentLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Both page-load callbacks call this; it also stops any refresh spinner.
     */
    private void loadComplete() {
        mSwipeCommentLayout.setRefreshing(false);
        isloading = false;
    }
}
