/*
 * Exercises the Me tab and the screens it opens. Each test sets the signed-in user's profile,
 * follows, fans and nations on the server through HTTP calls, then builds the screen under
 * Robolectric. The Me tab inside MainActivity is expected to show the server's values, store them
 * in local User and Nation rows, toggle the studio and start one activity per row. Other tests
 * cover one stored User row per user id, an avatar changed through camera and crop results, a name
 * and intro changed through IntroActivity, and picking or following nations.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.talvolio.bacopa.activity.*;
import net.talvolio.bacopa.bean.Nation;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Me tab, my profile and nationality. */
public class MeTabTest extends AppTestCase {
    @Test
    public void meTabShowsTheServerProfileStoresItAndOpensEachRow() {
        String me = signIn("meTabOwner", "secret1").getUserid();
        // A second registered user follows me; this is the one fan that the tab counts below.
        call("/user/followUser", "sub", register("meTabFan"), "obj", me);
        call("/user/update", "userid", me, "username", "meTabRenamed", "intro", "Hello from Lyon");
        call("/user/nation", "userid", me, "nationid", "4");
        call("/user/followNations", "userid", me, "nations", "6,3");
        // A local Nation row for id 6 is saved under another name; the tab's "Japan" and the
        // stored count of 1 below show the server's name written into that same row, not a new row
        // beside it.
        nation("6", "Nippon");

        bindVpnService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // The fragment is added under the tag "me" some time after the click, so its lookup is
        // waited for before its view is read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("me") != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        waitFor(() -> "meTabRenamed".equals(text(tab, R.id.tv_nickname)));
        // Seven fields are joined with spaces so one assertion covers them all: the intro, four
        // counts, the home nation 4 shown as France, and the followed nations "6,3" shown in that
        // order as "Japan UK".
        assertEquals("Hello from Lyon Follows (0) Fans (1) Posts (0) Responses (0) France Japan UK ", text(tab, R.id.tv_introduce)
                + " " + text(tab, R.id.tv_follows) + " " + text(tab, R.id.tv_fans) + " " + text(tab, R.id.tv_post) + " "
                + text(tab, R.id.tv_response) + " " + text(tab, R.id.tv_country) + " " + text(tab, R.id.tv_follow_country));
        // the stored rows now hold the server's values, one row per id
        User row = User.FindOneByUserid(me);
        // The name and nationid come from the server's update, and the query count proves the tab
        // updated the stored row instead of inserting another one for the same userid.
        assertEquals("meTabRenamed 4 1", row.getName() + " " + row.getNationid() + " " + User.find(User.class, "userid = ?", me).size());
        assertEquals("Japan 1", Nation.FindOneByNationid("6").getEnNameSimple() + " " + Nation.find(Nation.class, "nationid = ?", "6").size());

        // Two clicks, first opening and then closing the studio; after each one the test waits for
        // the server's StudioIsOpen flag to match.
        for (boolean open : new boolean[]{true, false}) {
            tab.findViewById(R.id.toggle_studio_all_in_one).performClick();
            waitFor(() -> callJson("/user/detail", "userid", me).getBooleanValue("StudioIsOpen") == open);
        }

        int[] rows = {R.id.layout_header, R.id.layout_follow, R.id.layout_fans, R.id.layout_post, R.id.layout_response,
                R.id.layout_studio, R.id.layout_from_country, R.id.layout_follow_country, R.id.layout_feedback};
        Class<?>[] screens = {MyProfileActivity.class, FollowsActivity.class, FansActivity.class, CallActivity.class,
                ResponseActivity.class, StudioActivity.class, ChooseNationalityActivity.class, FollowNationalityActivity.class,
                FeedActivity.class};
        // rows and screens pair by index: clicking rows[i] must start screens[i].
        for (int i = 0; i < rows.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            tab.findViewById(rows[i]).performClick();
            Intent next = started(main, screens[i]);
            // Only three rows pass data checked here: the header passes the whole User with the
            // new name, the studio passes the user id, and the followed nations pass the server's
            // comma list unchanged.
            if (i == 0) assertEquals("meTabRenamed", ((User) next.getSerializableExtra("user")).getName());
            if (i == 5) assertEquals(me, next.getStringExtra("userid"));
            if (i == 7) assertEquals("6,3", next.getStringExtra("follownations"));
        }
    }

    @Test
    public void userRowsAreOnePerUseridAndShowOnlyStoredNations() {
        // The same userid is saved twice with different names, and the assertion below expects the
        // first name kept and a single row.
        for (String name : new String[]{"first", "second"}) {
            User u = new User();
            u.setUserid("rowU1");
            u.setName(name);
            u.setNationid("3");
            // Nation 99 has no stored row, so getFollowNationsShow returns only the stored UK
            // entry and skips the unknown id.
            u.setFollowNations("3,99");
            u.save();
        }
        nation("3", "UK");
        User found = User.FindOneByUserid("rowU1");
        assertEquals("first 1 UK", found.getName() + " " + User.find(User.class, "userid = ?", "rowU1").size() + " " + found.getNation().getEnNameSimple());
        assertEquals(1, found.getFollowNationsShow().size());
        assertEquals("UK", found.getFollowNationsShow().get(0).getEnNameSimple());
    }

