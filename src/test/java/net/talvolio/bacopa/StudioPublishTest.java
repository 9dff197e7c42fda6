/*
 * Drives the studio list, its detail screen and PublishActivity against the test backend. The
 * first test keeps one StudioActivity open through voice playback, picture scaling, a publish
 * whose result refreshes the list, likes, comments, the detail screen, a delete and a refresh. The
 * second publishes a card with text, location, a picked picture and a recorded clip, then checks
 * what the server stored. The third checks the inputs that stop a publish. Recording is driven by
 * touch, which sends raw touch events to the record area.
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.BacopaApplication;

import java.io.FileOutputStream;
import java.nio.file.Files;

import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.PublishActivity;
import net.talvolio.bacopa.activity.StudioActivity;
import net.talvolio.bacopa.activity.StudioDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The studio, its detail, and publishing. */
public class StudioPublishTest extends AppTestCase {
    @Test
    public void myStudioUploadLikeDeleteCommentAndDetail() throws Exception {
        String me = signIn("studioOwner1", "secret1").getUserid();
        // A 2000x1000 picture is wider than the screen, so the list has to scale it down.
        upload(me, "img/wide.png", Files.readAllBytes(image(2000, 1000).toPath()));
        String old = callJson("/studio/add", "userid", me, "title", "Teapots", "content", "Blue and white teapots",
                "picture", "img/wide.png", "location", "39.9", "voice", "voice/tea.amr", "voicelen", "4").getString("cardid");
        // One like gives the card a support count of 1, which the detail screen shows and later
        // drops to 0.
        call("/user/support", "userid", me, "cardid", old);
        ShadowMediaPlayer[] player = clip("http://media.app.example/voice/tea.amr");
        ActivityController<StudioActivity> screen = Robolectric.buildActivity(StudioActivity.class, new Intent().putExtra("userid", me)).setup();
        StudioActivity a = screen.get();
        RecyclerView rv = a.findViewById(R.id.rv_studio);
        waitFor(() -> row(rv, 0) != null);
        play(row(rv, 0).findViewById(R.id.ib_player1), player[0]);
        // the picture, wider than the screen, comes in at the screen's width
        waitFor(() -> loaded(row(rv, 0), R.id.iv_pic));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, ((ImageView) row(rv, 0).findViewById(R.id.iv_pic)).getDrawable().getIntrinsicWidth());

        // upload: PublishActivity in studio mode, then the list is refreshed
        a.findViewById(R.id.ib_upload).performClick();
        // The same intent is passed back to receiveResult so the studio gets the answer to the
        // request it made; the result code comes from the finished publish screen.
        Intent publish = shadowOf(a).getNextStartedActivity();
        Activity p = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        ((TextView) p.findViewById(R.id.et_title)).setText("Kites");
        ((TextView) p.findViewById(R.id.et_content)).setText("Paper kites from Weifang");
        p.findViewById(R.id.ib_publish).performClick();
        waitFor(p::isFinishing);
        shadowOf(a).receiveResult(publish, shadowOf(p).getResultCode(), null);
        // The refresh puts the new item first, so the teapot card sits at row 1 from here on.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        waitFor(() -> "Kites".equals(text(row(rv, 0), R.id.tv_title)));

        unlikeAndLike(rv, 1, R.id.item_studio_btn_heart, old);
        row(rv, 1).findViewById(R.id.item_studio_btn_comment).performClick();
        assertEquals(old, started(a, CommentActivity.class).getStringExtra("cardid"));

