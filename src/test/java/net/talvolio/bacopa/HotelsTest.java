/*
 * Drives HotelsActivity under Robolectric against the server that the base class's call helpers
 * reach. Each test first sets up the server side, such as a signed-in user whose current scene is
 * set over HTTP, then builds the activity. It then checks the list rows, the latest toast and,
 * after a pick, the server's own scene list. The tests cover three hotels with the current one
 * marked, a pick that finishes the screen, row colouring after views are reused on a short screen,
 * and a load that fails.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.easemob.chatuidemo.BacopaApplication;

import net.talvolio.bacopa.activity.HotelsActivity;
import net.talvolio.bacopa.utils.Apptools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class HotelsTest extends AppTestCase {
    @Test
    public void listsScenesWithTheCurrentOneMarkedAndAPickSetsIt() {
        String id = signIn("hotels8", "abc123").getUserid();
        callJson("/user/setscene", "userid", id, "sceneid", "2");
        HotelsActivity a = Robolectric.buildActivity(HotelsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_hotels);
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(new String[] {"Garden Hotel", "Peace Hotel", "Friendship Hotel"}[i],
                    ((TextView) row.findViewById(R.id.tv_scene_name)).getText().toString());
            // Scene id 2 was set above and is expected on the second row (index 1), so only that
            // row's check mark is VISIBLE; the others are INVISIBLE rather than GONE.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.iv_hotel_checkbox).getVisibility());
        }

        // Picking row 2 finishes the screen at once, while the toast and the server change arrive
        // later, so only the toast is waited for.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(a.isFinishing());
        waitFor(() -> "Hotel set".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray scenes = JSON.parseArray(call("/scene/slist", "userid", id));
        // The server now marks the picked scene followed and no longer marks the one at index 1,
        // so a pick replaces the current scene rather than adding a second one.
        assertTrue(scenes.getJSONObject(2).getBooleanValue("followed"));
        assertEquals(false, scenes.getJSONObject(1).getBooleanValue("followed"));
    }

    @Test
    @Config(qualifiers = "h120dp")
    public void aHotelScrolledIntoTheFollowedOnesRowIsNotGrey() {
        String id = signIn("hotels9", "abc123").getUserid();
        callJson("/user/setscene", "userid", id, "sceneid", "2");
        HotelsActivity a = Robolectric.buildActivity(HotelsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_hotels);
        waitFor(() -> list.getChildCount() == 1);
        // scrolled to the end, where only the last hotel shows, then back to the top in one jump
        for (int i = 0; i < 15; i++) {
            list.scrollListBy(20);
        }
        list.setSelection(0);
        waitFor(() -> !list.isLayoutRequested());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_scene_name);
        assertEquals("Garden Hotel", name.getText().toString());
        // The first hotel is drawn in a view last bound to a different hotel, and its text must
        // not keep that row's grey colour.
        assertNotEquals(Color.rgb(0x95, 0xa5, 0xa6), name.getCurrentTextColor());
    }

    @Test
    public void aFailedLoadShowsTheNetworkError() {
        // The user id has no account on the server, so the load fails with a toast and the list
        // adapter is left unset rather than set to an empty list.
        Apptools.setCurrentUserId(BacopaApplication.getInstance(), "nobody8");
        HotelsActivity a = Robolectric.buildActivity(HotelsActivity.class).setup().get();
        waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ((ListView) a.findViewById(R.id.lv_hotels)).getAdapter());
    }
}