    @Test
    public void avatarFromTheCameraThenEditNameAndIntro() throws Exception {
        // External storage must read as mounted and a provider must answer under the media store
        // authority before the camera option builds its output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String me = signIn("profOwner1", "secret1").getUserid();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent().putExtra("user", User.FindOneByUserid(me))).setup().get();
        View screen = profile.getWindow().getDecorView();

        // the camera writes the file its intent names, the cropper the one its intent names
        chooseItem(profile, 1);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(image(30, 40).toPath(), output(camera).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result is expected to start the cropper, which is answered the same way with
        // a 32x32 image at the cropper's own output path.
        Intent crop = started(profile, CropImageActivity.class);
        Files.copy(image(32, 32).toPath(), output(crop).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = callJson("/user/detail", "userid", me).getString("avatar");
        // The server's stored avatar holds exactly the cropped file's bytes, not the camera's.
        assertArrayEquals(Files.readAllBytes(output(crop).toPath()), callBytes("/" + avatar));
        // The local User row picks up the new avatar path as well, but later than the server, so
        // it is waited for.
        waitFor(() -> avatar.equals(User.FindOneByUserid(me).getAvatar()));

        // Item 2 opens the name and intro editor, which is then built from the exact intent the
        // profile started.
        chooseItem(profile, 2);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, edit).setup().get();
        // a name another user has is refused: the screen stays and nothing is saved
        register("profTaken1");
        ((TextView) intro.findViewById(R.id.et_name)).setText("profTaken1");
        intro.findViewById(R.id.btn_save).performClick();
        waitForToast(R.string.username_already_exist);
        assertFalse(intro.isFinishing());
        assertEquals("profOwner1", callJson("/user/detail", "userid", me).getString("name"));
        ((TextView) intro.findViewById(R.id.et_name)).setText("profOwner renamed");
        ((TextView) intro.findViewById(R.id.et_intro)).setText("I like tea");
        intro.findViewById(R.id.btn_save).performClick();
        waitFor(intro::isFinishing);
        // The editor's result code is handed back to the profile by hand, and the profile is then
        // expected to reload and show the new name and intro while the avatar stays unchanged.
        shadowOf(profile).receiveResult(edit, shadowOf(intro).getResultCode(), null);
        waitFor(() -> "profOwner renamed".equals(text(screen, R.id.tv_nickname)));
        assertEquals("I like tea " + avatar, text(screen, R.id.tv_introduction) + " " + callJson("/user/detail", "userid", me).getString("avatar"));
    }

    @Test
    public void chooseANationByFilteringTheList() {
        String me = signIn("nationPicker1", "secret1").getUserid();
        Activity a = Robolectric.buildActivity(ChooseNationalityActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // Ten nations load first; typing "ja" into the query box filters the adapter down to one
        // plain string item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        ((TextView) a.findViewById(R.id.query)).setText("ja");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Japan", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(a::isFinishing);
        // Choosing Japan stores nationid 6 on the server and shows an "Updated" toast.
        assertEquals("Updated 6", ShadowToast.getTextOfLatestToast() + " " + callJson("/user/detail", "userid", me).getString("nationid"));
    }

    @Test
    public void followedNationsAreCheckedAndPublished() {
        String me = signIn("nationFollower1", "secret1").getUserid();
        // Positions are nation ids minus one: "3,6" checks positions 2 and 5; unchecking 2 and
        // checking 9 then publishes "6,10".
        Activity a = Robolectric.buildActivity(FollowNationalityActivity.class, new Intent().putExtra("follownations", "3,6")).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("United Kingdom", list.getItemAtPosition(2));
        assertTrue(list.getCheckedItemCount() == 2 && list.isItemChecked(2) && list.isItemChecked(5));
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Position 9 may have no child view on screen, so the click passes a null view and relies
        // on the position alone.
        list.performItemClick(null, 9, 9);
        assertTrue(!list.isItemChecked(2) && list.isItemChecked(9));
        a.findViewById(R.id.ib_publish).performClick();
        waitFor(a::isFinishing);
        assertEquals("Done 6,10", ShadowToast.getTextOfLatestToast() + " " + callJson("/user/detail", "userid", me).getString("FollowNations"));
    }

    /**
     * Saves a local Nation row holding only an id and a short English name.
     */
    private static void nation(String id, String name) {
        Nation n = new Nation();
        n.setNationid(id);
        n.setEnNameSimple(name);
        n.save();
    }

    /**
     * Opens the modify-profile dialog and clicks the given item of the latest alert dialog.
     */
    private static void chooseItem(Activity profile, int item) {
        profile.findViewById(R.id.tv_modify_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static File output(Intent intent) {
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /**
     * Android scans a camera intent's file:// output into the media store before the camera starts (for
     * apps below API 30); Robolectric has no media provider, so this one answers with the file's own uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining provider operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
