/*
 * Robolectric tests for start, login, register, terms and the guide. Each test builds a screen,
 * fills fields, clicks, and checks the toast, the next started activity and what was stored.
 * Replies arrive later, so the tests idle the main looper and use waitFor on a condition before
 * asserting.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.easemob.chatuidemo.BacopaApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.net.ServerSocket;

import net.talvolio.bacopa.activity.GuideActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.MyLoginActivity;
import net.talvolio.bacopa.activity.RegisterActivity;
import net.talvolio.bacopa.activity.UserTermActivity;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, register, terms and guide. */
public class AccountTest extends AppTestCase {
    /**
     * Passwords are sent and stored as this hash, so the tests hash before registering or
     * comparing.
     */
    private static String md5(String s) {
        return StringUtils.encryptMd5(s);
    }

    /** Clicks and returns the toast the click shows. */
    private static String clickToast(View v) {
        // The reset comes first so that a toast left over from an earlier click cannot satisfy the
        // wait. Idling runs the work the click posted, and waitFor covers a toast that only
        // appears after a reply.
        ShadowToast.reset();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, which lets tests assert that no screen was
        // opened.
        return i == null ? null : shadowOf(i).getIntentClass();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void storedChatCredentialsGoStraightToMain() {
        // Stored credentials alone are enough. The login screen forwards to main and finishes
        // without inflating its form, which is why the account field is absent.
        BacopaApplication.getInstance().setUserName("someone");
        BacopaApplication.getInstance().setPassword(md5("secret1"));
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        assertEquals(MainActivity.class, next(login));
        assertTrue(login.isFinishing());
        assertNull(login.findViewById(R.id.et_account));
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        // Creates the account directly, with a nation and two followed nations, so the test can
        // check that login copies them into the local User row.
        String id = callJson("/user/register", "username", "acct_login", "password", md5("secret1")).getJSONObject("user").getString("userid");
        callJson("/user/nation", "userid", id, "nationid", "2");
        callJson("/user/followNations", "userid", id, "nations", "3,4");
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        fill(login, R.id.et_account, "acct_login");
        fill(login, R.id.et_password, "secret1");
        assertTrue(Apptools.isFirstStart(login));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class, next(login));
        assertFalse(Apptools.isFirstStart(login));
        assertEquals(id, Apptools.getCurrentUserId(login));
        // The chat account name is the user id, not the typed name, and the stored password is the
        // hash.
        assertEquals(id, BacopaApplication.getInstance().getUserName());
        assertEquals(md5("secret1"), BacopaApplication.getInstance().getPassword());
        assertTrue(DemoHXSDKHelper.getInstance().isLogined());
        User row = User.FindOneByUserid(id);
        assertEquals("acct_login", row.getName());
        // Nation id 2 reads back as USA, and the followed ids 3,4 keep their order, so the second
        // entry is France.
        assertEquals("USA", row.getNation().getEnNameSimple());
        assertEquals(2, row.getFollowNationsShow().size());
        assertEquals("France", row.getFollowNationsShow().get(1).getEnNameSimple());
    }

    @Test
    public void loginRefusals() throws Exception {
        callJson("/user/register", "username", "acct_login", "password", md5("secret1"));
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        fill(login, R.id.et_account, "acct_login");
        // With the password empty, the check fails before any request, and no progress dialog is
        // opened.
        assertEquals(login.getString(R.string.input_cannot_null), clickToast(button));
        assertNull(ShadowDialog.getLatestDialog());

        fill(login, R.id.et_account, "acct_nobody");
        fill(login, R.id.et_password, "secret1");
        assertEquals(login.getString(R.string.user_not_exist), clickToast(button));
        fill(login, R.id.et_account, "acct_login");
        fill(login, R.id.et_password, "secret2");
        assertEquals(login.getString(R.string.wrong_pwd), clickToast(button));
        // A wrong password clears the account field and leaves no current user.
        assertEquals("", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertNull(Apptools.getCurrentUserId(login));

        String server = System.getProperty("bacopa.server");
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        // Pointing bacopa.server at that port makes the login request fail to connect, so login
        // reports failure.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("bacopa.server", "http://127.0.0.1:" + closed);
        try {
            fill(login, R.id.et_account, "acct_login");
            fill(login, R.id.et_password, "secret1");
            assertEquals(login.getString(R.string.login_failed), clickToast(button));
        } finally {
            // Puts the previous server back so later steps and tests reach it again.
            System.setProperty("bacopa.server", server);
        }
        // None of the refusals, including the connection failure, leaves the login screen.
        assertNull(next(login));
    }

    /**
     * Fills all three fields and ticks the terms box, so each test changes only the thing it
     * checks.
     */
    private static RegisterActivity fillRegister(String name, String pwd, String repeat) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(reg, R.id.et_username, name);
        fill(reg, R.id.et_password, pwd);
        fill(reg, R.id.et_repeat_password, repeat);
        ((CheckBox) reg.findViewById(R.id.cb_use_term)).setChecked(true);
        return reg;
    }

