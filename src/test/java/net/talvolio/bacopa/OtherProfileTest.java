/*
 * Opens OtherProfileActivity as one signed-in user viewing another user whose open studio holds
 * one file with a narrow picture and a voice clip. open() does this shared setup and stores the
 * ids, views, controller and media players in fields for the tests to read. The tests then check
 * follow toggling, picture sizing, likes, cart buttons, ordering through chat and the file's
 * detail screen against the server. Further tests cover a remove on an empty cart, a closed
 * studio, and my follows and fans lists.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.nio.file.Files;
import java.time.Duration;

import net.talvolio.bacopa.activity.FansActivity;
import net.talvolio.bacopa.activity.FollowsActivity;
import net.talvolio.bacopa.activity.OtherProfileActivity;
import net.talvolio.bacopa.activity.StudioDetailActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile and studio, my follows and my fans. */
public class OtherProfileTest extends AppTestCase {
    /**
     * Set by open(): owner is the user shown, viewer the one signed in, card the id of the studio
     * file.
     */
    private String owner, viewer, card;
    /**
     * screen is the profile's decor view, and row is list child 1, the file's row; child 0 is
     * there even with no files, as the closed-studio test shows.
     */
    private View screen, row;
    private ActivityController<OtherProfileActivity> controller;
    private ShadowMediaPlayer[] player;

    private Activity open() throws Exception {
        viewer = signIn("otherViewer1", "secret1").getUserid();
        owner = register("otherOwner1");
        call("/user/update", "userid", owner, "intro", "I sell postcards");
        call("/studio/open", "userid", owner);
        // A 10x100 picture, much taller than it is wide, drives the sizing rule checked in the
        // first test.
        upload(owner, "img/narrow.png", Files.readAllBytes(image(10, 100).toPath()));
        card = callJson("/studio/add", "userid", owner, "title", "Postcards", "content", "Old Beijing", "picture", "img/narrow.png",
                "voice", "voice/pc.amr", "voicelen", "5").getString("cardid");
        // The viewer likes the file before the screen opens, so its row starts out liked.
        call("/user/support", "userid", viewer, "cardid", card);
        Intent intent = new Intent().putExtra("userid", owner).putExtra("user", JSON.parseObject(call("/user/detail", "userid", owner), User.class));
        player = clip("http://cdn.media.example/voice/pc.amr");
        controller = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup();
        Activity a = controller.get();
        ListView list = a.findViewById(R.id.lv_space);
        screen = a.getWindow().getDecorView();
        // the files load 500 ms after the profile comes in; a later answer to that load would put
        // back the cart count it read, so it is in before the test acts
        waitFor(() -> list.getChildCount() == 2 && "otherOwner1".equals(text(screen, R.id.tv_nickname)));
        // The clock is advanced past the 500 ms delay so the file load starts, and the test then
        // waits for its refresh to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SwipeRefreshLayout files = a.findViewById(R.id.swipe_layout);
        waitFor(() -> !files.isRefreshing());
        row = list.getChildAt(1);
        return a;
    }

