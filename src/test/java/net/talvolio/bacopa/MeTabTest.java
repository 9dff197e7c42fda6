package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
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
        call("/user/followUser", "sub", register("meTabFan"), "obj", me);
        call("/user/update", "userid", me, "username", "meTabRenamed", "intro", "Hello from Lyon");
        call("/user/nation", "userid", me, "nationid", "4");
        call("/user/followNations", "userid", me, "nations", "6,3");
        nation("6", "Nippon");

        bindVpn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("me") != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        waitFor(() -> "meTabRenamed".equals(text(tab, R.id.tv_nickname)));
        assertEquals("Hello from Lyon Follows (0) Fans (1) Posts (0) Responses (0) France Japan UK ", text(tab, R.id.tv_introduce)
                + " " + text(tab, R.id.tv_follows) + " " + text(tab, R.id.tv_fans) + " " + text(tab, R.id.tv_post) + " "
                + text(tab, R.id.tv_response) + " " + text(tab, R.id.tv_country) + " " + text(tab, R.id.tv_follow_country));
        // the stored rows now hold the server's values, one row per id
        User row = User.FindOneByUserid(me);
        assertEquals("meTabRenamed 4 1", row.getName() + " " + row.getNationid() + " " + User.find(User.class, "userid = ?", me).size());
        assertEquals("Japan 1", Nation.FindOneByNationid("6").getEnNameSimple() + " " + Nation.find(Nation.class, "nationid = ?", "6").size());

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
    public void userRowsAreOnePerUseridAndShowOnlyStoredNations() {
        for (String name : new String[]{"first", "second"}) {
            User u = new User();
            u.setUserid("rowU1");
            u.setName(name);
            u.setNationid("3");
            u.setFollowNations("3,99");
            u.save();
        }
        nation("3", "UK");
        User found = User.FindOneByUserid("rowU1");
        assertEquals("first", found.getName());
        assertEquals(1, User.find(User.class, "userid = ?", "rowU1").size());
        assertEquals("UK", found.getNation().getEnNameSimple());
        List<Nation> shown = found.getFollowNationsShow();
        assertEquals(1, shown.size());
        assertEquals("UK", shown.get(0).getEnNameSimple());
    }

    private static void nation(String id, String name) {
        Nation n = new Nation();
        n.setNationid(id);
        n.setEnNameSimple(name);
        n.save();
    }

    /** MeFragment binds the VPN service: Robolectric gets the service's own binder, as on a device. */
    static void bindVpn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, SSJVPNService.class).setAction(SSJVPNService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, SSJVPNService.class),
                Robolectric.buildService(SSJVPNService.class, i).create().get().onBind(i));
    }

    static String register(String name) {
        return callJson("/user/register", "username", name, "password", "x").getJSONObject("user").getString("userid");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
