package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.OtherProfileActivity;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.CallFragment;
import net.talvolio.bacopa.vpn.SSJVPNService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {
    static String addCard(User u, String text) {
        return callJson("/card/add", "userid", u.getUserid(), "content", text).getJSONObject("card").getString("cardid");
    }

    /** Lets MeFragment's bindService reach the VPN service as on a device. */
    static void bindVpnService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, SSJVPNService.class).setAction(SSJVPNService.class.getName());
        IBinder binder = Robolectric.buildService(SSJVPNService.class, i).create().get().onBind(i);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, SSJVPNService.class), binder);
    }

    /** The next screen the activity started, which must be of the given class. */
    static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void waitForToast(int text) {
        waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)));
    }

    static <T extends View> T itemView(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tabsKeepTheirFragmentsAndResultsReachThem() {
        User bob = signIn("home_bob", "pw");
        String card = addCard(bob, "Bob's card");
        User ann = signIn("home_ann", "pw");
        bindVpnService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");

        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> screenText(main).contains("tv_nickname: home_ann"));
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(home.isHidden());
        main.findViewById(R.id.tab_discover).performClick();
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> !home.isHidden());
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("home"));
        assertSame(me, main.getSupportFragmentManager().findFragmentByTag("me"));
        assertTrue(me.isHidden());

        // 311: the comment screen's count comes back to the card in Home
        itemView(rv, 0, R.id.btn_comment).performClick();
        Intent comment = started(main, CommentActivity.class);
        shadowOf(main).receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra("cardid", card).putExtra("comments", "7"));
        waitFor(() -> "7".equals(((TextView) itemView(rv, 0, R.id.btn_comment)).getText().toString()));

        // 202: a profile screen's result refreshes Me from the server
        callJson("/user/update", "userid", ann.getUserid(), "username", "home_ann2");
        itemView(rv, 0, R.id.iv_avatar).performClick();
        Intent profile = started(main, OtherProfileActivity.class);
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, null);
        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> screenText(main).contains("tv_nickname: home_ann2"));
        assertFalse(me.isHidden());
    }

    static String itemText(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void homeFeedIsNewestFirstPagesOnAndRefreshes() {
        User ann = signIn("feed_ann", "pw");
        for (int i = 1; i <= 12; i++) {
            addCard(ann, "feed " + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "feed 12".equals(itemText(rv, 0)));

        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollBy(0, 100000);
        waitFor(() -> "feed 1".equals(itemText(rv, 11)));
        assertEquals("feed 2", itemText(rv, 10));

        // Home tapped again: to the top first, then a refresh
        addCard(ann, "feed 13");
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> "feed 12".equals(itemText(rv, 0)));
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "feed 13".equals(itemText(rv, 0)));

        addCard(ann, "feed 14");
        ((CallFragment) main.getSupportFragmentManager().findFragmentByTag("home")).onRefresh();
        waitFor(() -> "feed 14".equals(itemText(rv, 0)));

        addCard(ann, "feed 15");
        EventBus.getDefault().post(CallFragment.REFRESH);
        waitFor(() -> "feed 15".equals(itemText(rv, 0)));
    }
}