    @Test
    public void profileFollowAndStudioFilesWithCartAndOrder() throws Exception {
        Activity a = open();
        waitFor(() -> "Follow".equals(text(screen, R.id.ib_follow)));
        assertEquals("otherOwner1 I sell postcards", text(screen, R.id.tv_nickname) + " " + text(screen, R.id.tv_introduction));
        // The server reports the follow state as the strings "True" and "False", so each click is
        // matched against the button text and the server.
        for (String state : new String[]{"True", "False"}) {
            a.findViewById(R.id.ib_follow).performClick();
            waitFor(() -> ("True".equals(state) ? "Following" : "Follow").equals(text(screen, R.id.ib_follow)));
            assertEquals(state, callJson("/user/checkFollows", "sub", viewer, "obj", owner).getString("follow"));
        }

        assertEquals("Postcards", text(row, R.id.tv_title));
        // 10x100 fitted to the screen width is too tall; shrunk to the screen height it is narrower than 200,
        // so it is widened to 200 and its height scaled alike: the ratio stays 1:10
        View pic = row.findViewById(R.id.iv_pic);
        assertEquals("200x2000", pic.getLayoutParams().width + "x" + pic.getLayoutParams().height);

        play(row.findViewById(R.id.ib_player2), player[0]);
        // liked before it was shown: unliked and liked again, the list bound again after each tap as after a scroll away and back
        ListView list = a.findViewById(R.id.lv_space);
        // Starting liked, the first tap shows 0 and the second shows 1; each time the server count
        // is awaited and invalidateViews binds the rows again.
        for (String count : new String[]{"0", "1"}) {
            row.findViewById(R.id.item_studio_btn_heart).performClick();
            assertEquals(count, text(row, R.id.item_studio_btn_heart));
            waitFor(() -> count.equals(callJson("/card/detail", "cardid", card).getString("supportCount")));
            list.invalidateViews();
            waitFor(() -> !list.isLayoutRequested());
        }

        a.findViewById(R.id.tv_order_text).performClick();
        // With nothing in the cart, ordering only shows a toast and starts no screen.
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());
        // Add, add, remove leaves 1; each click waits for the shown count to change before the
        // next one.
        for (int id : new int[]{R.id.item_studio_btn_cart_add, R.id.item_studio_btn_cart_add, R.id.item_studio_btn_cart_remove}) {
            String before = text(row, R.id.item_studio_tv_cart_count);
            row.findViewById(id).performClick();
            waitFor(() -> !before.equals(text(row, R.id.item_studio_tv_cart_count)));
        }
        assertEquals("1 1", text(row, R.id.item_studio_tv_cart_count) + " " + cartCount());
        a.findViewById(R.id.tv_order_text).performClick();
        Intent chat = started(a, ChatActivity.class);
        assertEquals(owner + " " + card, chat.getStringExtra("userId") + " " + chat.getStringExtra("cardid"));
        // The order opens a chat with the owner about this file, flagged by the toorder extra.
        assertTrue(chat.getBooleanExtra("toorder", false));

