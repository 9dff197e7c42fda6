/*
 * Shows a user's studio files, with pull-to-refresh and append-on-scroll paging. The "userid"
 * extra picks whose files are shown; when it is not the current user, the title changes and the
 * upload button is hidden. onRefresh fetches 20 files and replaces mData. The scroll listener
 * fetches 20 more, keyed by the last item's createtime, and appends them. A successful publish
 * from PublishActivity triggers onRefresh. mData is shared by both requests and the adapter.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.StudioAdapter;
import net.talvolio.bacopa.bean.File;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class StudioActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.ib_upload)
    ImageButton mIbUpload;
    @InjectView(R.id.tv_title)
    TextView mTvTitle;
    @InjectView(R.id.rv_studio)
    RecyclerView rvStudio;
    @InjectView(R.id.swipe_studio_layout)
    SwipeRefreshLayout swipeStudioLayout;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private List<File> mData;
    /**
     * Stops the scroll listener from starting a second append while one is in flight; loadComplete
     * clears it on both success and failure.
     */
    private boolean isloading = false;
    private String mUserId;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.ib_upload)
    public void upload() {
        // onActivityResult matches request code 123.
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra("actionFrom", PublishActivity.STUDIO);
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);
        ButterKnife.inject(this);
        initData();
        initView();

        // The first load runs 500 ms after onCreate, with the spinner set by hand, because
        // setRefreshing(true) on its own does not call onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeStudioLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);

    }

    private void initData() {
        // This extra is required: equals is called on it right away, so a missing extra throws.
        mUserId = getIntent().getStringExtra("userid");
        if (!mUserId.equals(Apptools.getCurrentUserId(this))) {
            mTvTitle.setText(getResources().getString(R.string.hisher_space));
        }
        mData = new ArrayList<>();
    }

    private void initView() {
        // Uses the same comparison as initData, this time to hide upload for other users.
        if (!mUserId.equals(Apptools.getCurrentUserId(this)))
            mIbUpload.setVisibility(View.GONE);

        mLayoutManager = new LinearLayoutManager(this);
        rvStudio.setLayoutManager(mLayoutManager);
        mAdapter = new StudioAdapter(this, mData);
        rvStudio.setAdapter(mAdapter);
        swipeStudioLayout.setOnRefreshListener(this);
        // load files older than the last shown one when scrolling near the end
        rvStudio.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager)(mLayoutManager)).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Example: with 20 items at positions 0 to 19, a downward scroll that shows
                // position 16 or later loads more.
                if (!isloading && lastVisibleItem >= (totalItemCount - 4) && dy > 0) {
                    isloading = true;
                    RequestParams params = new RequestParams();
                    params.put("pageSize", 20);
                    params.put("userid", mUserId);
                    // The last shown file's createtime is sent as lastTime, so the next page is
                    // found from that point rather than from a page number.
                    params.put("lastTime", mData.get(mData.size() - 1).getCreatetime());
                    HttpUtils.get("https://server.example/studio/files", params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(StudioActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                            loadComplete();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // Appends whatever the reply parses to. An empty array adds nothing,
                            // and loadComplete still clears the flag.
                            mData.addAll(JSON.parseArray(responseString, File.class));
                            mAdapter.notifyDataSetChanged();
                            loadComplete();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            // Reloads the list so the new upload shows. Only RESULT_OK from request 123 triggers
            // this.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 20);
        params.put("userid", mUserId);
        HttpUtils.get("https://server.example/studio/files", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(StudioActivity.this, getResources().getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                swipeStudioLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The list is cleared only on success, so a failed refresh keeps the current list.
                mData.clear();
                mData.addAll(JSON.parseArray(responseString, File.class));
                mAdapter.notifyDataSetChanged();
                swipeStudioLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shared ending for both outcomes of an append request.
     */
    private void loadComplete() {
        swipeStudioLayout.setRefreshing(false);
        isloading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((StudioAdapter) mAdapter).releasePlayer();
    }
}
