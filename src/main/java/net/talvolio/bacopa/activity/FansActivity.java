/*
 * Shows the current user's fans and marks those the user also follows. onCreate binds the views
 * and calls initData, which fetches the fans. Only when that succeeds does filterData fetch the
 * follow list, set the followed flag on each matching fan, and then attach the adapter and the
 * item-click handler. The two requests are chained so that mData is already filled when the
 * follows response is compared against it. Tapping a fan opens OtherProfileActivity, and both the
 * back button and system back return RESULT_OK.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.FanFollowAdapter;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

/**
 * 我的粉丝
 */
public class FansActivity extends Activity {
    @InjectView(R.id.lv_fans)
    ListView mListView;

    /**
     * Fans parsed from the first response; the adapter shows this list and item clicks index into
     * it.
     */
    private List<User> mData;

    /**
     * Users the current user follows, used only to set the followed flag on matching fans.
     */
    private List<User> mFollows;

    private FanFollowAdapter mAdapter;

    private String mId;

    @OnClick(R.id.ib_back)
    public void back(){
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        ButterKnife.inject(this);
        initData();
    }

    /**
     * 初始化数据，
     */
    private void initData() {
        // Kept in a field so the second request in filterData asks about the same user.
        mId = Apptools.getCurrentUserId(this);
        //获取粉丝数据
        HttpUtils.get("https://api.server.example/user/fans?userid=" + mId, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FansActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mData = JSONArray.parseArray(responseString, User.class);
                // Called from the callback because the request is asynchronous; mData holds data
                // only once this runs.
                filterData();
            }
        });

    }

    /**
     * 过滤数据，把已关注(互相关注)的字段修改
     */
    private void filterData() {
        //获取关注数据
        HttpUtils.get("https://api.server.example/user/follows?userid=" + mId, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FansActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mFollows = JSONArray.parseArray(responseString, User.class);

                // Nested comparison by userid: 3 follows and 50 fans make 150 equality checks, and
                // any fan matching a follow gets followed set to true, while unmatched fans are
                // left as parsed.
                for (User follow : mFollows){
                    for (User fan : mData){
                        if (follow.getUserid().equals(fan.getUserid())){
                            fan.setFollowed(true);
                        }
                    }
                }

                //设置适配器
                mAdapter = new FanFollowAdapter(FansActivity.this,mData);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.i("***", "" + position);
                        // position indexes mData directly because the adapter was built on this
                        // same list.
                        User user = mData.get(position);
                        Intent intent = new Intent(FansActivity.this, OtherProfileActivity.class);
                        // The id is sent both on its own and inside the User extra.
                        intent.putExtra("userid", user.getUserid());
                        intent.putExtra("user", user);
                        startActivity(intent);

                    }
                });
            }
        });


    }


    @Override
    public void onBackPressed() {
        // Gives the same result as the back button, so the caller sees RESULT_OK either way.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

}
