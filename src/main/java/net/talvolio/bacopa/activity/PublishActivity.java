/*
 * Lets the user compose a post with text, an optional title, an optional picture and an optional
 * voice clip, then publishes it. Pressing publish first fetches an upload token; upload() then
 * chains storage uploads of the audio and/or picture before posting the text fields to the
 * endpoint chosen from the "actionFrom" intent extra. Each step starts inside the previous step's
 * asynchronous callback. uploadPictureFile and uploadAudioFile are the shared state: capture, pick
 * or recording sets them, the delete dialogs clear them, and every upload step reads them to
 * decide what to send. The publish button is disabled at the start and re-enabled on the
 * validation-failure and upload-failure paths.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.easemob.chatuidemo.BacopaApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.constant.Config;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.FileUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.ImageUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity {
    /**
     * Values of the "actionFrom" extra; MAIN is used when the extra is absent.
     */
    public static final int MAIN = 1;
    public static final int STUDIO = 2;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int PICK_IMAGE = 101;
    private static final int TAKE_PICTURE = 100;
    @InjectView(R.id.et_content)
    EditText EtContent;
    @InjectView(R.id.et_title)
    EditText EtTitle;
    @InjectView(R.id.tv_bar_title)
    TextView TvBarTitle;
    @InjectView(R.id.iv_add_picture)
    ImageView IvAddPicture;
    @InjectView(R.id.cb_sync_studio)
    CheckBox CbSyncStudio;
    @InjectView(R.id.iv_add_audio)
    ImageView IvAddAudio;
    @InjectView(R.id.tv_audio)
    TextView TvAudio;
    @InjectView(R.id.ib_publish)
    ImageButton IbPublish;
    @InjectView(R.id.layout_add_audio)
    LinearLayout LayoutAddAudio;
    /**
     * Chooses the post endpoint, which fields are visible, and whether location or title goes into
     * the request.
     */
    private int actionFrom;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    /**
     * Wall-clock millis when recording began, used for the clip length and the one-second minimum.
     */
    private long lastTouchtime;
    /**
     * True only between a successful recorder start and the following release, so ACTION_UP stops
     * the recorder only if it is running.
     */
    private boolean isRecording;
    /**
     * Compressed image prepared for upload; null means the post has no picture.
     */
    private File uploadPictureFile;
    /**
     * Recorded clip; non-null means a clip exists, which switches the audio area from recording to
     * play/delete.
     */
    private File uploadAudioFile;
    public String uploadUrl;
    private AlertDialog choiceDialog;
    /**
     * File the camera app writes the full-size photo into before it is decoded.
     */
    private File tempFile;
    private AlertDialog deletePictureDialog;
    private AlertDialog deleteAudioDialog;
    private UploadManager uploadManager;
    /**
     * Static, so it is shared by all instances; publish's response sets it before any storage
     * upload uses it.
     */
    private static String token;
    /**
     * Clip length in whole seconds, sent as "voicelen".
     */
    private int duration;
    /**
     * Created once and reused for every step's message.
     */
    private ProgressDialog progressDialog;
    /**
     * Optional id from the "relatedcardid" extra, sent as related_cardid when present.
     */
    private String relatedCardid;

    /**
     * Starts playback only when a clip exists and nothing is playing. The completion listener
     * resets the player after each playback, returning it to the idle state that setDataSource
     * needs. The catch block does the same if prepare fails, so the next tap can try again.
     */
    @OnClick(R.id.layout_add_audio)
    public void play() {
        if (uploadAudioFile != null && mediaPlayer.isPlaying() == false) {
            try {
                mediaPlayer.setDataSource(uploadAudioFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.reset();
            }
        }
    }

    /**
     * Returns true whether or not a clip exists, so the long press is always treated as consumed.
     */
    @OnLongClick(R.id.layout_add_audio)
    public boolean delete_audio() {
        if (uploadAudioFile != null) {
            showDeleteAudioDialog();
        }
        return true;
    }

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.layout_add_picture)
    public void add() {
        showChoiceDialog();
    }

    /**
     * Disables the button first so repeated taps cannot start parallel publishes while the token
     * request, keyed by the current user id, is in flight. Success stores "uptoken" and starts the
     * upload chain; a response without that key is only logged.
     */
    @OnClick(R.id.ib_publish)
    public void publish() {
        IbPublish.setEnabled(false);
        HttpUtils.get("https://app-server.example/user/qntoken?userid=" + Apptools.getCurrentUserId(this)
                , null, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    token = response.getString("uptoken");
                    upload();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showToast(getResources().getString(R.string.network_error));
                IbPublish.setEnabled(true);
            }
        });


    }

    /**
     * Offers deletion only when a picture is attached; returns true so the long press is consumed.
     */
    @OnLongClick(R.id.layout_add_picture)
    public boolean delete() {
        if (uploadPictureFile != null) {
            showDeletePictureDialog();
        }
        return true;
    }

    /**
     * Implements press-and-hold recording. ACTION_DOWN with no clip starts the recorder; with a
     * clip it returns false so the view's click and long-click handling (play, delete_audio) take
     * over. ACTION_UP stops the recorder and measures the clip: pressing at 10,000 ms and
     * releasing at 12,700 ms gives duration 2700 / 1000 = 2; releasing at 10,600 ms is under 1000
     * ms, so the clip is dropped with a toast. Returning true for recording events keeps the
     * release from also triggering play.
     */
    @OnTouch(R.id.layout_add_audio)
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (uploadAudioFile == null) {
                    try {
                        TvAudio.setText(getResources().getString(R.string.recording));
                        lastTouchtime = System.currentTimeMillis();
                        // Assigning the file here is what marks that a clip exists for the rest of
                        // the activity.
                        uploadAudioFile = FileUtils.generateAudioTempFile();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // MediaRecorder needs source, then output format, then output file and
                        // encoder before prepare; calling them in another order throws
                        // IllegalStateException.
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                        mediaRecorder.setOutputFile(uploadAudioFile.getAbsolutePath());//设置输出文件
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        isRecording = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    // Without an active recording, a release returns false so the view's own
                    // handling completes the tap and play runs on an existing clip.
                    if (isRecording && uploadAudioFile != null) {
                        mediaRecorder.stop();
                        // reset returns the recorder to its initial state, so the next ACTION_DOWN
                        // can configure it again.
                        mediaRecorder.reset();
                        isRecording = false;
                        // Integer division truncates, so 1.9 s is stored as 1.
                        duration = (int) ((System.currentTimeMillis() - lastTouchtime) / 1000);
                        TvAudio.setText(getResources().getString(R.string.play_or_delete));
                        if (System.currentTimeMillis() - lastTouchtime < 1000) {
                            Toast.makeText(this, getResources().getString(R.string.duration_too_short), Toast.LENGTH_SHORT).show();
                            TvAudio.setText(getResources().getString(R.string.press_to_record));
                            uploadAudioFile = null;
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Log.i("***", "recording exception");
                    // stop() fails when the recorder got no data (a very brief tap): the clip is
                    // dropped and the area records anew.
                    mediaRecorder.reset();
                    isRecording = false;
                    TvAudio.setText(getResources().getString(R.string.press_to_record));
                    uploadAudioFile = null;
                }
                break;
        }

        return true;
    }

    /**
     * inject must come before initView, which touches injected views. The player and recorder are
     * created here, before any touch or click can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        ButterKnife.inject(this);
        initView();
        initMediaPlayer();
        initMediarecoder();
        uploadManager = HttpUtils.newUploadManager();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.reset();
            }
        });
    }

    private void initMediarecoder() {
        mediaRecorder = new MediaRecorder();
    }

    /**
     * MAIN keeps the default layout and card endpoint. STUDIO shows the title field (which
     * isContentCorrect then requires), hides the sync checkbox and changes the bar title. Any
     * other value leaves uploadUrl unset.
     */
    private void initView() {
        actionFrom = getIntent().getIntExtra("actionFrom", MAIN);
        relatedCardid = getIntent().getStringExtra("relatedcardid");
        if (actionFrom == MAIN) {
            uploadUrl = "https://app-server.example/card/add";
        } else if (actionFrom == STUDIO) {
            EtTitle.setVisibility(View.VISIBLE);
            uploadUrl = "https://app-server.example/studio/add";
            CbSyncStudio.setVisibility(View.GONE);
            TvBarTitle.setText(getResources().getString(R.string.studio_content));
        }
    }


    /**
     * Picks one of four paths by which files exist. With both files, the audio is uploaded, then
     * the picture, then the content. With one file, that file is uploaded and then the content.
     * With none, only the content is posted. Each path validates the text before any network work.
     */
    private void upload() {
        if (uploadPictureFile != null && uploadAudioFile != null) {
            uploadAll();
        } else if (uploadPictureFile != null) {
            try {
                uploadWithPictureFile();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (uploadAudioFile != null) {
            uploadWithAudioFile();
        } else {
            try {
                uploadContent();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the storage key "voice/" plus the file name, the same key uploadContent later sends as
     * "voice". On HTTP 200 it continues to the picture upload, which validates again before
     * sending.
     */
    private void uploadAll() {
        if (isContentCorrect() == false) {
            IbPublish.setEnabled(true);
        } else {
            showProgressDialog(getResources().getString(R.string.upload_audio));
            uploadManager.put(uploadAudioFile, "voice/" + uploadAudioFile.getName(), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                    dismissProgressDialog();
                    try {
                        if (200 == responseInfo.statusCode) {
                            uploadWithPictureFile();
                        } else {
                            showToast(getResources().getString(R.string.upload_failed));
                            IbPublish.setEnabled(true);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }, null);
        }
    }

    /**
     * Same as the audio step of uploadAll, except a 200 goes straight to posting the content.
     */
    private void uploadWithAudioFile() {
        if (isContentCorrect()) {
            showProgressDialog(getResources().getString(R.string.upload_audio));
            uploadManager.put(uploadAudioFile, "voice/" + uploadAudioFile.getName(), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                    dismissProgressDialog();
                    try {
                        if (200 == responseInfo.statusCode) {
                            uploadContent();
                        } else {
                            showToast(getResources().getString(R.string.upload_failed));
                            IbPublish.setEnabled(true);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }, null);
        } else {
            IbPublish.setEnabled(true);
        }
    }

    /**
     * Sends storage keys rather than file contents: "img/" or "voice/" plus the file name,
     * matching the keys used in the put calls. Location is added only for MAIN posts, and only
     * when the application's longitude is non-zero, as latitude then longitude separated by a
     * space, e.g. "31.2 121.4".
     */
    private void uploadContent() throws FileNotFoundException {
        if (isContentCorrect() == false) {
            IbPublish.setEnabled(true);
        } else {
            final RequestParams params = new RequestParams();
            params.put("content", EtContent.getText().toString());
            params.put("userid", Apptools.getCurrentUserId(this));
            if (actionFrom == MAIN) {
                if (BacopaApplication.getInstance().mLongitude != 0) {
                    params.put("location", BacopaApplication.getInstance().mLatitude + " " + BacopaApplication.getInstance().mLongitude);
                }
            } else if (actionFrom == STUDIO) {
                params.put("title", EtTitle.getText().toString());
            }
            if (uploadPictureFile != null) {
                params.put("picture", "img/" + uploadPictureFile.getName());
            }
            if (uploadAudioFile != null) {
                params.put("voice", "voice/" + uploadAudioFile.getName());
                params.put("voicelen", duration);
            }
            if (relatedCardid != null) {
                params.put("related_cardid", relatedCardid);
            }
            HttpUtils.post(uploadUrl, params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    showToast(getResources().getString(R.string.upload_failed));
                    IbPublish.setEnabled(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if ("ok".equals(response.getString("status")) && CbSyncStudio.isChecked()) {
                            // also post the same content to the studio
                            syncToStudio(params);
                        } else if ("ok".equals(response.getString("status"))) {
                            showToast(getResources().getString(R.string.upload_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        // Re-enabled after both branches. When the status is not "ok", the
                        // activity stays open without a message.
                        IbPublish.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Shows the dialog only if no earlier step ever created one, since progressDialog
                // is never set back to null.
                @Override
                public void onStart() {
                    super.onStart();
                    if (progressDialog == null) {
                        showProgressDialog(getResources().getString(R.string.upload_content));
                    }
                }

                // Runs after success or failure, so the dialog is dismissed either way.
                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Posts the same params to the studio endpoint. Only an "ok" status closes the activity with
     * RESULT_OK; a failure only runs the superclass handler.
     */
    private void syncToStudio(RequestParams params) {
        HttpUtils.post("https://app-server.example/studio/add", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if ("ok".equals(response.getString("status"))) {
                        showToast(getResources().getString(R.string.upload_success));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * The title is required only while it is visible (STUDIO). The content needs at least five
     * characters: "abcd" fails and "abcde" passes. Only the first failed rule is shown as a toast.
     */
    private boolean isContentCorrect() {
        String content = EtContent.getText().toString();
        if (EtTitle.getVisibility() == View.VISIBLE && TextUtils.isEmpty(EtTitle.getText().toString())) {
            showToast(getResources().getString(R.string.title_cannot_be_empty));
        } else if (TextUtils.isEmpty(content) || content.length() < 5) {
            showToast(getResources().getString(R.string.content_length_notify));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Uploads under the "img/" key prefix; on 200 it posts the content, and any other status shows
     * a failure toast and re-enables publishing.
     */
    private void uploadWithPictureFile() throws FileNotFoundException {
        if (isContentCorrect() == false) {
            IbPublish.setEnabled(true);
        } else {
            showProgressDialog(getResources().getString(R.string.upload_picture));
            uploadManager.put(uploadPictureFile, "img/" + uploadPictureFile.getName(), token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                    dismissProgressDialog();
                    try {
                        if (200 == responseInfo.statusCode) {
                            uploadContent();
                        } else {
                            showToast(getResources().getString(R.string.upload_failed));
                            IbPublish.setEnabled(true);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }, null);
        }
    }


    /**
     * Reuses one dialog and only replaces its message, so successive steps show as one dialog.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, 0);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Checks isShowing so dismissing when nothing is shown is a no-op.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Built once and reused. Confirming clears the clip reference and restores the record prompt,
     * so the next ACTION_DOWN records afresh.
     */
    private void showDeleteAudioDialog() {
        if (deleteAudioDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Delete this audio");
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadAudioFile = null;
                    TvAudio.setText(getResources().getString(R.string.press_to_record));
                }
            });
            deleteAudioDialog = builder.create();
        }
        deleteAudioDialog.show();
    }

    /**
     * Built once and reused. Confirming clears the picture and restores the add icon, so no
     * picture is uploaded.
     */
    private void showDeletePictureDialog() {
        if (deletePictureDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Delete this picture");
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePictureDialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadPictureFile = null;
                    IvAddPicture.setImageResource(R.drawable.ico_add);
                }
            });
            deletePictureDialog = builder.create();

        }
        deletePictureDialog.show();
    }

    /**
     * Item indexes follow the items array: 0 opens the camera and 1 opens the gallery.
     */
    private void showChoiceDialog() {
        if (choiceDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String[] items = {getResources().getString(R.string.take_picture),
                    getResources().getString(R.string.pick_image)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            PickImage();
                            break;
                    }

                }
            });
            choiceDialog = builder.create();
        }
        choiceDialog.show();
    }

    /**
     * Needs mounted external storage. EXTRA_OUTPUT makes the camera app write the full photo into
     * tempFile, which handleTakedPicture reads; the result intent's data is not used.
     */
    private void takePhoto() {
        if (isStorageMounted() == false) {
            showToast(getResources().getString(R.string.no_storage_devices));
            return;
        }
        try {
            tempFile = FileUtils.generateImageTempFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * ACTION_GET_CONTENT with an image MIME type returns a content Uri in the result, handled by
     * handlePickedPicture.
     */
    private void PickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    private boolean isStorageMounted() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelled results are ignored, so any earlier picture stays attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    handleTakedPicture();
                }
                break;
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    handlePickedPicture(data.getData());
                }

                break;
        }
    }

    /**
     * Decodes tempFile with the 600 and 800 bounds, then stores a compressed copy as the upload
     * file; the preview shows the decoded bitmap.
     */
    private void handleTakedPicture() {
        Bitmap bm = ImageUtils.decodeSampleBitmapFromFile(tempFile.getAbsolutePath(), 600, 800);
        try {
            uploadPictureFile = ImageUtils.compressBitmapToFile(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }
        IvAddPicture.setImageBitmap(bm);
    }

    /**
     * Reads the picked image through its content Uri. The preview is set before compression, so it
     * can show even when compression throws.
     */
    private void handlePickedPicture(Uri uri) {
        try {
            Bitmap bm = ImageUtils.decodeSampleBitmapFromUri(uri, 600, 800);
            IvAddPicture.setImageBitmap(bm);
            uploadPictureFile = ImageUtils.compressBitmapToFile(bm);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and recorder, which hold native resources, then deletes the
     * Config.CACHE_DIR directory under external storage if it exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        mediaRecorder.release();
        File dir = new File(Environment.getExternalStorageDirectory(), Config.CACHE_DIR);
        if (dir.exists()) {
            FileUtils.deleteFile(dir.getAbsolutePath());
        }
    }
}
