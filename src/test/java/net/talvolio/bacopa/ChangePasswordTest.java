/*
 * Robolectric tests that drive the change-password screen through its three fields and save
 * button, then check the toast, whether the screen finishes, the hash the application keeps and a
 * server login with the resulting password. Each test signs in first, and `save` builds one
 * activity per test and reuses it, so every case in a test types into the same screen.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.easemob.chatuidemo.BacopaApplication;

import net.talvolio.bacopa.activity.ChangePasswordActivity;
import net.talvolio.bacopa.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTestCase {
    /**
     * Built on the first `save` of a test and reused by later calls, so one activity sees all of
     * that test's cases.
     */
    private ChangePasswordActivity screen;

    @Test
    public void aRightOldPasswordChangesItOnTheServerAndForTheChat() {
        signIn("chpwd8", "abc123");
        save("abc123", "xyz789", "xyz789");
        // The server answers asynchronously, so the test polls for the success toast instead of
        // reading it straight after the click.
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // The application stores the MD5 hash of the new password, not the plain text.
        assertEquals(StringUtils.encryptMd5("xyz789"), BacopaApplication.getInstance().getPassword());
        assertEquals("ok", callJson("/user/login", "username", "chpwd8", "password", StringUtils.encryptMd5("xyz789")).getString("status"));
    }

    @Test
    public void eachCheckShowsItsMessageAndAWrongOldPasswordClearsTheField() {
        signIn("chpwd8b", "abc123");
        String[][] cases = {
            {"", "xyz789", "xyz789", "Please fill in every field"},
            {"abc123", "abc123", "abc123", "The new password is the same as the old one"},
            {"abc123", "xyz789", "xyz780", "The new passwords do not match"},
            {"abc123", "xyz78", "xyz78", "Password must be 6 to 20 characters"},
            {"abc123", "Xyz789", "Xyz789", "Password may use only a-z, 0-9, _ and -"},
        };
        // Each message is asserted right after the click with no waiting, so these checks complete
        // within the click itself; `c[1]` labels the failing case.
        for (String[] c : cases) {
            save(c[0], c[1], c[2]);
            assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password is only found out by the server, hence the wait for its toast.
        save("abc124", "xyz789", "xyz789");
        waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) screen.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse(screen.isFinishing());
        // Logging in with the old hash still works, so the rejected save left the password
        // unchanged.
        assertEquals("ok", callJson("/user/login", "username", "chpwd8b", "password", StringUtils.encryptMd5("abc123")).getString("status"));
    }

    private void save(String old, String pwd, String repeat) {
        if (screen == null) {
            screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        }
        // Runs the main-thread work left over from the previous click before the toasts are reset,
        // so the latest toast can only come from this click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_repwd)).setText(repeat);
        screen.findViewById(R.id.btn_save).performClick();
    }
}
