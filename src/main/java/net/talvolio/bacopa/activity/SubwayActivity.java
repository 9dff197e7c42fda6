/*
 * Shows a zoomable subway map for the city chosen by the intent's "position" extra. The position
 * indexes the subway string array for the title and selects one of three bundled asset images. A
 * PhotoViewAttacher on the image view provides pinch zoom, and Picasso's success callback
 * refreshes it once the image has loaded.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.easemob.chatuidemo.widget.photoview.PhotoViewAttacher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import net.talvolio.bacopa.R;

public class SubwayActivity extends Activity {
    @InjectView(R.id.tv_headertitle)
    TextView mTvTitle;
    @InjectView(R.id.iv_subway)
    ImageView ivSubway;
    private PhotoViewAttacher mAttacher;
    private String[] mCitys;
    private int position;
    private String uri;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway);
        ButterKnife.inject(this);

        mCitys = getResources().getStringArray(R.array.subway);

        // Defaults to 0 when the extra is absent; the value must be a valid index into the subway
        // array, and only 0, 1 and 2 have a map.
        position = getIntent().getIntExtra("position", 0);

        mTvTitle.setText(mCitys[position]);

        switch (position) {
            case 0:
                uri="file:///android_asset/beijing.jpg";
                break;
            case 1:
                uri="file:///android_asset/shanghai.jpg";
                break;
            case 2:
                uri="file:///android_asset/guangzhou.jpg";
                break;
        }

        // Attached before the load starts, which may answer at once from Picasso's cache. update()
        // recomputes the zoom matrix once the drawable is in, and the maximum zoom is 5x.
        mAttacher = new PhotoViewAttacher(ivSubway);
        mAttacher.setMaxScale(5.0f);

        Picasso.with(this).load(uri).into(ivSubway, new Callback() {
            @Override
            public void onSuccess() {
                mAttacher.update();
            }

            @Override
            public void onError() {
            }
        });
    }

}
