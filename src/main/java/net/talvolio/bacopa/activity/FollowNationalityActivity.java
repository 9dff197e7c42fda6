/*
 * Lets the user pick nations to follow from a multi-choice list and posts the selection. onCreate
 * hides the search bar and seeds mRecords from the "follownations" intent extra, then downloads
 * the nation list. When the list arrives, names are shown in Chinese or English by device language
 * and the nations already followed are checked. Item clicks toggle nation ids in mRecords, and
 * publish joins them with commas, posts them, and finishes with RESULT_OK when the reply's status
 * is "ok".
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Nation;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowNationalityActivity extends Activity {
    @InjectView(R.id.listview)
    ListView listview;

    @InjectView(R.id.search_bar)
    RelativeLayout search_bar;

    /**
     * Parsed nations, kept in the same order as mData, so one row position indexes both.
     */
    private List<Nation> mNations;

    /**
     * Selected nation ids; the ListView keeps its own check marks, and this list is what gets
     * sent.
     */
    private ArrayList<String> mRecords;

    private ArrayAdapter<String> mAdapter;

    private ArrayList<String> mData;

    private String mDefaultLanguage;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.ib_publish)
    public void publish() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mRecords.size() > 0) {
            // Joins the ids without a trailing comma: ["3","7","12"] becomes "3,7,12", and an
            // empty list sends an empty string.
            for (Iterator<String> iterator = mRecords.iterator(); iterator.hasNext(); ) {
                stringBuilder.append(iterator.next());
                if (iterator.hasNext()) {
                    stringBuilder.append(",");
                }
            }
        }
        RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(this));
        params.put("nations", stringBuilder.toString());
        HttpUtils.post("https://api.server.example/user/followNations", params, new JsonHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if ("ok".equals(response.getString("status"))) {
                        Toast.makeText(FollowNationalityActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                        FollowNationalityActivity.this.setResult(RESULT_OK);
                        FollowNationalityActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @OnItemClick(R.id.listview)
    void itemClick(int position) {
        String nationid = mNations.get(position).getNationid();
        // A second click on the same row removes its id, so the list follows the row's toggled
        // check mark.
        if (mRecords.contains(nationid)) {
            // The argument is a String, so remove(Object) removes the id by value, not by index.
            mRecords.remove(nationid);
        } else {
            mRecords.add(nationid);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nationality);
        ButterKnife.inject(this);
        search_bar.setVisibility(View.GONE);
        initRecords();
        // initRecords runs first because the download callback reads mRecords to restore the
        // checks.
        initData();
    }

    /**
     * 初始化记录数据
     */
    private void initRecords() {
        mRecords = new ArrayList<>();
        String follownations = getIntent().getStringExtra("follownations");
        if (follownations != null) {
            // A value like "3,7" gives two ids; any duplicates are kept as given.
            for (String nationid : follownations.split(",")) {
                mRecords.add(nationid);
            }
        }
    }

    private void initData() {
        // Only the language code is compared, so every Chinese locale, whatever its region, gets
        // the Chinese names.
        mDefaultLanguage = getResources().getConfiguration().locale.getLanguage();
        HttpUtils.get("http://7vzud8.com2.z0.glb.qiniucdn.com/nations/nation.json", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FollowNationalityActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                mNations = JSONArray.parseArray(responseString, Nation.class);
                mData = new ArrayList<>();
                //根据当前手机语言设置显示的国家名字
                if ("zh".equals(mDefaultLanguage)) {
                    for (Nation nation : mNations) {
                        mData.add(nation.getCnName());
                    }
                } else {
                    for (Nation nation : mNations) {
                        mData.add(nation.getEnName());
                    }
                }
                // The multiple-choice row layout draws a check box on each row.
                mAdapter = new ArrayAdapter<>(FollowNationalityActivity.this, android.R.layout.simple_list_item_multiple_choice, mData);
                listview.setAdapter(mAdapter);
                listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                //设置之前国籍为选中状态
                if (mRecords.size() > 0) {
                    for (String nationid : mRecords) {
                        for (Nation nation : mNations) {
                            // For each saved id, finds the matching nation and checks the row
                            // showing its name in the current language; indexOf returns the first
                            // row with that name.
                            if (nationid.equals(nation.getNationid()) && "zh".equals(mDefaultLanguage)) {
                                listview.setItemChecked(mData.indexOf(nation.getCnName()), true);
                            } else if (nationid.equals(nation.getNationid())) {
                                listview.setItemChecked(mData.indexOf(nation.getEnName()), true);
                            }
                        }
                    }
                }
            }
        });


    }


}
