/*
 * Scenarios for the screens that show a single card: detail, translation, comments and cover. Each
 * screen is started with an Intent carrying the card id (or, for the cover, a picture url) after
 * the server has been seeded through direct calls. The viewing user signs in last so that it is
 * the current user. The tests wait for the asynchronous loads by running the main looper, read the
 * screen through screenText or the list rows, tap controls, and check the next activity started
 * and the server's counts. Edge cases covered include a location with one number, a different
 * device language, paging past 20 comments, missing external storage and a picture that was never
 * uploaded.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.easemob.chatuidemo.BacopaApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.nio.file.Files;

import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.DetailActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.TranslationActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class CardScreensTest extends AppTestCase {
    /**
     * The intent has no component because buildActivity supplies it; the screens in this file read
     * the card id from "cardid".
     */
    static Intent card(String cardid) {
        return new Intent().putExtra("cardid", cardid);
    }

    @Test
    public void detailShowsTheCardAndItsActions() {
        // Bob writes the card, Carl likes it and comments once, and Ann signs in last as a third
        // user. Counts therefore start at 1 like, 1 comment and 0 takes.
        User bob = signIn("det_bob", "pw");
        String card = callJson("/card/add", "userid", bob.getUserid(), "content", "Detail text", "location", "31.2 121.5",
                "voice", "v/bob.aac", "voicelen", "3")
                .getJSONObject("card").getString("cardid");
        User carl = signIn("det_carl", "pw");
        call("/user/support", "userid", carl.getUserid(), "cardid", card);
        call("/card/comment", "userid", carl.getUserid(), "cardid", card, "content", "Nice");
        User ann = signIn("det_ann", "pw");
        setDeviceLocation(31.23, 121.47);
        ShadowMediaPlayer[] player = clip("http://cdn.backend.example/v/bob.aac");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, card(card)).setup();
        DetailActivity d = controller.get();
        // The progress view turning GONE marks the end of the card's load.
        waitFor(() -> d.findViewById(R.id.progress).getVisibility() == View.GONE);
        String screen = screenText(d);
        // The entries drop the class-name prefix that screenText writes, so contains matches them
        // whatever TextView subclass shows them.
        for (String shown : new String[]{"tv_nickname: det_bob", "tv_content: Detail text", "tv_time: " + d.getString(R.string.just_now),
                "tv_position: 4km", "detail_activity_btn_heart: 1", "detail_activity_btn_comment: 1", "detail_activity_btn_response: 0"}) {
            // The failure message carries the whole screen dump.
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }

        d.findViewById(R.id.detail_activity_btn_heart).performClick();
        // The heart shows 2 right after the tap. The server catches up later, which is why the
        // next line waits for it.
        assertTrue(screenText(d).contains("detail_activity_btn_heart: 2"));
        waitFor(() -> "2".equals(callJson("/card/detail", "cardid", card).getString("supportCount")));

        d.findViewById(R.id.detail_activity_btn_response).performClick();
        assertEquals(bob.getUserid(), started(d, ChatActivity.class).getStringExtra("userId"));
        assertTrue(screenText(d).contains("detail_activity_btn_response: 1"));

        d.findViewById(R.id.detail_activity_btn_comment).performClick();
        // The comment count is passed on to the next screen as a string extra, not an int.
        assertEquals("1", started(d, CommentActivity.class).getStringExtra("commentCount"));

        View overflow = d.findViewById(R.id.detail_activity_ib_overflow);
        chooseOverflow(overflow, 0);
        started(d, TranslationActivity.class);
        // Ann is newly registered with always-translate off, so item 1 turns it on here.
        chooseOverflow(overflow, 1);
        waitForToast(R.string.always_translate_done);
        assertTrue(callJson("/user/detail", "userid", ann.getUserid()).getBooleanValue("AlwaysTranslate"));
        assertTrue(User.FindOneByUserid(ann.getUserid()).isAlwaysTranslate());
        chooseOverflow(overflow, 2);
        waitForToast(R.string.report_done);

        // the tap does not wait for the stream; it plays once prepared, and leaving releases the player
        play(d.findViewById(R.id.ib_player1), player[0]);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

        // a location without its longitude
        String far = callJson("/card/add", "userid", bob.getUserid(), "content", "Far", "location", "31.2").getJSONObject("card").getString("cardid");
        DetailActivity f = Robolectric.buildActivity(DetailActivity.class, card(far)).setup().get();
        // A location with a single number cannot give a distance, so the screen shows unknow_area.
        waitFor(() -> screenText(f).contains("tv_position: " + f.getString(R.string.unknow_area)));
    }

    @Test
    public void translationShowsTheCardInTheDeviceLanguage() {
        User bob = signIn("tr_bob", "pw");
        // With the default English language, the expected text keeps the full-width comma from the
        // source text.
        String card = addCard(bob.getUserid(), "你好，谢谢");
        signIn("tr_ann", "pw");
        TranslationActivity en = Robolectric.buildActivity(TranslationActivity.class, card(card)).setup().get();
        waitFor(() -> screenText(en).contains("tv_content: Hello，Thank you"));
        assertTrue(screenText(en).contains("tv_nickname: tr_bob"));
        // a location without the space between its two numbers
        String noSpace = callJson("/card/add", "userid", bob.getUserid(), "content", "谢谢", "location", "31.2").getJSONObject("card").getString("cardid");
        TranslationActivity far = Robolectric.buildActivity(TranslationActivity.class, card(noSpace)).setup().get();
        waitFor(() -> screenText(far).contains("tv_position: " + far.getString(R.string.unknow_area)));

        // A Japanese device asks for "jp"
        String language = BacopaApplication.language;
        // A static field that survives between tests, so it is restored in finally whether or not
        // the wait below passes.
        BacopaApplication.language = "ja";
        try {
            TranslationActivity ja = Robolectric.buildActivity(TranslationActivity.class, card(card)).setup().get();
            waitFor(() -> screenText(ja).contains("tv_content: こんにちは，ありがとう"));
        } finally {
            BacopaApplication.language = language;
        }
    }

    @Test
    public void commentsListPagePostAndReturnTheCount() throws Exception {
        User ann = signIn("cmt_ann", "pw");
        // Bob is registered without signing in, so Ann stays the current user.
        String bob = register("cmt_bob");
        upload(bob, "pics/bob.png", Files.readAllBytes(image(8, 8).toPath()));
        // Bob's avatar is set so that his comments show a picture Picasso loads.
        call("/user/update", "userid", bob, "avatar", "pics/bob.png");
        String card = addCard(ann.getUserid(), "Talk to me");
        // 22 comments: the first page holds 20, newest first (c22 in row 0), and scrolling fetches
        // the other 2.
        for (int i = 1; i <= 22; i++) {
            call("/card/comment", "userid", bob, "cardid", card, "content", "c" + i);
        }
        // The "22" extra feeds the title count, which becomes 23 after the post.
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, card(card).putExtra("commentCount", "22")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "c22".equals(text(row(rv, 0), R.id.tv_content)));
        // Scrolling far past the end triggers the second page's load.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        // back at the top Bob's avatar shows; Ann's comment, bound to that row after the post, has none
        rv.scrollToPosition(0);
        waitFor(() -> row(rv, 0) != null && loaded(row(rv, 0), R.id.iv_avatar));

        ((EditText) a.findViewById(R.id.et_content)).setText("Sure");
        a.findViewById(R.id.ib_confirm).performClick();
        waitForToast(R.string.comment_success);
        assertTrue(screenText(a).contains("tv_title: " + a.getString(R.string.comment) + "(23)"));
        assertEquals("23", callJson("/card/detail", "cardid", card).getString("commentCount"));
        // After posting, the list reloads its first page of 20, with Ann's comment on top.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "Sure".equals(text(row(rv, 0), R.id.tv_content)));
        // Ann has no avatar, so the recycled row must show default_head and not keep Bob's
        // picture.
        assertEquals(R.drawable.default_head, shown(row(rv, 0), R.id.iv_avatar));

        a.findViewById(R.id.ib_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(card, shadowOf(a).getResultIntent().getStringExtra("cardid"));
        // The new count comes back under "comments", a different key from the "commentCount" extra
        // that started the screen.
        assertEquals("23", shadowOf(a).getResultIntent().getStringExtra("comments"));
    }

    @Test
    public void coverOpensFromHomeShowsAndSavesThePicture() throws Exception {
        User ann = signIn("cov_ann", "pw");
        // The uploaded bytes are kept to compare with the saved file.
        byte[] picture = Files.readAllBytes(image(4, 3).toPath());
        upload(ann.getUserid(), "pics/cover.png", picture);
        upload(ann.getUserid(), "pics/ann.png", Files.readAllBytes(image(8, 8).toPath()));
        call("/user/update", "userid", ann.getUserid(), "avatar", "pics/ann.png");
        call("/card/add", "userid", ann.getUserid(), "content", "A picture", "picture", "pics/cover.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        // Picasso puts its own drawable in place of the placeholder once the server's avatar is in
        waitFor(() -> row(rv, 0) != null
                && ((ImageView) row(rv, 0).findViewById(R.id.iv_avatar)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        row(rv, 0).findViewById(R.id.iv_pic).performClick();
        // The intent that the home screen started is passed to the cover screen, so it gets the
        // same extras the tap put there.
        CoverActivity c = Robolectric.buildActivity(CoverActivity.class, started(main, CoverActivity.class)).setup().get();
        waitFor(() -> c.findViewById(R.id.iv_cover).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, c.findViewById(R.id.progress).getVisibility());
        // the zoom fits the 4x3 picture to the screen's width once it is in
        ImageView cover = c.findViewById(R.id.iv_cover);
        // Allows 1 px of tolerance: the 4x3 picture's display rect should span the view's width.
        assertEquals(cover.getWidth(), ((PhotoViewAttacher) shadowOf(cover).getOnTouchListener()).getDisplayRect().width(), 1);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        c.findViewById(R.id.btn_save_image).performClick();
        // With storage removed, the toast appears at once without any wait.
        assertEquals(c.getString(R.string.no_storage_devices), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through after a post

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c.findViewById(R.id.btn_save_image).performClick();
        waitFor(() -> "Saved to /sdcard/UhooImages".equals(ShadowToast.getTextOfLatestToast()));
        // The file name comes from the key with '/' replaced by '-', so "pics/cover.png" is saved
        // as "pics-cover.png".
        File saved = new File(Environment.getExternalStorageDirectory(), "UhooImages/pics-cover.png");
        // Byte equality shows the picture was written exactly as it was uploaded, not re-encoded.
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));

        // The key was never uploaded, so the load fails, the failure toast is shown, and saving
        // writes no file.
        CoverActivity none = Robolectric.buildActivity(CoverActivity.class, new Intent().putExtra("url", "pics/none.png")).setup().get();
        none.findViewById(R.id.btn_save_image).performClick();
        waitForToast(R.string.load_failed);
        assertFalse(new File(saved.getParentFile(), "pics-none.png").exists());
    }
}
