/*
 * Shows the current user's matched calls in a pull-to-refresh list that fetches more as it is
 * scrolled. A refresh fetches the first page and replaces the whole list. A downward scroll near
 * the end fetches the next page, keyed on the last item's publish time, and appends it. After each
 * refresh, the authors and takers of the loaded calls are saved on a background thread. An Integer
 * REFRESH event on EventBus triggers the same refresh from elsewhere.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.CallAdapter;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class CallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    @InjectView(R.id.swipe_call_layout)
    SwipeRefreshLayout mSwipeCallLayout;
    @InjectView(R.id.rv_call)
    RecyclerView mRvCall;

    /**
     * Backing list for the adapter. Refresh clears and refills it and paging appends to it, so it
     * is changed in place and never reassigned after initData.
     */
    private List<Call> mCallList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Page size for scroll loading only; the refresh URL asks for 10 items instead.
     */
    private static int mPageSize = 20;
    /**
     * Current user's id, read once in initData and sent in every request URL.
     */
    private String mId;

    /**
     * EventBus value that onEventMainThread answers with a refresh; any other Integer is ignored.
     */
    public static final int REFRESH = 300;

    /**
     * This is set while a page request is in flight so that scrolling does not start duplicate
     * requests. Both success and failure clear it, unless the failure comes after the view is gone.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call, container, false);
        ButterKnife.inject(this, view);
        EventBus.getDefault().register(this);
        initData();
        initView();
        return view;
    }

    private void initData(){
        mId = Apptools.getCurrentUserId(getActivity());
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
                    // Set before the request starts, so scroll events that arrive while it is in
                    // flight skip the load. For example, with 20 items, scrolling down while item
                    // 16 is the last one visible (16 >= 20 - 4) starts exactly one load.
                    isLoading = true;
                    HttpUtils.get(getLoadUrl(), null, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // The reply can arrive after onDestroyView, when the bound views are
                            // already null.
                            if (getView() == null) { return; }
                            Toast.makeText(getActivity(), getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            mSwipeCallLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // The next page goes after the existing items; an empty page leaves
                            // the list as it was.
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
        // Starts the first refresh 500 ms after the activity is ready, posted through a Handler on
        // this thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed during the delay, and then the bound views are null.
                if (getView() == null) { return; }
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
        // Shows the spinner here, so calls from EventBus or from the delayed start display it as
        // well as a swipe does.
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
                if (getView() == null) { return; }
                // Replaces the whole list with the first page rather than merging it with what was
                // there.
                mCallList.clear();
                JSON.parseArray(responseString, Call.class);
                mCallList.addAll(JSON.parseArray(responseString, Call.class));
                //更新数据库中的用户信息
                final List<Call> calls = new ArrayList<>(mCallList);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateUserDateBase(calls);
                    }
                }).start();
                mAdapter.notifyDataSetChanged();
                mSwipeCallLayout.setRefreshing(false);
            }
        });
    }

    /*
      更新用户数据库
     */
    private synchronized void UpdateUserDateBase(List<Call> calls){
        // Synchronized, so updates from overlapping refreshes run one at a time on this fragment's
        // lock. Each call's author and then every taker get Update() in list order.
        for (Call call : calls){
            call.getAuthor().Update();
            for (User user : call.getTakers())
               user.Update();
        }
    }

    /**
     * Builds the next-page URL with the last loaded item's publish time as the cursor, so it needs
     * a non-empty list.
     */
    private String getLoadUrl(){
        return "https://api.example/needs/matchs?" +
                "userid="+mId +"&pageSize="+mPageSize+
                "&lastcardPubTime="+mCallList.get(mCallList.size()-1).getPubTime();
    }

    /**
     * Always asks for page index 0 with 10 items.
     */
    private String getRefreshUrl(){
        return "https://api.example/needs/matchs?" +
                "userid="+mId+"&pageSize=10&pageIndex=0";
    }

    /**
     * Sets the comment count on the first call whose card id matches and redraws only that row; if
     * no call matches, nothing changes.
     */
    public void updateComments(String cardid, String comments){
        for (Call call: mCallList) {
            if (cardid.equals(call.getCardid())) {
                call.setCommentCount(comments);
                mAdapter.notifyItemChanged(mCallList.indexOf(call));
                break;
            }
        }
    }

    /**
     * True only when row 0 is the first visible one; an empty list gives NO_POSITION, so the
     * result is false.
     */
    public boolean isTop() {
        int firstVisibleItemPosition = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
        return (firstVisibleItemPosition == 0) ? true : false;
    }

    public void scrollToTop(){
        mLayoutManager.scrollToPosition(0);
    }



    /**
     * Receives Integer events posted to the default EventBus on the main thread, but only between
     * the register in onCreateView and the unregister in onDestroyView.
     */
    public void onEventMainThread(Integer status){
        switch (status){
            case REFRESH:
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and unregisters, so later events are no longer delivered to this
        // fragment.
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
        ((CallAdapter) mAdapter).releasePlayer();

    }
}
