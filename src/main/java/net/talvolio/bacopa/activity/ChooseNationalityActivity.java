/*
 * Lets the user pick a nationality from a list the server provides. initData downloads the nation
 * list as JSON and fills a filterable ArrayAdapter with Chinese names when the device language is
 * "zh" and English names otherwise. Typing in the search box filters the list. Tapping a row maps
 * the shown name back to its nation id and posts it with the user id, then sets RESULT_OK and
 * closes when the server answers "ok".
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Nation;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseNationalityActivity extends Activity {

    @InjectView(R.id.listview)
    ListView listview;
    @InjectView(R.id.query)
    EditText EtQuery;
    @InjectView(R.id.search_clear)
    ImageButton IbSearchClear;
    @InjectView(R.id.ib_publish)
    ImageButton ibPublish;
    /**
     * Parsed nation objects, kept so itemClick can find an id from a displayed name; null until
     * the download succeeds.
     */
    private List<Nation> mNations;
    /**
     * Language code of the current locale, read once in initData to choose between Chinese and
     * English names.
     */
    private String mDefaultLanguage;
    private ArrayList<String> mData;
    private ArrayAdapter<String> mAdapter;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnItemClick(R.id.listview)
    void itemClick(int position) {
        // getItemAtPosition reads through the adapter, so while a filter is active the position
        // refers to the filtered rows and yields the name actually shown.
        String result = listview.getItemAtPosition(position).toString();
        String nationid = null;
        // Either name form matches. The loop does not stop early, so if several nations share a
        // name the last one wins, and with no match nationid stays null.
        for (Nation nation : mNations) {
            if (result.equals(nation.getEnName()) || result.equals(nation.getCnName())) {
                nationid = nation.getNationid();
            }
        }
        RequestParams params = new RequestParams();
        params.put("nationid", nationid);
        params.put("userid", Apptools.getCurrentUserId(this));
        HttpUtils.post("https://api.service.example/user/nation", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only an "ok" status reports success and finishes with RESULT_OK; any other
                    // reply leaves the screen open without a message.
                    if ("ok".equals(response.getString("status"))) {
                        Toast.makeText(ChooseNationalityActivity.this, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnTextChanged(R.id.query)
    public void textChange(CharSequence s) {
        listview.setFilterText(s.toString());
        // An empty query removes the filter and hides the clear button; any text shows the button.
        if (s.toString().length() == 0) {
            listview.clearTextFilter();
            IbSearchClear.setVisibility(View.INVISIBLE);
        } else {
            IbSearchClear.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.search_clear)
    public void clear() {
        // setText(null) also triggers textChange with empty text, which hides the clear button.
        EtQuery.setText(null);
        listview.clearTextFilter();
    }

    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        setContentView(R.layout.activity_nationality);
        ButterKnife.inject(this);
        // The publish button is not used on this screen, so it is hidden right after binding.
        ibPublish.setVisibility(View.INVISIBLE);
        initData();
    }

    private void initData() {
        mDefaultLanguage = this.getResources().getConfiguration().locale.getLanguage();

        HttpUtils.get("http://7vzud8.com2.z0.glb.qiniucdn.com/nations/nation.json", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ChooseNationalityActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mNations = JSONArray.parseArray(responseString, Nation.class);
                mData = new ArrayList<>();
                if ("zh".equals(mDefaultLanguage)) {
                    for (Nation nation : mNations) {
                        mData.add(nation.getCnName());
                    }
                } else {
                    for (Nation nation : mNations) {
                        mData.add(nation.getEnName());
                    }
                }
                // The adapter is created only after the download succeeds, so until then the list
                // has no rows to click.
                mAdapter = new ArrayAdapter<>(ChooseNationalityActivity.this, android.R.layout.simple_list_item_1, mData);
                listview.setAdapter(mAdapter);
                listview.setTextFilterEnabled(true);
            }
        });

    }


}
