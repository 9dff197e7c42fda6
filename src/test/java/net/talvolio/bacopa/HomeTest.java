/*
 * Robolectric tests of `MainActivity`'s tabs and home feed. Switching tabs hides and shows the
 * fragments tagged "home", "discover", "messages" and "me" rather than building new ones, and
 * results from the comment and profile screens reach the right fragment. The feed loads 10 cards
 * per page, newest first, and refreshes when Home is tapped twice or when `CallFragment.REFRESH`
 * is posted on the `EventBus`. One test leaves the screen before its requests are answered to
 * check that their late answers crash nothing.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.easemob.chatuidemo.BacopaApplication;
import com.orm.Database;

import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.OtherProfileActivity;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.CallFragment;
import net.talvolio.bacopa.fragment.MessageFragment;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestCase {
    @Test
    @Config(qualifiers = "w320dp-h533dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsKeepTheirFragmentsAndResultsReachThem() {
        User bob = signIn("home_bob", "pw");
        String card = addCard(bob.getUserid(), "Bob's card");
        User ann = signIn("home_ann", "pw");
        bindVpnService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        // Ann's feed holds the one card Bob added.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && row(rv, 0) != null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        for (int tab : new int[]{R.id.tab_home, R.id.tab_discover, R.id.tab_messages, R.id.tab_me}) {
            // Each tab label has to fit on one line at this width.
            assertEquals(1, ((TextView) main.findViewById(tab)).getLineCount());
        }

        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> screenText(main).contains("tv_nickname: home_ann"));
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(home.isHidden());
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> !home.isHidden());
        // Coming back to Home shows the same fragment instances as before.
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("home"));
        assertSame(me, main.getSupportFragmentManager().findFragmentByTag("me"));
        assertTrue(me.isHidden());

        // UPDATE_COMMENTS: the comment screen's count comes back to the card in Home
        row(rv, 0).findViewById(R.id.btn_comment).performClick();
        Intent comment = started(main, CommentActivity.class);
        // The result carries the card id and its new comment count, which the Home row then shows.
        shadowOf(main).receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra("cardid", card).putExtra("comments", "7"));
        waitFor(() -> "7".equals(text(row(rv, 0), R.id.btn_comment)));

        // MODIFY_REFRESH: a profile screen's result refreshes Me from the server
        callJson("/user/update", "userid", ann.getUserid(), "username", "home_ann2");
        row(rv, 0).findViewById(R.id.iv_avatar).performClick();
        Intent profile = started(main, OtherProfileActivity.class);
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, null);
        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> screenText(main).contains("tv_nickname: home_ann2"));
        assertFalse(me.isHidden());
    }

    @Test
    public void homeFeedIsNewestFirstPagesOnAndRefreshes() {
        User ann = signIn("feed_ann", "pw");
        String bob = register("feed_bob");
        for (int i = 1; i <= 12; i++) {
            String card = addCard(ann.getUserid(), "feed " + i);
            // bob takes card 3, so he has to be stored as one of the takers.
            if (i == 3) call("/card/take", "userid", bob, "cardid", card);
        }
        // the refresh stores the page's authors and takers from a thread; held in the database
        // until the next page has come in, it must still store them all
        SQLiteDatabase db = ((Database) ReflectionHelpers.callInstanceMethod(BacopaApplication.getInstance(), "getDatabase")).getDB();
        // The transaction opened here on the test thread is what holds the store back; it ends
        // only after the second page has loaded.
        db.beginTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        // The first page holds 10 of the 12 cards, newest first.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "feed 12".equals(text(row(rv, 0), R.id.tv_content)));

        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        db.endTransaction();
        // Once the database is free, the taker from the first page is stored as well.
        waitFor(() -> User.FindOneByUserid(bob) != null);
        rv.scrollBy(0, 100000);
        waitFor(() -> "feed 1".equals(text(row(rv, 11), R.id.tv_content)));
        // All 12 cards are shown, oldest last.
        assertEquals("feed 2", text(row(rv, 10), R.id.tv_content));

        // Home tapped again: to the top first, then a refresh
        addCard(ann.getUserid(), "feed 13");
        // The first tap only scrolls back to the top, with no new card yet; the second tap
        // refreshes and brings in "feed 13".
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> "feed 12".equals(text(row(rv, 0), R.id.tv_content)));
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "feed 13".equals(text(row(rv, 0), R.id.tv_content)));

        addCard(ann.getUserid(), "feed 14");
        // The event on its own refreshes the feed.
        EventBus.getDefault().post(CallFragment.REFRESH);
        waitFor(() -> "feed 14".equals(text(row(rv, 0), R.id.tv_content)));
    }

    @Test
    public void leavingBeforeTheTabsHaveLoadedCrashesNothing() {
        signIn("home_gone", "pw");
        long done = answered();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.tab_messages).performClick();
        screen.get().findViewById(R.id.tab_me).performClick();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        // Runs the pending transactions so the fragments of both clicked tabs can be found by tag.
        fm.executePendingTransactions();
        ((CallFragment) fm.findFragmentByTag("home")).onRefresh();
        ((MessageFragment) fm.findFragmentByTag("messages")).onRefresh();
        // left at once: the profile and both refreshes answer late, the first loads are due at 500 ms
        screen.destroy();
        // Three answers: the profile and the two refreshes.
        waitFor(() -> answered() >= done + 3);
        // Moves the clock one second, past the 500 ms first loads, so they run on the destroyed
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
