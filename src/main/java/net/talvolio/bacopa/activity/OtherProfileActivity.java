/*
 * Shows another user's profile: a header with avatar, name, intro, flag and a follow button sits
 * above a pull-to-refresh list of that user's studio files. onCreate reads the viewed user from
 * the intent, builds the header and list, then setData fetches the profile detail and the follow
 * state in parallel. The detail response decides, through checkStudioIsOpen, whether the list
 * loads and pages at all. onRefresh replaces mData with the newest page and loadmore appends older
 * pages after the last item's time; both share mData and the adapter, and isloading and accessible
 * control paging. order sums the cart counts of the loaded files and opens a chat carrying the
 * latest card.
 */
package net.talvolio.bacopa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.ProfileSpaceAdaper;
import net.talvolio.bacopa.bean.File;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看他人信息
 */
public class OtherProfileActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Hidden in onCreate when the viewed profile is the current user's own.
     */
    @InjectView(R.id.tv_order_text)   //订货文字按钮
            TextView tvOrder;

    @InjectView(R.id.lv_space)
    ListView mLvSpace;

    @InjectView(R.id.swipe_layout)
    SwipeRefreshLayout swipeStudioLayout;

    //header
    private ImageView mAvatar;
    private TextView mNickName;
    private TextView mIntroduction;
    private Button mBtnFollow;
    private ImageView mIvFlag;

    private View headerView;
    private Transformation mTransformation;
    private String mId;
    private User mUser;

    /**
     * Both are written by onScroll; totalItems counts the header row too, and currentItems is one
     * past the last visible row.
     */
    private int totalItems;  //总共items
    private int currentItems; //currentItems

    /**
     * Changed in place by onRefresh and loadmore, each followed by notifyDataSetChanged.
     */
    private List<File> mData;
    private ProfileSpaceAdaper mAdapter;
    /**
     * Id of the logged-in user, while mId is the id of the profile being viewed.
     */
    private String userid;
    private boolean isFollowed; //是否已经关注

    /**
     * Set true only in checkStudioIsOpen; it gates paging in the scroll listener and the refresh
     * in onResume.
     */
    boolean accessible = false;   //工作室是否开放

    /**
     * True while a loadmore request is pending, so repeated idle scroll events do not start a
     * second page; loadComplete clears it on success and on failure.
     */
    private boolean isloading = false;

    @OnClick(R.id.tv_order_text)
    public void order(){
        // Sums the string counts of every loaded file; parseInt throws on a null or non-numeric
        // count. Example: counts "2", "0", "1" give 3, while an empty list gives 0 and shows the
        // empty-cart toast.
        int allcount = 0;
        for (File file : mData){
            allcount+=Integer.parseInt(file.getShoppingCount());
        }
        if (allcount == 0){
            Toast.makeText(this, getResources().getString(R.string.cart_is_empty),Toast.LENGTH_SHORT).show();
        }else{
            RequestParams params = new RequestParams();
            // userid is the viewed user's chat id and customerid is the logged-in user.
            params.add("userid", mUser.getChatid());
            params.add("customerid", userid);
            //todo  怎么判断是否创建了购物车
            HttpUtils.get("https://api.app-server.example/user/latestcard", params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Only status "ok" opens the chat; any other status does nothing, and a
                        // missing key is only printed.
                        if ("ok".equals(response.getString("status"))) {
                            Intent intent = new Intent(OtherProfileActivity.this,ChatActivity.class);
                            intent.putExtra("userId",mUser.getChatid());
                            JSONObject card = response.getJSONObject("card");
                            intent.putExtra("cardid",card.getString("cardid"));
                            intent.putExtra("groupId",card.getString("chatgroupid"));
                            intent.putExtra("user", Apptools.getUserWithId(mUser.getChatid()));
                            intent.putExtra("toorder",true);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 返回点击
     */
    @OnClick(R.id.ib_back)
    public void back() {
        // Returns RESULT_OK just as onBackPressed does.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);
        ButterKnife.inject(this);

        initHeader();
        setHeaderListener();
        initListView();  //初始化listview

        // Used only in setProfile, which runs after the detail response, so creating it after the
        // header is built is soon enough.
        mTransformation = new RoundedTransformation(8, 0);

        mId = this.getIntent().getStringExtra("userid");
        mUser = (User) this.getIntent().getSerializableExtra("user");
        // mUser must be non-null after this fallback, because the next check reads its chat id.
        if (mUser == null)
            mUser = User.FindOneByUserid(mId);

        userid = Apptools.getCurrentUserId(this);
        // Matches the viewer against either the viewed user's id or chat id.
        if(userid.equals(mId) || userid.equals(mUser.getChatid())){
            tvOrder.setVisibility(View.INVISIBLE);
        }
        // Called last, so the header views and list listeners already exist when responses arrive.
        setData();
    }
    //判断工作室是否开放，开放时才允许刷新
    private void checkStudioIsOpen(User user){
        // For an open studio, waits 500 ms, then shows the spinner by hand and calls onRefresh
        // directly, since setRefreshing(true) does not call the refresh listener itself.
        if(user.isStudioIsOpen()){
            accessible = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //显示刷新状态
                    swipeStudioLayout.setRefreshing(true);
                    onRefresh();
                }
            }, 500);

        }else{
            // Disables the pull gesture; accessible stays false, so there is no paging and no
            // refresh in onResume.
            swipeStudioLayout.setEnabled(false);
        }
    }
    //初始化listview
    private void initListView(){
        mData = new ArrayList<>();
        mAdapter = new ProfileSpaceAdaper(this, mData);
        // The header is added before setAdapter, so initHeader must run before initListView or
        // headerView is still null here.
        mLvSpace.addHeaderView(headerView);  //添加个人详情头部
        mLvSpace.setAdapter(mAdapter);
        mLvSpace.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when scrolling stops within 4 rows of the end. Example: 25 rows with
                // rows 18 to 20 visible gives currentItems 21 and a gap of 4, which triggers
                // loadmore.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && totalItems - currentItems <= 4
                        && !isloading && accessible) {
                    loadmore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called on every scroll step; it only records positions for onScrollStateChanged.
                totalItems = totalItemCount;
                currentItems = firstVisibleItem + visibleItemCount;
            }
        });
        //监听刷新状态
        swipeStudioLayout.setOnRefreshListener(this);
    }

    private void loadmore(){
        // With no items there is no time to page from, so the first page must come from onRefresh.
        if (mData.isEmpty()) {
            return;
        }
        isloading = true;
        RequestParams params = new RequestParams();
        params.put("pageSize", 20);
        params.put("userid", mId);
        params.put("cuid", Apptools.getCurrentUserId(this));
        // The cursor is the createtime of the last item, so the server returns entries older than
        // it.
        params.put("lastTime", mData.get(mData.size()-1).getCreatetime());   //最早的动态时间

        HttpUtils.get("https://api.app-server.example/studio/files", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(OtherProfileActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                loadComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Appends the parsed page; an empty array adds nothing and leaves the list as it
                // was.
                mData.addAll(JSON.parseArray(responseString, File.class));
                mAdapter.notifyDataSetChanged();
                loadComplete();
            }
        });
    }

    //加载数据完成后要做的事
    private void loadComplete(){
        // Also stops the spinner, because loadmore shares this cleanup for success and failure.
        swipeStudioLayout.setRefreshing(false);
        isloading = false;
    }

    private void initHeader() {
        // Inflated without a parent, because addHeaderView attaches it to the list later.
        headerView = View.inflate(this, R.layout.activity_other_profile_header, null);

        mAvatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        mNickName = (TextView) headerView.findViewById(R.id.tv_nickname);
        mIntroduction = (TextView) headerView.findViewById(R.id.tv_introduction);
        mBtnFollow = (Button) headerView.findViewById(R.id.ib_follow);
        mIvFlag = (ImageView) headerView.findViewById(R.id.iv_flag);
    }

    private void setHeaderListener(){
        mBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("sub", Apptools.getCurrentUserId(OtherProfileActivity.this));
                params.put("obj", mId);
                // isFollowed chooses between unfollow and follow; the flag and button text change
                // only when the request succeeds.
                if (isFollowed){
                    HttpUtils.post("https://api.app-server.example/user/unFollowUser", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            isFollowed = false;
                            mBtnFollow.setText(getResources().getString(R.string.follow));
                        }

                    });

                }else {
                    HttpUtils.post("https://api.app-server.example/user/followUser", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            isFollowed = true;
                            mBtnFollow.setText(getResources().getString(R.string.following));
                        }
                    });
                }

            }
        });
    }

    private void setData(){
        // mId goes straight into the query string instead of into params.
        HttpUtils.get("https://api.app-server.example/user/detail?userid=" + mId, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        User user = com.alibaba.fastjson.JSONObject.parseObject(responseString, User.class);
                        // Runs before setProfile, so the refresh delay starts as soon as the
                        // detail arrives.
                        checkStudioIsOpen(user);
                        setProfile(user);
                    }
                });
        //判断是否已经关注
        RequestParams params = new RequestParams();
        params.put("sub", Apptools.getCurrentUserId(this));
        params.put("obj", mId);
        HttpUtils.post("https://api.app-server.example/user/checkFollows", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Compares the exact strings "True" and "False"; any other value leaves
                    // isFollowed and the button text unchanged.
                    if ("False".equals(response.getString("follow"))){
                        isFollowed = false;
                        mBtnFollow.setText(getResources().getString(R.string.follow));
                    }else if ("True".equals(response.getString("follow"))){
                        isFollowed = true;
                        mBtnFollow.setText(getResources().getString(R.string.following));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setProfile(User user) {
        // A null avatar skips loading and keeps the layout's own image.
        if (user.getAvatar() != null) {
            Picasso.with(this).load("http://cdn.app-media.example/" + user.getAvatar()).transform(mTransformation).fit().placeholder(R.drawable.default_head).error(R.drawable.default_head).into(mAvatar);
        }
        mNickName.setText(user.getName());
        mIntroduction.setText(user.getIntro());
        if (user.getNation() != null) {
            // The flag is loaded at a fixed 120 by 80 size, without the rounded transform.
            Picasso.with(this).load("http://cdn.app-media.example/" + user.getNation().getFlag()).resize(120, 80).into(mIvFlag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to an open studio; the first load waits for the profile in
        // checkStudioIsOpen, and a closed studio loads nothing.
        if (accessible) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // First page with no lastTime, so the server returns the newest 20 files.
        RequestParams params = new RequestParams();
        params.put("pageSize", 20);
        params.put("userid", mId);
        params.put("cuid", Apptools.getCurrentUserId(this));
        HttpUtils.get("https://api.app-server.example/studio/files", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(OtherProfileActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                swipeStudioLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Clears before adding, so a refresh replaces the old pages instead of stacking on
                // them; it leaves isloading alone.
                mData.clear();
                mData.addAll(JSON.parseArray(responseString, File.class));
                mAdapter.notifyDataSetChanged();
                swipeStudioLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Sets the result before super.onBackPressed finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter release its player once the activity is destroyed.
        mAdapter.releasePlayer();
    }

}
