/*
 * Shows the current user's feedback messages in a swipe-to-refresh list that can page forward.
 * onCreateView binds the views, creates the list and adapter, then wires up the RecyclerView.
 * onActivityCreated starts the first refresh half a second later. A refresh replaces the list with
 * up to 20 items and sets each item's unread flag from locally stored UnReadMessage rows.
 * Scrolling down near the end appends another page, keyed by the last item's pubTime. Public
 * methods let the host move one item to the top, re-check unread flags, and test or reset the
 * scroll position.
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
import net.talvolio.bacopa.adapter.MessageAdapter;
import net.talvolio.bacopa.bean.Message;
import net.talvolio.bacopa.bean.UnReadMessage;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Current user id, put into both request URLs.
     */
    private String mId;
    /**
     * Lets the scroll listener keep only one page request in flight. Both callbacks of that
     * request clear it, unless the failure comes after the view is gone.
     */
    private boolean isLoading = false;
    /**
     * Page size for scroll loads only; a refresh always asks for 20.
     */
    private static int mPageSize = 10;
    /**
     * The list given to the adapter. It is never reassigned after initData, and each change to it
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<Message> mMessageList;
    @InjectView(R.id.swipe_response_layout)
    SwipeRefreshLayout mSwipeResponseLayout;
    @InjectView(R.id.rv_response)
    RecyclerView mRvResponse;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Becomes true once onActivityCreated has run and is never cleared; isCreated reports it.
     */
    private boolean isCreate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.inject(this, view);
        // initData must run before initView, because initView hands mAdapter to the RecyclerView.
        initData();
        initView();
        return view;
    }

    public boolean isCreated() {
        return isCreate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The delayed task can run after onDestroyView, when ButterKnife.reset has nulled
                // mSwipeResponseLayout, so it stops if the view is gone.
                if (getView() == null) { return; }
                mSwipeResponseLayout.setRefreshing(true);
                refresh();
            }
        }, 500);
        isCreate = true;
    }

    private void initData() {
        mId = Apptools.getCurrentUserId(getActivity());
        mMessageList = new ArrayList<>();
        mAdapter = new MessageAdapter(getActivity(), mMessageList);
    }

    private void initView() {
        mSwipeResponseLayout.setOnRefreshListener(this);
        //设置fixed size
        mRvResponse.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRvResponse.setLayoutManager(mLayoutManager);
        mRvResponse.setAdapter(mAdapter);
        mRvResponse.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page when scrolling down near the end of the list
                int lastVisbleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Example: with 20 items, a downward scroll (dy > 0) that shows position 16 or
                // later starts a load. Upward scrolls never do.
                if (!isLoading && lastVisbleItem >= (totalItemCount - 4) && dy > 0) {
                    isLoading = true;
                    HttpUtils.get(getLoadUrl(), null, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            if (getView() == null) { return; }
                            Toast.makeText(getActivity(), getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            //取消刷新动画
                            mSwipeResponseLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            // The new page is appended, unlike refresh, which replaces the list.
                            // Unread flags are not recomputed for the appended items.
                            mMessageList.addAll(JSON.parseArray(s, Message.class));
                            mAdapter.notifyDataSetChanged();
                            isLoading = false;
                        }
                    });

                }
            }
        });

    }

    /**
     * Pages by a cursor, the pubTime of the last loaded item, rather than by a page index, so this
     * needs at least one item in the list.
     */
    private String getLoadUrl() {
        return "https://server.app.example/feedback/mylist?userid=" + mId
                + "&pageSize=" + mPageSize
                + "&lastChatTime=" + mMessageList.get(mMessageList.size() - 1).getPubTime();
    }

    private String getRefreshUrl() {
        // Always asks for the first page: pageIndex 0, 20 items.
        return "https://server.app.example/feedback/mylist?userid=" + mId + "&pageSize=20&pageIndex=0";
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Shows the spinner itself, so a swipe and the initial delayed call behave the same. Both
     * callbacks clear the spinner unless the view is gone. isLoading is left untouched.
     */
    private void refresh() {
        mSwipeResponseLayout.setRefreshing(true);
        HttpUtils.get(getRefreshUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (getView() == null) { return; }
                Toast.makeText(getActivity(), getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                mSwipeResponseLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (getView() == null) { return; }
                mMessageList.clear();
                mMessageList.addAll(JSON.parseArray(s, Message.class));
                // Flags are set before notifying, so the rebound rows show the new unread state.
                checkNewChatMessagesState();
                mAdapter.notifyDataSetChanged();
                mSwipeResponseLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Moves the first message whose cardid matches to the top and marks it as having a new chat
     * message. Example: for [A, B, C] with C matching, the result is [C, A, B] with C flagged. If
     * nothing matches, the list is left unchanged and the adapter is not notified.
     */
    public void sortDataList(String cardid) {
        // 99999 means no matching message was found
        int index = 99999;
        for (int i = 0; i < mMessageList.size(); i++) {
            if (cardid.equals(mMessageList.get(i).getCardid())) {
                index = i;
                break;
            }
        }
        if (index != 99999) {
            Message msg = mMessageList.get(index);
            mMessageList.remove(index);
            msg.setHasNewChatMessage(true);
            mMessageList.add(0, msg);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads every message's unread state from local storage, then redraws.
     */
    public void refreshData() {
        checkNewChatMessagesState();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Like sortDataList it moves the matching message to the top, but it leaves the unread flag as
     * it is and notifies even when nothing matched.
     */
    public void refreshLastMessageBySelf(String cardid) {
        Message msg = null;
        for(Message m : mMessageList){
            if(cardid.equals(m.getCardid())){
                msg = m;
                mMessageList.remove(m);
                // Breaking right after the remove ends the for-each loop before its iterator could
                // fail on the changed list.
                break;
            }
        }
        if (msg != null) {
            mMessageList.add(0, msg);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void checkNewChatMessagesState() {
        for (Message msg : mMessageList) {
            // Runs one local query per message. The flag is true only when at least one unread row
            // shares the message's cardid.
            List<UnReadMessage> unread = UnReadMessage.find(UnReadMessage.class, "cardid = ?", msg.getCardid());
            msg.setHasNewChatMessage(unread != null && unread.size() > 0);
        }
    }

    public boolean isTop() {
        // Returns NO_POSITION (-1) when nothing is shown, so an empty list does not count as top.
        int firstVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        return firstVisibleItemPosition == 0;
    }

    public void scrollToTop() {
        mLayoutManager.scrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which is why the async callbacks check getView() before using
        // them.
        ButterKnife.reset(this);
    }
}
