package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.BacopaApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Picasso;

import butterknife.internal.DebouncingOnClickListener;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.vpn.SSJVPNService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/**
 * Starts the stub server on a free port for each test and points the app at it through the
 * bacopa.server setting (unless that is already set from outside, e.g. to a standalone server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private StubServer server;

    @Before
    public void startServer() {
        if (System.getProperty("bacopa.server") == null) {
            server = StubServer.start(0);
            System.setProperty("bacopa.server", server.url());
        }
    }

    /**
     * Static state that a new app process starts with (Robolectric keeps the classes between tests):
     * ButterKnife takes clicks again only after a post to the main looper, and EventBus keeps the
     * fragments of earlier tests registered.
     */
    @Before
    public void resetStatics() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            System.clearProperty("bacopa.server");
        }
    }

    /** BacopaApplication installs Picasso's singleton, which a new app process starts without. */
    @After
    public void dropPicasso() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** How many server calls have answered so far; their callbacks are then posted. */
    public static long answered() {
        return ((ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtils.class, "client"))
                .getThreadPool()).getCompletedTaskCount();
    }

    /** A request to the stub server as another phone would make it; returns the JSON reply. */
    public static String call(String path, String... keyValues) {
        return new String(callBytes(path, keyValues), StandardCharsets.UTF_8);
    }

    /** The same request; returns the reply as it came (a stored file's bytes, say). */
    public static byte[] callBytes(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bacopa.server") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject callJson(String path, String... keyValues) {
        return JSON.parseObject(call(path, keyValues));
    }

    /** Registers a user on the server and signs the app in as that user, as a login does. */
    public static User signIn(String name, String password) {
        String md5 = StringUtils.encryptMd5(password);
        callJson("/user/register", "username", name, "password", md5, "oslanguage", "en");
        User user = JSON.parseObject(callJson("/user/login", "username", name, "password", md5)
                .getString("user"), User.class);
        user.Update();
        Apptools.setCurrentUserId(BacopaApplication.getInstance(), user.getUserid());
        return user;
    }

    /** Registers a user on the server as another phone would; returns its id. */
    public static String register(String name) {
        return callJson("/user/register", "username", name, "password", "x").getJSONObject("user").getString("userid");
    }

    /** Adds a card by the user on the server; returns its id. */
    public static String addCard(String userid, String content) {
        return callJson("/card/add", "userid", userid, "content", content).getJSONObject("card").getString("cardid");
    }

    /** Stores data under key on the stub server's qiniu host, with a user/qntoken token, as the app's uploads do. */
    public static void upload(String userid, String key, byte[] data) {
        String token = callJson("/user/qntoken", "userid", userid).getString("uptoken");
        int[] status = {0};
        HttpUtils.newUploadManager().put(data, key, token, (k, info, response) -> status[0] = info.statusCode, null);
        waitFor(() -> status[0] != 0);
        if (status[0] != 200) throw new AssertionError("upload failed: " + status[0]);
    }

    /** MeFragment binds the VPN service: Robolectric hands it the service's own binder, as on a device. */
    public static void bindVpnService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, SSJVPNService.class).setAction(SSJVPNService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, SSJVPNService.class),
                Robolectric.buildService(SSJVPNService.class, i).create().get().onBind(i));
    }

    /** Puts the device at the given place through Android's location service. */
    public static void setDeviceLocation(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        waitFor(() -> BacopaApplication.getInstance().mLongitude == lng);
    }

    /** A black PNG file of the given size. */
    public static File image(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Waits for the next screen the activity starts, which must be of the given class. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits until a toast with the string has been shown. */
    public static void waitForToast(int text) {
        waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)));
    }

    /** Makes the voice clip at url known to Android's player; the first player created next goes in the slot. */
    public static ShadowMediaPlayer[] clip(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = player[0] == null ? shadow : player[0]);
        return player;
    }

    /** Taps a play button: the tap returns while the clip is prepared, and the clip plays once it is. */
    public static void play(View button, ShadowMediaPlayer player) {
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** Unlikes the card in the row, liked before it was shown, and likes it again; bound again after each tap as after a scroll away and back. */
    public static void unlikeAndLike(RecyclerView rv, int position, int heart, String card) {
        for (String count : new String[]{"0", "1"}) {
            row(rv, position).findViewById(heart).performClick();
            assertEquals(count, text(row(rv, position), heart));
            waitFor(() -> count.equals(callJson("/card/detail", "cardid", card).getString("supportCount")));
            rv.getAdapter().notifyDataSetChanged();
            waitFor(() -> row(rv, position) != null);
        }
    }

    /** Opens the menu of an overflow button and picks the item. */
    public static void chooseOverflow(View button, int item) {
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The view of the list's row at the position, or null while the list shows none there. */
    public static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The text of the TextView with the id under root, or null when there is no root (a row not shown yet). */
    public static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether Picasso has put the picture it loaded into the ImageView with the id under root. */
    public static boolean loaded(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** The drawable resource that the ImageView with the id under root shows. */
    public static int shown(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The ids and texts of the visible views, one per line, as the screen shows them. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        appendViews(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void appendViews(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(tv.getText().length() > 0 ? tv.getText() : tv.getHint() == null ? "" : "(" + tv.getHint() + ")")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
