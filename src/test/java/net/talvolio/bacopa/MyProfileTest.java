package net.talvolio.bacopa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import net.talvolio.bacopa.activity.IntroActivity;
import net.talvolio.bacopa.activity.MyProfileActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyProfileTest extends AppTestCase {
    @Test
    public void avatarFromTheCameraThenEditNameAndIntro() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String me = signIn("profOwner1", "secret1").getUserid();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent().putExtra("user", User.FindOneByUserid(me))).setup().get();

        chooseItem(profile, 1);
        Intent camera = started(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(image(30, 40).toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        String avatar = cropAndCheckAvatar(profile, me);
        waitFor(() -> avatar.equals(User.FindOneByUserid(me).getAvatar()));

        chooseItem(profile, 2);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, edit).setup().get();
        ((TextView) intro.findViewById(R.id.et_name)).setText("profOwner renamed");
        ((TextView) intro.findViewById(R.id.et_intro)).setText("I like tea");
        intro.findViewById(R.id.btn_save).performClick();
        waitFor(intro::isFinishing);
        shadowOf(profile).receiveResult(edit, shadowOf(intro).getResultCode(), null);
        waitFor(() -> "profOwner renamed".equals(MeTabTest.text(profile.getWindow().getDecorView(), R.id.tv_nickname)));
        assertEquals("I like tea", MeTabTest.text(profile.getWindow().getDecorView(), R.id.tv_introduction));
        assertEquals(avatar, callJson("/user/detail", "userid", me).getString("avatar"));
    }

    private static void chooseItem(Activity profile, int item) {
        profile.findViewById(R.id.tv_modify_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Plays the cropper (writes the square picture where the crop intent says, answers OK); the server's avatar is that file. */
    private static String cropAndCheckAvatar(Activity profile, String me) throws Exception {
        Intent crop = started(profile);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(image(32, 32).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        String avatar = callJson("/user/detail", "userid", me).getString("avatar");
        assertArrayEquals(Files.readAllBytes(out.toPath()), get("/" + avatar));
        return avatar;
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
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static File image(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static byte[] get(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("bacopa.server") + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
