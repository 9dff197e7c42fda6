/*
 * Looks up the launcher activity that the package manager reports for the app and checks that it
 * is MyLoginActivity running under BacopaApplication. It starts that activity with the launch
 * intent, prints the screen's text and checks the login form's four controls. Saving and then
 * finding a User row shows that the database works in this environment.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.chatuidemo.BacopaApplication;

import net.talvolio.bacopa.activity.MyLoginActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app starts from the launcher named in the manifest: `mvn test -Dtest=StartTest` prints the first screen. */
public class StartTest extends AppTestCase {
    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheLoginForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BacopaApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the activity only by class name, so the class is loaded by
        // reflection; the cast is unchecked, hence the suppression.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(MyLoginActivity.class, launcher);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(screenText(activity));
        assertTrue(activity.findViewById(R.id.et_account) instanceof EditText);
        assertTrue(activity.findViewById(R.id.et_password) instanceof EditText);
        assertTrue(activity.findViewById(R.id.btn_login) instanceof Button);
        assertTrue(activity.findViewById(R.id.btn_register) instanceof Button);

        User row = new User();
        row.setUserid("u1");
        row.save();
        assertEquals(1, User.find(User.class, "userid = ?", "u1").size());
    }
}
