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
    public void avatarFromPickedImageAndCameraThenEditNameAndIntro() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String me = signIn("profOwner1", "secret1").getUserid();
        Intent start = new Intent().putExtra("user", User.FindOneByUserid(me));
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, start).setup().get();

        // a picked image: the picker returns its uri, then the cropper writes the square file
        chooseItem(profile, 0);
        Intent pick = waitForStarted(profile);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = image(40, 30);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        byte[] cropped = crop(profile);
        String avatar = callJson("/user/detail", "userid", me).getString("avatar");
        assertArrayEquals(cropped, get("/" + avatar));

        // a camera file: the camera writes to the file named in the intent
        chooseItem(profile, 1);
        Intent camera = waitForStarted(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(image(30, 40).toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        cropped = crop(profile);
        String avatar2 = callJson("/user/detail", "userid", me).getString("avatar");
        assertArrayEquals(cropped, get("/" + avatar2));
        assertEquals(false, avatar.equals(avatar2));
        waitFor(() -> avatar2.equals(User.FindOneByUserid(me).getAvatar()));

        // edit profile opens IntroActivity; its save comes back as a refresh
        chooseItem(profile, 2);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), edit.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, edit).setup().get();
        ((TextView) intro.findViewById(R.id.et_name)).setText("profOwner renamed");
        ((TextView) intro.findViewById(R.id.et_intro)).setText("I like tea");
        intro.findViewById(R.id.btn_save).performClick();
        waitFor(intro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "profOwner renamed".equals(((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString()));
        assertEquals("I like tea", ((TextView) profile.findViewById(R.id.tv_introduction)).getText().toString());
        assertEquals(avatar2, callJson("/user/detail", "userid", me).getString("avatar"));
        assertEquals("profOwner renamed", User.FindOneByUserid(me).getName());
    }

    private static void chooseItem(Activity profile, int item) {
        profile.findViewById(R.id.tv_modify_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Plays the cropper: writes the square picture to the output the crop intent names, and answers OK. */
    private static byte[] crop(Activity profile) throws Exception {
        Intent crop = waitForStarted(profile);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(image(32, 32).toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        byte[] data = Files.readAllBytes(out.toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return data;
    }

    /**
     * Android scans a camera intent's file:// output into the media store before it starts the camera
     * (apps that target API < 30); Robolectric has no media provider, so this one answers the scan with
     * the file's own uri.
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

    static Intent waitForStarted(Activity activity) {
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
