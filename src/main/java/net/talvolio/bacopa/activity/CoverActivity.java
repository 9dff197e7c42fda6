/*
 * Shows one image full-screen with pinch zoom and lets the user save it to external storage.
 * onCreate reads the image's relative url from the intent and loads it into the view with Picasso.
 * On success it hides the progress bar and refreshes the zoom attacher. save downloads the same
 * url again into a file on external storage, then asks the media scanner to index that file.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.easemob.chatuidemo.widget.photoview.PhotoViewAttacher;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class CoverActivity extends Activity {

    @OnClick(R.id.btn_save_image)
    public void save() {
        // Saving needs mounted external storage; otherwise the user only gets a toast.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(CoverActivity.this, getResources().getString(R.string.no_storage_devices), Toast.LENGTH_SHORT).show();
        } else {
            File sdcard = Environment.getExternalStorageDirectory();
            File dir = new File(sdcard, "/UhooImages");
            if (!dir.exists()) dir.mkdirs();
            try {
                // Slashes become dashes so the whole url maps to one file name, e.g. "a/b.jpg"
                // becomes "a-b.jpg". The same url therefore always maps to the same file.
                final File image = new File(dir, url.replace("/", "-"));
                // created is false when the file already existed from an earlier save, and the
                // failure handler checks it.
                final boolean created = image.createNewFile();
                HttpUtils.get("http://images.server.example/" + url, null, new BinaryHttpResponseHandler() {
                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final byte[] binaryData) {
                        try {
                            // FileOutputStream truncates, so a repeat save overwrites the earlier
                            // copy. close sits in finally so the stream is released even if write
                            // throws.
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(image));
                            try {
                                bufferedOutputStream.write(binaryData, 0, binaryData.length);
                            } finally {
                                bufferedOutputStream.close();
                            }
                            // Tells the media scanner about the new file so gallery apps can list
                            // it.
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri uri = Uri.fromFile(image);
                            intent.setData(uri);
                            sendBroadcast(intent);
                            Toast.makeText(CoverActivity.this, getResources().getString(R.string.save_to) + "/sdcard/UhooImages", Toast.LENGTH_SHORT).show();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final byte[] binaryData, final Throwable error) {
                        // Only the empty file this save created goes; an earlier saved copy stays.
                        if (created) image.delete();
                        Toast.makeText(CoverActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @InjectView(R.id.iv_cover)
    ImageView mIvCover;
    @InjectView(R.id.progress)
    ProgressBar mProgress;

    private String url;

    private PhotoViewAttacher mAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        ButterKnife.inject(this);
        url = getIntent().getStringExtra("url");
        // The attacher is created before the image arrives, so update() in the load callback is
        // what makes it work with the loaded drawable.
        mAttacher = new PhotoViewAttacher(mIvCover);
        Picasso.with(this).load("http://images.server.example/" + url).into(mIvCover, new Callback() {
            @Override
            public void onSuccess() {
                mProgress.setVisibility(View.GONE);
                mIvCover.setVisibility(View.VISIBLE);
                mAttacher.update();
            }

            @Override
            public void onError() {
            }
        });
    }
}
