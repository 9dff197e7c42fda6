package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.talvolio.bacopa.activity.CallActivity;
import net.talvolio.bacopa.activity.ChooseNationalityActivity;
import net.talvolio.bacopa.activity.FansActivity;
import net.talvolio.bacopa.activity.FeedActivity;
import net.talvolio.bacopa.activity.FollowNationalityActivity;
import net.talvolio.bacopa.activity.FollowsActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.MyProfileActivity;
import net.talvolio.bacopa.activity.ResponseActivity;
import net.talvolio.bacopa.activity.StudioActivity;
import net.talvolio.bacopa.bean.Nation;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.vpn.SSJVPNService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MeTabTest extends AppTestCase {
    @Test
    public void meTabShowsTheServerProfileStoresItAndOpensEachRow() {
        String me = signIn("meTabOwner", "secret1").getUserid();
        String fan = callJson("/user/register", "username", "meTabFan", "password", "x").getJSONObject("user").getString("userid");
        call("/user/followUser", "sub", fan, "obj", me);
        call("/user/update", "userid", me, "username", "meTabRenamed", "intro", "Hello from Lyon");
        call("/user/nation", "userid", me, "nationid", "4");
        call("/user/followNations", "userid", me, "nations", "6,3");
        Nation old = new Nation();
        old.setNationid("6");
        old.setEnNameSimple("Nippon");
        old.save();

        bindVpn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("me") != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        waitFor(() -> "meTabRenamed".equals(text(tab, R.id.tv_nickname)));
        assertEquals("Hello from Lyon", text(tab, R.id.tv_introduce));
        assertEquals("Follows (0)", text(tab, R.id.tv_follows));
        assertEquals("Fans (1)", text(tab, R.id.tv_fans));
        assertEquals("Posts (0)", text(tab, R.id.tv_post));
        assertEquals("Responses (0)", text(tab, R.id.tv_response));
        assertEquals("France", text(tab, R.id.tv_country));
        assertEquals("Japan UK ", text(tab, R.id.tv_follow_country));
        User row = User.FindOneByUserid(me);
        assertEquals("meTabRenamed", row.getName());
        assertEquals("4", row.getNationid());
        assertEquals(1, User.find(User.class, "userid = ?", me).size());
        assertEquals("Japan", Nation.FindOneByNationid("6").getEnNameSimple());
        assertEquals(1, Nation.find(Nation.class, "nationid = ?", "6").size());

        tab.findViewById(R.id.toggle_studio_all_in_one).performClick();
        waitFor(() -> callJson("/user/detail", "userid", me).getBooleanValue("StudioIsOpen"));
        tab.findViewById(R.id.toggle_studio_all_in_one).performClick();
        waitFor(() -> !callJson("/user/detail", "userid", me).getBooleanValue("StudioIsOpen"));

        int[] rows = {R.id.layout_header, R.id.layout_follow, R.id.layout_fans, R.id.layout_post, R.id.layout_response,
                R.id.layout_studio, R.id.layout_from_country, R.id.layout_follow_country, R.id.layout_feedback};
        Class<?>[] screens = {MyProfileActivity.class, FollowsActivity.class, FansActivity.class, CallActivity.class,
                ResponseActivity.class, StudioActivity.class, ChooseNationalityActivity.class, FollowNationalityActivity.class,
                FeedActivity.class};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tab.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) assertEquals("meTabRenamed", ((User) next.getSerializableExtra("user")).getName());
            if (i == 5) assertEquals(me, next.getStringExtra("userid"));
            if (i == 7) assertEquals("6,3", next.getStringExtra("follownations"));
        }
    }

    @Test
    public void userAndNationRowsAreKeptOnePerId() {
        User a = new User();
        a.setUserid("rowU1");
        a.setName("first");
        a.setNationid("3");
        a.save();
        User dup = new User();
        dup.setUserid("rowU1");
        dup.setName("second");
        dup.setFollowNations("3,99");
        dup.save();
        Nation uk = new Nation();
        uk.setNationid("3");
        uk.setEnNameSimple("UK");
        uk.save();

        User found = User.FindOneByUserid("rowU1");
        assertEquals("first", found.getName());
        assertEquals(1, User.find(User.class, "userid = ?", "rowU1").size());
        assertEquals(0, found.getFollowNationsShow().size());
        assertNull(User.FindOneByUserid("rowNobody"));

        found.setFollowNations("3,99");
        found.save();
        List<Nation> shown = User.FindOneByUserid("rowU1").getFollowNationsShow();
        assertEquals(1, shown.size());
        assertEquals("UK", shown.get(0).getEnNameSimple());
    }

    /** MeFragment binds the VPN service: give Robolectric the service's own binder, as a device would. */
    static void bindVpn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, SSJVPNService.class).setAction(SSJVPNService.class.getName());
        IBinder binder = Robolectric.buildService(SSJVPNService.class, i).create().get().onBind(i);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, SSJVPNService.class), binder);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
