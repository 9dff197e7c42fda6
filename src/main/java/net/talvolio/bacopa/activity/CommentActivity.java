/*
 * Shows the comments on one card and lets the user post a new one. onCreate reads the card id and
 * starting count from the launching intent and binds the views. Half a second later it calls
 * onRefresh, which replaces mData with the first page of 20 comments. Scrolling near the end
 * appends the next page, keyed by the last comment's pubTime, and isloading keeps page requests
 * from overlapping. A successful post reloads the list and raises commentCount, and both the back
 * button and system back return the count and card id as the result.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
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
 * 评论列表页
 *
 */
public class CommentActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    public static final int UPDATE_COMMENTS = 311;
    private String cardid;
    /**
     * Count shown in the title as "comment(n)". It starts from the intent's commentCount string
     * and grows by one per successful post; onRefresh does not re-read it from the server.
     */
    private int commentCount;
    private List<Comment> mData;
    /**
     * True while a next-page request is in flight. It is set in onScrolled and cleared by
     * loadComplete on success or failure, so one page load runs at a time.
     */
    private boolean isloading = false;

    @OnClick(R.id.ib_back)
    public void back() {
        // Reuses the launching intent as the result, so its original extras travel back with the
        // updated "comments" count (as a string) and the card id.
        intent.putExtra("comments", String.valueOf(commentCount));
        intent.putExtra("cardid", cardid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.ib_confirm)
    public void confirm(){
        // Empty input sends nothing, but whitespace-only text still passes the length check.
        String comment = mEtContent.getText().toString();
        if(comment.length() > 0) {
            RequestParams params = new RequestParams();
            params.put("userid", mId);
            params.put("cardid", cardid);
            params.put("content", comment);
            HttpUtils.post("https://api.server.example/card/comment", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only a body whose status is "ok" counts as posted. Another status, or a
                        // missing status field (which lands in the JSONException catch), leaves
                        // the text and count unchanged.
                        if ("ok".equals(response.getString("status"))) {
                            Toast.makeText(CommentActivity.this, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                            // Reloads the first page from the server rather than inserting the new
                            // comment locally, then clears the box and scrolls to position 0.
                            onRefresh();
                            mEtContent.setText(null);
                            mLayoutManager.scrollToPosition(0);
                            setCommentCountAddOne();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed post runs only the library default, so the user gets no message and
                    // the text stays in the box.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    @InjectView(R.id.rv_comment)
    RecyclerView mRvComment;
    @InjectView(R.id.swipe_comment_layout)
    SwipeRefreshLayout mSwipeCommentLayout;
    @InjectView(R.id.et_content)
    EditText mEtContent;
    @InjectView(R.id.tv_title)
    TextView mTvTitle;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Intent intent;
    private String mId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.inject(this);
        initData();
        initView();
        // setRefreshing(true) only shows the spinner and does not fire the listener, so onRefresh
        // is called directly to fetch the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeCommentLayout.setRefreshing(true);
                onRefresh();
            }
        },500);

    }

    private void initData() {
        intent = getIntent();
        cardid = intent.getStringExtra("cardid");
        // The count arrives as a string extra, so the title shows it before any comment has
        // loaded.
        commentCount = Integer.parseInt(intent.getStringExtra("commentCount"));
        mId = Apptools.getCurrentUserId(this);
        mData = new ArrayList<>();
        setCommentCount(commentCount);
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
                int lastVisiblePosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page when scrolling down and the last visible row is within 4 of
                // the end. For example, with 20 items loaded, reaching position 16 triggers it. dy
                // > 0 keeps upward scrolls and layout passes with no movement from firing it.
                if (!isloading && lastVisiblePosition >= totalItemCount - 4 && dy > 0) {
                    isloading = true;
                    RequestParams params = new RequestParams();
                    params.put("cardid", cardid);
                    params.put("pageSize", 20);
                    // The cursor is the pubTime of the last comment held, so each page continues
                    // from the end of mData.
                    params.put("lastTime", mData.get(mData.size() - 1).getPubTime());
                    HttpUtils.post("https://api.server.example/card/comments", params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(CommentActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            loadComplete();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Appends without removing duplicates. loadComplete then re-arms
                            // paging and stops the swipe spinner.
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
        // Asks for the first page only, with no lastTime. On success it clears and refills mData
        // rather than assigning a new list, keeping the reference given to the adapter in
        // initView.
        RequestParams params = new RequestParams();
        params.put("pageSize", 20);
        params.put("cardid", cardid);
        HttpUtils.post("https://api.server.example/card/comments", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(CommentActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                mSwipeCommentLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                mData.clear();
                mData.addAll(JSON.parseArray(s,Comment.class));
                mAdapter.notifyDataSetChanged();
                mSwipeCommentLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shared end of a page load: it clears isloading whether the request succeeded or failed, so
     * the next scroll can load again.
     */
    private void loadComplete() {
        mSwipeCommentLayout.setRefreshing(false);
        isloading = false;
    }

    private void setCommentCount(int commentCount){
        mTvTitle.setText(getResources().getString(R.string.comment)+"("+commentCount+")");

    }

    private void setCommentCountAddOne(){
        // Pre-increments, so the stored count and the title move together. For example, a count of
        // 5 becomes 6 and the title ends in "(6)".
        mTvTitle.setText(getResources().getString(R.string.comment)+"("+(++commentCount)+")");
    }

    @Override
    public void onBackPressed() {
        // Same result as back(). Without setResult before super.onBackPressed, the caller would
        // receive RESULT_CANCELED and no count.
        intent.putExtra("comments", String.valueOf(commentCount));
        intent.putExtra("cardid", cardid);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
