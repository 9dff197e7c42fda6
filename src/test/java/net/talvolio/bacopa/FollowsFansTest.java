package net.talvolio.bacopa;

import static net.talvolio.bacopa.MeTabTest.register;
import static net.talvolio.bacopa.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.talvolio.bacopa.activity.FansActivity;
import net.talvolio.bacopa.activity.FollowsActivity;
import net.talvolio.bacopa.activity.OtherProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowsFansTest extends AppTestCase {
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
        assertEquals("fansAlice1 Following, fansCarol1 Following", row(list, 0) + ", " + row(list, 1));
        list.getChildAt(1).findViewById(R.id.ib_follow).performClick();
        waitFor(() -> row(list, 1).equals("fansCarol1 Follow"));
        assertEquals("False", callJson("/user/checkFollows", "sub", me, "obj", carol).getString("follow"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(alice, profileOpened(follows));

        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        ListView fanList = fans.findViewById(R.id.lv_fans);
        waitFor(() -> fanList.getChildCount() == 2);
        assertEquals("fansAlice1 Following, fansBob123 Follow", row(fanList, 0) + ", " + row(fanList, 1));
        fanList.getChildAt(1).findViewById(R.id.ib_follow).performClick();
        waitFor(() -> row(fanList, 1).equals("fansBob123 Following"));
        assertEquals("True", callJson("/user/checkFollows", "sub", me, "obj", bob).getString("follow"));
        fanList.performItemClick(fanList.getChildAt(1), 1, 1);
        assertEquals(bob, profileOpened(fans));
    }

    private static String row(ListView list, int i) {
        View v = list.getChildAt(i);
        return text(v, R.id.tv_nickname) + " " + text(v, R.id.ib_follow);
    }

    private static String profileOpened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("userid");
    }
}
