package net.talvolio.bacopa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.BacopaApplication;

import java.io.File;
import java.io.FileOutputStream;

import net.talvolio.bacopa.activity.PublishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PublishTest extends AppTestCase {
    @Test
    public void aCardWithTextPictureAndVoiceGoesToTheServerAndTheStudio() throws Exception {
        String me = signIn("publisher1", "secret1").getUserid();
        BacopaApplication.getInstance().mLatitude = 31.25;
        BacopaApplication.getInstance().mLongitude = 121.5;
        PublishActivity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_content)).setText("Lost my umbrella near the Bund");

        a.findViewById(R.id.layout_add_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MyProfileTest.image(60, 40))));

        ShadowMediaRecorder recorder = touch(a, MotionEvent.ACTION_DOWN);
        assertEquals(MediaRecorder.AudioSource.MIC + " " + MediaRecorder.OutputFormat.AAC_ADTS + " " + MediaRecorder.AudioEncoder.AAC,
                recorder.getAudioSource() + " " + recorder.getOutputFormat() + " " + recorder.getAudioEncoder());
        byte[] voice = {1, 2, 3, 4, 5, 6, 7, 8};
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write(voice);
        }
        Thread.sleep(1100);
        touch(a, MotionEvent.ACTION_UP);
        assertEquals("Tap to play, hold to delete", ((TextView) a.findViewById(R.id.tv_audio)).getText().toString());

        ((CheckBox) a.findViewById(R.id.cb_sync_studio)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ib_publish).performClick();
        waitFor(a::isFinishing);
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        JSONObject card = JSON.parseArray(call("/user/cards", "userid", me)).getJSONObject(0);
        assertEquals("Lost my umbrella near the Bund|31.25 121.5|1|60x40", card.getString("content") + "|" + card.getString("location")
                + "|" + card.getString("voicelen") + "|" + card.getString("picx") + "x" + card.getString("picy"));
        String voiceKey = card.getJSONArray("voices").getString(0);
        assertTrue(voiceKey.startsWith("voice/") && card.getJSONArray("pictures").getString(0).startsWith("img/"));
        assertArrayEquals(voice, MyProfileTest.get("/" + voiceKey));
        // the sync box: the same card in the studio
        assertEquals(voiceKey, JSON.parseArray(call("/studio/files", "userid", me)).getJSONObject(0).getJSONArray("voices").getString(0));
    }

    @Test
    public void shortTextMissingTitleShortClipAndDeletedClip() throws Exception {
        String me = signIn("publisher2", "secret1").getUserid();
        PublishActivity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
        TextView label = a.findViewById(R.id.tv_audio);
        ((TextView) a.findViewById(R.id.et_content)).setText("abcd");
        a.findViewById(R.id.ib_publish).performClick();
        waitFor(() -> "Please write at least 5 characters".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.ib_publish).isEnabled());

        touch(a, MotionEvent.ACTION_DOWN);
        touch(a, MotionEvent.ACTION_UP);
        assertEquals("Recording too short", ShadowToast.getTextOfLatestToast());
        assertEquals("Hold to record", label.getText().toString());

        touch(a, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100);
        touch(a, MotionEvent.ACTION_UP);
        assertEquals("Tap to play, hold to delete", label.getText().toString());
        a.findViewById(R.id.layout_add_audio).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hold to record", label.getText().toString());
        ((TextView) a.findViewById(R.id.et_content)).setText("Now long enough");
        a.findViewById(R.id.ib_publish).performClick();
        waitFor(a::isFinishing);
        assertEquals(0, JSON.parseArray(call("/user/cards", "userid", me)).getJSONObject(0).getJSONArray("voices").size());

        PublishActivity studio = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("actionFrom", PublishActivity.STUDIO)).setup().get();
        assertEquals(View.GONE, studio.findViewById(R.id.cb_sync_studio).getVisibility());
        ((TextView) studio.findViewById(R.id.et_content)).setText("A studio item with no title");
        studio.findViewById(R.id.ib_publish).performClick();
        waitFor(() -> "Please enter a title".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, JSON.parseArray(call("/studio/files", "userid", me)).size());
    }

    /** Presses or releases the record area; returns the recorder as Robolectric sees it. */
    private static ShadowMediaRecorder touch(PublishActivity a, int action) {
        View area = a.findViewById(R.id.layout_add_audio);
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mediaRecorder"));
    }
}