    @Test
    public void registerSignsInAndOpensMain() {
        // A space in the name is accepted, unlike the "!" that registerChecks sees rejected.
        RegisterActivity reg = fillRegister("acct_new 01", "secret_1", "secret_1");
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        assertEquals(MainActivity.class, next(reg));
        String id = Apptools.getCurrentUserId(reg);
        // Logging in with the same name and hashed password returns the id the app now holds,
        // which shows the account was created on the server.
        assertEquals(id, callJson("/user/login", "username", "acct_new 01", "password", md5("secret_1")).getJSONObject("user").getString("userid"));
        assertEquals("acct_new 01", User.FindOneByUserid(id).getName());
        assertEquals(id, BacopaApplication.getInstance().getUserName());
    }

    @Test
    public void registerChecks() {
        // The name is taken up front so the final server check has something to refuse, once every
        // local check before it has passed.
        callJson("/user/register", "username", "acct_taken", "password", md5("secret1"));
        RegisterActivity reg = fillRegister("acct_taken", "secret1", "secret1");
        View button = reg.findViewById(R.id.btn_register);
        ((CheckBox) reg.findViewById(R.id.cb_use_term)).setChecked(false);
        // The checks run in this order: terms box, name characters, repeated password, length,
        // allowed password, network, and then the server.
        assertEquals(reg.getString(R.string.you_not_agree_term), clickToast(button));
        ((CheckBox) reg.findViewById(R.id.cb_use_term)).setChecked(true);
        fill(reg, R.id.et_username, "acct!");
        assertEquals(reg.getString(R.string.username_cannot_use), clickToast(button));
        fill(reg, R.id.et_username, "acct_taken");
        fill(reg, R.id.et_repeat_password, "secret2");
        assertEquals(reg.getString(R.string.pwd_inconsistent), clickToast(button));
        fill(reg, R.id.et_password, "abc");
        fill(reg, R.id.et_repeat_password, "abc");
        assertEquals(reg.getString(R.string.pwd_length), clickToast(button));
        fill(reg, R.id.et_password, "Secret1");
        fill(reg, R.id.et_repeat_password, "Secret1");
        // Secret1 passes the length check yet is refused, so the password rule covers more than
        // length.
        assertEquals(reg.getString(R.string.pwd_cannot_use), clickToast(button));
        fill(reg, R.id.et_password, "secret1");
        fill(reg, R.id.et_repeat_password, "secret1");
        ConnectivityManager cm = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the click stops before any request. The saved network info is put
        // back so that the next click reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(reg.getString(R.string.network_not_available), clickToast(button));
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(reg.getString(R.string.username_already_exist), clickToast(button));
        // The button stays clickable after the server refusal, so the user can try again.
        assertTrue(button.isClickable());
        assertNull(next(reg));
    }

    @Test
    public void termsLinkShowsTheAgreement() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        CheckBox box = reg.findViewById(R.id.cb_use_term);
        Spanned text = (Spanned) box.getText();
        // The first clickable span in the checkbox label is the terms link. Clicking it must start
        // UserTermActivity, which is then built from that same intent.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Terms of Use", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(box);
        Intent intent = shadowOf(reg).getNextStartedActivity();
        assertEquals(UserTermActivity.class, shadowOf(intent).getIntentClass());
        UserTermActivity terms = Robolectric.buildActivity(UserTermActivity.class, intent).setup().get();
        WebView web = terms.findViewById(R.id.webview);
        // The agreement arrives after setup, hence the wait. It is loaded as data with
        // Api.USER_TERM as base URL, so relative links resolve against that URL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(Api.USER_TERM, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>User agreement</h1>"));
    }

    @Test
    public void guideDotsFollowThePagesAndStartOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        int[] dots = {R.id.iv_indicator1, R.id.iv_indicator2, R.id.iv_indicator3};
        assertEquals(3, pager.getAdapter().getCount());
        // Visits the pages out of order, including jumps between 0 and 2, so the dots must follow
        // the current page rather than count steps. Only the dot of the current page may show
        // solid_dot.
        for (int page : new int[]{1, 2, 0, 2}) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 3; i++) {
                ImageView dot = guide.findViewById(dots[i]);
                assertEquals(i == page ? R.drawable.solid_dot : R.drawable.dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
        }
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(MyLoginActivity.class, next(guide));
        assertTrue(guide.isFinishing());
    }
}
