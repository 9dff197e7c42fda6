package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import net.talvolio.bacopa.activity.ChooseNationalityActivity;
import net.talvolio.bacopa.activity.FollowNationalityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NationalityTest extends AppTestCase {
    @Test
    public void chooseANationByFilteringTheList() {
        String me = signIn("nationPicker1", "secret1").getUserid();
        Activity a = Robolectric.buildActivity(ChooseNationalityActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        ((EditText) a.findViewById(R.id.query)).setText("ja");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Japan", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(a::isFinishing);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("6", callJson("/user/detail", "userid", me).getString("nationid"));
    }

    @Test
    public void followedNationsAreCheckedAndPublished() {
        String me = signIn("nationFollower1", "secret1").getUserid();
        call("/user/followNations", "userid", me, "nations", "3,6");
        Intent intent = new Intent().putExtra("follownations", "3,6");
        Activity a = Robolectric.buildActivity(FollowNationalityActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("United Kingdom", list.getItemAtPosition(2));
        assertEquals(2, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(2) && list.isItemChecked(5));
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.performItemClick(null, 9, 9);
        assertTrue(!list.isItemChecked(2) && list.isItemChecked(9));
        a.findViewById(R.id.ib_publish).performClick();
        waitFor(a::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("6,10", callJson("/user/detail", "userid", me).getString("FollowNations"));
    }
}
