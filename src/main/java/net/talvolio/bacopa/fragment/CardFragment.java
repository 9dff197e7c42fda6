/*
 * Lists explore cards of one type, passed in the arguments under "content", in a pull-to-refresh
 * list that loads more while scrolling. A refresh replaces the list with the first 20 cards, then
 * calls Update() on every author and taker before redrawing. Scrolling down near the end appends
 * the next page, keyed on the last card's publish time. The isLoading flag keeps only one page
 * request in flight at a time.
 */
package net.talvolio.bacopa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.CallAdapter;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class CardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    @InjectView(R.id.swipe_call_layout)
    SwipeRefreshLayout mSwipeCallLayout;
    @InjectView(R.id.rv_call)
    RecyclerView mRvCall;

    private List<Call> mCallList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private static int mPageSize = 20;
    /**
     * Explore type taken from the arguments and sent as exploretype in both URLs.
     */
    private String content;

    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call, container, false);
        ButterKnife.inject(this, view);
        // Arguments must be set before the view is created, or getArguments() returns null here.
        content = getArguments().getString("content");
        initData();
        initView();
        return view;
    }

    private void initData(){
        mCallList = new ArrayList<>();
        mAdapter = new CallAdapter(getActivity(), mCallList);
    }

    private void initView(){
        mSwipeCallLayout.setOnRefreshListener(this);
        mRvCall.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRvCall.setLayoutManager(mLayoutManager);
        mRvCall.setAdapter(mAdapter);
        mRvCall.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisbleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                //计算最后一个可见的位置,然后看是否已经到了最后几项
                if (!isLoading && lastVisbleItem >= totalItemCount - 4 && dy > 0) {
                    // Blocks further loads until this one ends. For example, with 40 cards, a
                    // downward scroll starts a load once row 36 is the last one visible.
                    isLoading = true;
                    HttpUtils.get(getLoadUrl(), null, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Skips the toast and the spinner when the view was destroyed before
                            // the reply arrived.
                            if (getView() == null) { return; }
                            Toast.makeText(getActivity(), getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            mSwipeCallLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // The next page goes after the current cards.
                            mCallList.addAll(JSON.parseArray(responseString, Call.class));
                            mAdapter.notifyDataSetChanged();
                            isLoading = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Delays the first refresh by 500 ms after the activity is ready.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeCallLayout.setRefreshing(true);
                refresh();
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        mSwipeCallLayout.setRefreshing(true);
        HttpUtils.get(getRefreshUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getView() == null) { return; }
                Toast.makeText(getActivity(), getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                mSwipeCallLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Clears first, so the list holds only the newest page.
                mCallList.clear();
                mCallList.addAll(JSON.parseArray(responseString, Call.class));
                // Saves the users in the same callback, before the adapter is notified.
                UpdateUserDateBase();
                mAdapter.notifyDataSetChanged();
                mSwipeCallLayout.setRefreshing(false);
            }
        });
    }

    /*
      更新用户数据库
     */
    private void UpdateUserDateBase(){
        // Calls Update() on each card's author and then on each of its takers.
        for (Call call : mCallList){
            call.getAuthor().Update();
            for (User user : call.getTakers())
                user.Update();
        }
    }

    /**
     * Next-page URL using the last card's publish time as the cursor, so the list must not be
     * empty.
     */
    private String getLoadUrl(){
        return "https://api.example/explore/cards?" +
                "exploretype="+content+
                "&psize="+mPageSize+
                "&ptime="+mCallList.get(mCallList.size()-1).getPubTime();
    }

    /**
     * First page, with the same size of 20 that paging uses.
     */
    private String getRefreshUrl(){
        return "https://api.example/explore/cards?" +
                "exploretype="+content+"&psize=20";
    }

    @Override
    public void onDestroyView() {
        // Besides the default teardown, tells the adapter to release its player.
        super.onDestroyView();
        ((CallAdapter) mAdapter).releasePlayer();
    }

}