        row.findViewById(R.id.item_studio_btn_comment).performClick();
        assertEquals(card, shadowOf(a).getNextStartedActivity().getStringExtra("cardid"));
        pic.performClick();
        assertEquals("img/narrow.png", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // the file's own screen changes the same cart and shows the server's count
        row.findViewById(R.id.tv_content).performClick();
        StudioDetailActivity d = Robolectric.buildActivity(StudioDetailActivity.class, started(a, StudioDetailActivity.class)).setup().get();
        View detail = d.getWindow().getDecorView();
        // The detail screen starts from the cart's count of 1, so add, add, remove leaves 2, and
        // the server agrees.
        for (int id : new int[]{R.id.detail_studio_btn_cart_add, R.id.detail_studio_btn_cart_add, R.id.detail_studio_btn_cart_remove}) {
            String before = text(detail, R.id.detail_studio_tv_cart_count);
            d.findViewById(id).performClick();
            waitFor(() -> !before.equals(text(detail, R.id.detail_studio_tv_cart_count)));
        }
        assertEquals("2 2", text(detail, R.id.detail_studio_tv_cart_count) + " " + cartCount());

        // a newer file with a clip but no length, bound on a refresh to the row that showed a clip
        call("/studio/add", "userid", owner, "title", "Bells", "content", "Temple bells", "voice", "voice/bells.amr");
        controller.get().onRefresh();
        waitFor(() -> "Bells".equals(text(list.getChildAt(1), R.id.tv_title)));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.layout_player1).getVisibility());
        // Destroying the screen must release the clip's player, leaving it in State.END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void aRemoveOnAnEmptyCartLeavesTheCountAtZero() throws Exception {
        Activity a = open();
        // A one-element array lets the anonymous watcher raise a count that the enclosing method
        // reads in its lambda.
        int[] shown = {0};
        ((TextView) row.findViewById(R.id.item_studio_tv_cart_count)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { shown[0]++; }
        });
        row.findViewById(R.id.item_studio_btn_cart_remove).performClick();
        // The count stays at "0", so waiting for a changed value would never end; any set of the
        // text is awaited instead.
        waitFor(() -> shown[0] >= 1);
        assertEquals("0", text(row, R.id.item_studio_tv_cart_count));
        row.findViewById(R.id.item_studio_btn_cart_add).performClick();
        waitFor(() -> "1".equals(text(row, R.id.item_studio_tv_cart_count)));
        // One add after that makes the cart count 1, which is enough for the order to open a chat.
        a.findViewById(R.id.tv_order_text).performClick();
        started(a, ChatActivity.class);
    }

    @Test
    public void aClosedStudioLoadsNoFiles() {
        signIn("closedViewer", "pw");
        String o = register("closedOwner");
        // The studio is never opened, although a file is added to it.
        call("/studio/add", "userid", o, "title", "Maps", "content", "Old maps");
        ActivityController<OtherProfileActivity> c = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent().putExtra("userid", o).putExtra("user", JSON.parseObject(call("/user/detail", "userid", o), User.class))).setup();
        waitFor(() -> "closedOwner".equals(text(c.get().getWindow().getDecorView(), R.id.tv_nickname)));
        // The screen is paused and resumed, then a full second of wall time passes, so a delayed
        // or repeated file load would have had time to run; the list still shows only its one
        // non-file child.
        c.pause().resume();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, ((ListView) c.get().findViewById(R.id.lv_space)).getChildCount());
    }

    private String cartCount() {
        // Reads the server's shoppingCount of the first studio file as seen by the viewer, passed
        // as cuid.
        return JSON.parseArray(call("/studio/files", "userid", owner, "cuid", viewer)).getJSONObject(0).getString("shoppingCount");
    }

    @Test
    public void followsAndFansListsFollowFromTheRowAndOpenProfiles() {
        String me = signIn("fansOwner1", "secret1").getUserid();
        String alice = register("fansAlice1"), bob = register("fansBob123"), carol = register("fansCarol1");
        call("/user/followUser", "sub", me, "obj", alice);
        call("/user/followUser", "sub", me, "obj", carol);
        call("/user/followUser", "sub", alice, "obj", me);
        call("/user/followUser", "sub", bob, "obj", me);

        Activity follows = Robolectric.buildActivity(FollowsActivity.class).setup().get();
        ListView list = follows.findViewById(R.id.lv_follows);
        waitFor(() -> list.getChildCount() == 2);
        // Both follows show Following; unfollowing the second row turns its button to Follow and
        // the server's check to "False".
        assertEquals("fansAlice1 Following, fansCarol1 Following", row(list, 0) + ", " + row(list, 1));
        list.getChildAt(1).findViewById(R.id.ib_follow).performClick();
        waitFor(() -> row(list, 1).equals("fansCarol1 Follow"));
        assertEquals("False", callJson("/user/checkFollows", "sub", me, "obj", carol).getString("follow"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(alice, started(follows, OtherProfileActivity.class).getStringExtra("userid"));

        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        ListView fanList = fans.findViewById(R.id.lv_fans);
        waitFor(() -> fanList.getChildCount() == 2);
        // Among fans, the mutual follow shows Following and the other shows Follow; following back
        // turns it to Following on the server too.
        assertEquals("fansAlice1 Following, fansBob123 Follow", row(fanList, 0) + ", " + row(fanList, 1));
        fanList.getChildAt(1).findViewById(R.id.ib_follow).performClick();
        waitFor(() -> row(fanList, 1).equals("fansBob123 Following"));
        assertEquals("True", callJson("/user/checkFollows", "sub", me, "obj", bob).getString("follow"));
        fanList.performItemClick(fanList.getChildAt(1), 1, 1);
        assertEquals(bob, started(fans, OtherProfileActivity.class).getStringExtra("userid"));
    }

    /**
     * Joins a row's nickname and follow button text, such as "name Following".
     */
    private static String row(ListView list, int i) {
        View v = list.getChildAt(i);
        return text(v, R.id.tv_nickname) + " " + text(v, R.id.ib_follow);
    }
}