        // tapping an item opens the detail of its card
        row(rv, 1).performClick();
        Intent open = started(a, StudioDetailActivity.class);
        // The detail screen plays the clip from a different base URL than the list, so it gets a
        // player of its own.
        ShadowMediaPlayer[] detailPlayer = clip("http://cdn.example/voice/tea.amr");
        ActivityController<StudioDetailActivity> controller = Robolectric.buildActivity(StudioDetailActivity.class, open).setup();
        Activity d = controller.get();
        View detail = d.getWindow().getDecorView();
        waitFor(() -> d.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The location "39.9" is shown as Unknown area, and 1 is the like count from the single
        // like above.
        assertEquals("studioOwner1: Blue and white teapots, 1, Unknown area", text(detail, R.id.tv_nickname) + ": "
                + text(detail, R.id.tv_content) + ", " + text(detail, R.id.detail_studio_btn_heart) + ", " + text(detail, R.id.tv_position));
        d.findViewById(R.id.detail_studio_btn_heart).performClick();
        // The heart shows 0 straight after the tap, before the next line waits for the server to
        // agree.
        assertEquals("0", text(detail, R.id.detail_studio_btn_heart));
        waitFor(() -> "0".equals(callJson("/card/detail", "cardid", old).getString("supportCount")));
        d.findViewById(R.id.detail_studio_btn_comment).performClick();
        assertEquals(old, shadowOf(d).getNextStartedActivity().getStringExtra("cardid"));
        // the voice: the tap does not wait for the stream, and leaving releases the player
        play(d.findViewById(R.id.ib_player2), detailPlayer[0]);
        // Taking the detail screen through pause, stop and destroy must release its player,
        // leaving it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, detailPlayer[0].getState());

        // delete the new file
        row(rv, 0).findViewById(R.id.ib_delete).performClick();
        // Confirming the dialog deletes the Kites file; the server then lists one studio file, the
        // teapot card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, JSON.parseArray(call("/studio/files", "userid", me)).size());

        // a newer file with a clip but no length, bound on a refresh to the row that showed a clip
        call("/studio/add", "userid", me, "title", "Bells", "content", "Temple bells", "voice", "voice/bells.amr");
        a.onRefresh();
        waitFor(() -> "Bells".equals(text(row(rv, 0), R.id.tv_title)));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.layout_player1).getVisibility());
        // Leaving the studio releases the list's player as well.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void aCardWithTextPictureAndVoiceGoesToTheServerAndTheStudio() throws Exception {
        String me = signIn("publisher1", "secret1").getUserid();
        // The location comes from these application fields and is stored as "31.25 121.5".
        BacopaApplication.getInstance().mLatitude = 31.25;
        BacopaApplication.getInstance().mLongitude = 121.5;
        PublishActivity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_content)).setText("Lost my umbrella near the Bund");

        assertTrue(screenText(a).contains("TextView : Add picture"));
        a.findViewById(R.id.layout_add_picture).performClick();
        // Item 1 of the picture dialog starts a pick. Answering it with the file URI of a 60x40
        // image gives the stored picx and picy.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(60, 40))));

        ShadowMediaRecorder recorder = touch(a, MotionEvent.ACTION_DOWN);
        assertEquals(MediaRecorder.AudioSource.MIC + " " + MediaRecorder.OutputFormat.AAC_ADTS + " " + MediaRecorder.AudioEncoder.AAC,
                recorder.getAudioSource() + " " + recorder.getOutputFormat() + " " + recorder.getAudioEncoder());
        byte[] voice = {1, 2, 3, 4, 5, 6, 7, 8};
        // Eight known bytes are written to the recorder's output path, so the uploaded voice can
        // be compared byte for byte at the end.
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write(voice);
        }
        // Held for more than a second, the clip is long enough to keep and is stored with voicelen
        // 1.
        Thread.sleep(1100);
        touch(a, MotionEvent.ACTION_UP);
        assertEquals("Tap to play, hold to delete", ((TextView) a.findViewById(R.id.tv_audio)).getText().toString());

        ((CheckBox) a.findViewById(R.id.cb_sync_studio)).setChecked(true);
        // Running the main looper lets the checkbox change take effect before the publish.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ib_publish).performClick();
        waitFor(a::isFinishing);
        assertEquals("Published", ShadowToast.getTextOfLatestToast());
        JSONObject card = JSON.parseArray(call("/user/cards", "userid", me)).getJSONObject(0);
        assertEquals("Lost my umbrella near the Bund|31.25 121.5|1|60x40", card.getString("content") + "|" + card.getString("location")
                + "|" + card.getString("voicelen") + "|" + card.getString("picx") + "x" + card.getString("picy"));
        String voiceKey = card.getJSONArray("voices").getString(0);
        // The stored keys sit under voice/ and img/; fetching the voice key returns the eight
        // bytes written above.
        assertTrue(voiceKey.startsWith("voice/") && card.getJSONArray("pictures").getString(0).startsWith("img/"));
        assertArrayEquals(voice, callBytes("/" + voiceKey));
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
        // Four characters is under the five-character minimum. The publish button stays enabled so
        // the user can fix the text.
        waitFor(() -> "Please write at least 5 characters".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.ib_publish).isEnabled());

        // An immediate release is too short: a toast appears and the label returns to its
        // recording prompt.
        touch(a, MotionEvent.ACTION_DOWN);
        touch(a, MotionEvent.ACTION_UP);
        assertEquals("Recording too short", ShadowToast.getTextOfLatestToast());
        assertEquals("Hold to record", label.getText().toString());

        touch(a, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100);
        touch(a, MotionEvent.ACTION_UP);
        assertEquals("Tap to play, hold to delete", label.getText().toString());
        // A long press and a confirmed dialog delete the clip. The looper is run so the label has
        // been reset before it is read.
        a.findViewById(R.id.layout_add_audio).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hold to record", label.getText().toString());
        // a tap so brief that the recorder holds no data: its stop() fails
        ReflectionHelpers.setField(a, "mediaRecorder", new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        });
        touch(a, MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, touch(a, MotionEvent.ACTION_UP).getState());
        assertEquals("Hold to record", label.getText().toString());

        // In studio mode the sync box is hidden and a title is required.
        PublishActivity studio = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("actionFrom", PublishActivity.STUDIO)).setup().get();
        assertEquals(View.GONE, studio.findViewById(R.id.cb_sync_studio).getVisibility());
        ((TextView) studio.findViewById(R.id.et_content)).setText("A studio item with no title");
        studio.findViewById(R.id.ib_publish).performClick();
        waitFor(() -> "Please enter a title".equals(ShadowToast.getTextOfLatestToast()));
        // Neither rejected publish reached the server: the user's cards and studio files are both
        // empty.
        assertEquals("[] []", call("/user/cards", "userid", me) + " " + call("/studio/files", "userid", me));
    }

    /** Presses or releases the record area; returns the recorder as Robolectric sees it. */
    private static ShadowMediaRecorder touch(PublishActivity a, int action) {
        // Events go straight to the record area at (1, 1) with zero times.
        View area = a.findViewById(R.id.layout_add_audio);
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        // The field is read after dispatch, so the result is whichever recorder the activity holds
        // at that point.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "mediaRecorder"));
    }
}
