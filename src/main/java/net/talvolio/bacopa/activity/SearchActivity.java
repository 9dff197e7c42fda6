/*
 * Shows search results for a typed or passed-in query and pages through them. A new query comes in
 * through search() or the "word" extra in onCreate, goes to do_search and then to refresh, which
 * posts page 0 and replaces the list. A swipe calls onRefresh, which reloads page 0 for
 * currentQuery the same way, and scrolling near the bottom posts pageIndex and appends the
 * results. pageIndex, isLoading and mCallList are shared by these paths, and the views must be
 * injected before initView or any request runs.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.CallAdapter;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

/**
 * Search results screen. currentQuery holds the query now shown. Results come from the same endpoint
 * whether they come from a swipe refresh, the confirm button or scrolling to the bottom.
 */
public class SearchActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set while an append request is in flight, so the scroll listener, which fires on every
     * scroll step, starts only one append at a time.
     */
    private boolean isLoading = false;
    private int pageSize = 20;
    /**
     * The page the scroll listener asks for next. refresh sets it to 1 once page 0 arrives, and
     * each non-empty appended page adds one, so after a refresh and two appends it is 3.
     */
    private int pageIndex = 0;
    /**
     * Stays empty until the first search. While empty, onRefresh posts nothing, and search()
     * compares against it to skip a repeat of the same text.
     */
    private String currentQuery = "";
    private InputMethodManager inputMethodManager;
    private String mId;
    @InjectView(R.id.et_search)
    EditText etSearch;
    @InjectView(R.id.sw_refresh)
    SwipeRefreshLayout mSwipeCallLayout;
    @InjectView(R.id.rv_list)
    RecyclerView mRvCall;
    @InjectView(R.id.tv_search_no_results)
    TextView mTvNoResults;
    @InjectView(R.id.tv_search_loading)
    TextView mTvLoading;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private List<Call> mCallList;

    @OnClick(R.id.tv_confirm)
    public void search() {
        // The keyboard is hidden on every tap, even when no search follows.
        inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        String content = etSearch.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Submitting the text that is already shown does nothing; the user reloads the same
            // query by swiping instead.
            if (!currentQuery.equals(content)) {
                currentQuery = content;
                // refresh moves this to 1 when its response arrives.
                pageIndex = 0;
                do_search(currentQuery);
            }
        }
    }

    /**
     * Checks for an empty word itself, because onCreate passes the extra without checking its
     * length. This always requests page 0, whatever pageIndex holds.
     */
    private void do_search(String word) {
        if (!TextUtils.isEmpty(word)) {
            RequestParams params = new RequestParams();
            params.put("userid", mId);
            params.put("content", word);
            params.put("psize", pageSize);
            params.put("pindex", 0);
            refresh(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Injection must come before initView, which sets listeners and the adapter on the
        // injected views.
        ButterKnife.inject(this);
        initData();
        initView();

        // Set when opened from SearchWordsActivity. The search runs at once and currentQuery is
        // filled, so tapping confirm with the same text does nothing.
        String word = getIntent().getStringExtra("word");
        if(word != null) {
            currentQuery = word;
            do_search(currentQuery);
        }
    }

    private void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mId = Apptools.getCurrentUserId(this);
        mCallList = new ArrayList<>();
        mAdapter = new CallAdapter(this, mCallList);
    }

    private void initView() {
        mSwipeCallLayout.setOnRefreshListener(this);

        mRvCall.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRvCall.setLayoutManager(mLayoutManager);
        mRvCall.setAdapter(mAdapter);

        // load the next page when scrolling down near the end of the list
        mRvCall.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initView always installs a LinearLayoutManager.
                int lastVisbleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Example: with 20 items loaded, positions run from 0 to 19, so any downward
                // scroll that shows position 16 or later starts loading the next page.
                if (!isLoading && lastVisbleItem >= (totalItemCount - 4) && dy > 0) {
                    isLoading = true;

                    RequestParams params = new RequestParams();
                    params.put("userid", mId);
                    params.put("content", currentQuery);
                    params.put("psize", pageSize);
                    params.put("pindex", pageIndex);
                    HttpUtils.post("https://server.example/needs/search", params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            if (mSwipeCallLayout == null) { return; }
                            Toast.makeText(SearchActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            mSwipeCallLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // ButterKnife.reset in onDestroy nulls the views, so a response that
                            // arrives after the screen has closed returns here without touching
                            // anything.
                            if (mSwipeCallLayout == null) { return; }
                            JSONArray hits = JSONObject.parseObject(responseString).getJSONArray("hits");
                            // An empty page leaves pageIndex unchanged, so the next downward
                            // scroll near the end asks for the same page again.
                            if (hits != null && hits.size() > 0) {
                                for (int i = 0; i < hits.size(); i++) {
                                    Call call = JSONObject.parseObject(hits.getJSONObject(i).getString("_source"), Call.class);
                                    mCallList.add(call);
                                }
                                mAdapter.notifyDataSetChanged();
                                mSwipeCallLayout.setRefreshing(false);
                                pageIndex++;
                            }

                            // Cleared for both empty and non-empty pages, and in onFailure too, so
                            // a later scroll can try again.
                            isLoading = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(currentQuery)) {
            RequestParams params = new RequestParams();
            params.put("userid", mId);
            params.put("content", currentQuery);
            params.put("psize", pageSize);
            params.put("pindex", 0);
            refresh(params);
        }
    }

    private void refresh(RequestParams params) {
        // Shows the spinner for requests from search() and onCreate, because only the swipe
        // gesture sets it on its own.
        mSwipeCallLayout.setRefreshing(true);
        HttpUtils.post("https://server.example/needs/search", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mSwipeCallLayout == null) { return; }
                Toast.makeText(SearchActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                mSwipeCallLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (mSwipeCallLayout == null) { return; }
                // The old list is cleared before parsing, so a successful reply with no hits
                // leaves the list empty and shows the no-results text.
                mCallList.clear();
                mAdapter.notifyDataSetChanged();
                // Each hit's "_source" field is itself a JSON string that is parsed as a Call; the
                // hit's other fields are ignored.
                JSONArray hits = JSONObject.parseObject(responseString).getJSONArray("hits");
                if(hits != null) {
                    if(hits.size() >= 1) {
                        for(int i=0; i<hits.size(); i++) {
                            Call call = JSONObject.parseObject(hits.getJSONObject(i).getString("_source"), Call.class);
                            mCallList.add(call);
                        }
                        // Page 0 is now shown, so the next scroll append asks for page 1.
                        pageIndex = 1;
                        mAdapter.notifyDataSetChanged();
                        mTvNoResults.setVisibility(View.GONE);
                    } else {
                        mTvNoResults.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvNoResults.setVisibility(View.VISIBLE);
                }

                // The loading text is hidden after the first successful reply, and this class
                // never shows it again.
                mTvLoading.setVisibility(View.GONE);
                mSwipeCallLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the views here is what the null checks in the network callbacks rely on.
        ButterKnife.reset(this);
        ((CallAdapter) mAdapter).releasePlayer();
    }
}
