/*
 * Tests my posts, my responses and feedback against the server. Each test first creates cards or
 * suggestions through HTTP calls, then builds the screen under Robolectric. The shared page helper
 * checks the first page and the scroll-loaded rest, and the row buttons are driven to play a voice
 * clip, like, take, comment and send feedback. Results from screens that are not built, such as
 * the comment screen, are handed back by hand.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.activity.ChatActivity;

import net.talvolio.bacopa.activity.CallActivity;
import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.FeedActivity;
import net.talvolio.bacopa.activity.ResponseActivity;
import net.talvolio.bacopa.activity.TakersActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** My posts and my responses (CallResponseAdapter lists, ten cards at first, twenty a page after), and feedback. */
public class MyCardsTest extends AppTestCase {
    @Test
    public void myPostsPageLikeTakeAndComment() {
        String me = signIn("cardsOwner1", "secret1").getUserid();
        // Eleven plain cards come first and then a twelfth with a voice clip, so the clip card is
        // the newest and lands in row 0.
        for (int i = 1; i < 12; i++) addCard(me, "my card " + i);
        String top = callJson("/card/add", "userid", me, "content", "my card 12", "voice", "v/12.amr", "voicelen", "2")
                .getJSONObject("card").getString("cardid");
        call("/user/support", "userid", me, "cardid", top);
        ShadowMediaPlayer[] player = clip("http://cdn.example/v/12.amr");
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class).setup();
        Activity a = screen.get();
        RecyclerView rv = a.findViewById(R.id.rv_call);
        page(rv, "my card 12");
        play(row(rv, 0).findViewById(R.id.ib_player1), player[0]);
        unlikeAndLike(rv, 0, R.id.btn_heart, top);

        // my own card: take opens its takers
        row(rv, 0).findViewById(R.id.btn_response).performClick();
        assertEquals(top, started(a, TakersActivity.class).getStringExtra("cardid"));

        // a comment written in CommentActivity: the row shows the new count on the way back
        row(rv, 0).findViewById(R.id.btn_comment).performClick();
        Intent open = started(a, CommentActivity.class);
        Activity comment = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ((TextView) comment.findViewById(R.id.et_content)).setText("Nice one");
        comment.findViewById(R.id.ib_confirm).performClick();
        waitFor(() -> text(comment.getWindow().getDecorView(), R.id.tv_title).endsWith("(1)"));
        assertEquals("1", callJson("/card/detail", "cardid", top).getString("commentCount"));
        comment.findViewById(R.id.ib_back).performClick();
        // The comment screen's result code and intent are passed back to the list by hand; the row
        // then shows the new count of 1.
        shadowOf(a).receiveResult(open, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        waitFor(() -> "1".equals(text(row(rv, 0), R.id.btn_comment)));
        // Destroying the screen must release the player that was playing, which leaves it in
        // State.END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void myResponsesPageTakeAndShowTheReturnedCommentCount() throws Exception {
        String me = signIn("cardsTaker1", "secret1").getUserid();
        String other = register("cardsAuthor1");
        upload(other, "pics/a1.png", Files.readAllBytes(image(8, 8).toPath()));
        call("/user/update", "userid", other, "avatar", "pics/a1.png");
        String top = null;
        for (int i = 1; i <= 12; i++) {
            top = callJson("/card/add", "userid", other, "content", "their card " + i, "voice", "v" + i, "voicelen", "3")
                    .getJSONObject("card").getString("cardid");
            call("/card/take", "userid", me, "cardid", top);
        }
        Activity a = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_response);
        page(rv, "their card 12");

        // a card I took already: take opens the chat with its author and counts me once
        row(rv, 0).findViewById(R.id.btn_response).performClick();
        Intent chat = started(a, ChatActivity.class);
        assertEquals(other + " " + top, chat.getStringExtra("userId") + " " + chat.getStringExtra("cardid"));
        assertEquals("1", text(row(rv, 0), R.id.btn_response));
        assertEquals(1, callJson("/card/detail", "cardid", top).getIntValue("takenCounts"));

        // the count that CommentActivity sends back reaches this list's row too
        row(rv, 0).findViewById(R.id.btn_comment).performClick();
        Intent comment = started(a, CommentActivity.class);
        // A result built by hand with only a cardid and "7" is enough to update the row, so the
        // row takes the count from the result, not from the server.
        shadowOf(a).receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra("cardid", top).putExtra("comments", "7"));
        waitFor(() -> "7".equals(text(row(rv, 0), R.id.btn_comment)));

        // a newer card by an author with no avatar, with a clip but no length, bound on a refresh to the row
        // that showed an avatar and a clip
        waitFor(() -> loaded(row(rv, 0), R.id.iv_avatar));
        // The new card's author has no avatar, and its voice is given without a voicelen.
        String fresh = callJson("/card/add", "userid", register("cardsAuthor2"), "content", "their new card", "voice", "v/new")
                .getJSONObject("card").getString("cardid");
        call("/card/take", "userid", me, "cardid", fresh);
        ((ResponseActivity) a).onRefresh();
        waitFor(() -> "their new card".equals(text(row(rv, 0), R.id.tv_content)));
        // The row shows the default head rather than the previous avatar, and the player is hidden
        // because the card has no length.
        assertEquals(R.drawable.default_head, shown(row(rv, 0), R.id.iv_avatar));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.layout_player1).getVisibility());
    }

    /** The newest ten first, then the rest of the twelve on a scroll. */
    private static void page(RecyclerView rv, String newest) {
        // The first page holds ten cards; scrolling far past the end loads the next page up to
        // twelve; scrolling back ensures row 0 exists for the caller.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && row(rv, 0) != null);
        assertEquals(newest, text(row(rv, 0), R.id.tv_content));
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(0);
        waitFor(() -> row(rv, 0) != null);
    }

    @Test
    public void suggestionsPageAndSendOneButNotAnEmptyOne() {
        String me = signIn("feedbackUser1", "secret1").getUserid();
        for (int i = 1; i <= 35; i++) call("/user/suggest", "userid", me, "content", "suggestion " + i);
        Activity a = Robolectric.buildActivity(FeedActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        // Feedback pages by twenty: 20 appear first and all 35 after a scroll.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 35);

        TextView box = a.findViewById(R.id.et_content);
        box.setText("Please add a dark mode");
        a.findViewById(R.id.ib_confirm).performClick();
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // A send clears the box and reloads the first page of twenty, with the new suggestion on
        // top.
        assertEquals("", box.getText().toString());
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "Please add a dark mode".equals(text(row(rv, 0), R.id.tv_content)));

        // A second send with the box empty shows no toast, so only the earlier "Done" is counted,
        // and nothing is sent.
        a.findViewById(R.id.ib_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // psize 100 fetches every suggestion at once: the 35 added plus the one sent.
        assertEquals(36, JSON.parseArray(call("/user/suggests", "psize", "100")).size());
    }
}
