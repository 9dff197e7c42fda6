/*
 * Lists hot and recent search words for the current user and opens SearchActivity with the chosen
 * word in its "word" extra. initDatas fetches both lists from the server, then initHotwords turns
 * each hot word into a button and initRecentwords puts the recent words into the list view. A
 * typed word, a hot word button and a recent row all end in showSearchView. Clearing recent words
 * posts to the server and then fetches again. The click handlers read hotWords and recentWords
 * from the fields, so a click uses the lists from the latest fetch.
 */
package net.talvolio.bacopa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.RecentWordsAdapter;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWordsActivity extends AppCompatActivity {

    private List<String> hotWords = new ArrayList<String>();
    private List<String> recentWords = new ArrayList<String>();
    private RecentWordsAdapter mAdapter;
    private String mId;
    MyViewGroup myViewGroup;
    ListView mListView;
    EditText etSearch;
    Button searchButton;
    Button clearRecentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_words);
        myViewGroup = (MyViewGroup) findViewById(R.id.mvgp_search_words_button_group);
        mListView = (ListView) findViewById(R.id.lv_recent_search_words);
        etSearch = (EditText) findViewById(R.id.et_word_search);
        searchButton = (Button) findViewById(R.id.btn_search_word);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a box that holds only spaces starts no search.
                String content = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    showSearchView(content);
                }
            }
        });
        clearRecentButton = (Button) findViewById(R.id.btn_clear_recent);
        clearRecentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                params.put("userid", mId);
                HttpUtils.post("https://server.example/user/clearsearchwords", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // Runs on success only. A failed clear gives no feedback and leaves the
                        // list as it is shown.
                        Toast.makeText(SearchWordsActivity.this, "ok", Toast.LENGTH_SHORT).show();
                        // Fetches again, so the recent list shows what the server now holds.
                        initDatas();
                    }
                });
            }
        });
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example back from SearchActivity: it clears the
        // box and fetches both lists again. On first start it runs right after the fetch in
        // onCreate.
        etSearch.setText("");
        initDatas();
    }

    private void initDatas() {
        // The user id is read again on each fetch and kept for the clear request.
        mId = Apptools.getCurrentUserId(this);
        HttpUtils.get("https://server.example/user/searchwords?userid=" + mId, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // New lists are built instead of clearing the old ones, so an adapter holding
                    // the previous list keeps it until initRecentwords replaces that adapter.
                    hotWords = new ArrayList<String>();
                    JSONArray hotWordsjsonArray = obj.getJSONArray("hot");
                    if (hotWordsjsonArray != null) {
                        int len = hotWordsjsonArray.length();
                        for (int ii = 0; ii < len; ii++)
                            hotWords.add(hotWordsjsonArray.get(ii).toString());
                    }

                    recentWords = new ArrayList<String>();
                    JSONArray recenttWordsjsonArray = obj.getJSONArray("recent");
                    if (recenttWordsjsonArray != null) {
                        int len = recenttWordsjsonArray.length();
                        for (int ii = 0; ii < len; ii++)
                            recentWords.add(recenttWordsjsonArray.get(ii).toString());
                    }
                } catch (JSONException e) {
                    // On a parse error the lists keep whatever was added before the throw; for
                    // example, hotWords can be full while recentWords is empty if "recent" is bad.
                    // Both views are still rebuilt from them afterwards.
                    e.printStackTrace();
                }
                initHotwords();
                initRecentwords();
            }
        });

    }

    private void initRecentwords() {
        mAdapter = new RecentWordsAdapter(this, recentWords);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i maps to recentWords index i because the adapter was built from
                // this same list.
                String word = recentWords.get(i);
                showSearchView(word);
            }
        });
    }

    private void initHotwords() {
        Iterator it = hotWords.iterator();
        // The old buttons are removed first, so repeated fetches do not stack duplicate buttons.
        myViewGroup.removeAllViews();
        while (it.hasNext()) {
            String word = (String) it.next();
            Button button = new Button(this);
            // the tag holds the word's index in hotWords
            button.setTag(hotWords.indexOf(word));
            // setHeight takes pixels, so this is 30 px on every screen density.
            button.setHeight(30);
            button.setText(word);
            myViewGroup.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button btn = (Button) view;
                    if (btn != null && btn.getTag() != null) {
                        // The tag is turned back into an index through toString and parseInt, and
                        // that index is read against hotWords at click time.
                        int index = Integer.parseInt(btn.getTag().toString());
                        String word = hotWords.get(index);
                        showSearchView(word);
                    }
                }
            });
        }
    }

    /**
     * SearchActivity.onCreate reads this extra and starts the search at once.
     */
    private void showSearchView(String word) {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        intent.putExtra("word", word);
        startActivity(intent);
    }
}
