/*
 * Checks that the About screen builds its version line from the package's versionCode. The
 * Robolectric package info is set to 7 before the activity is built, and the screen must then read
 * "Version 7.0".
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import net.talvolio.bacopa.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AboutTest extends AppTestCase {
    @Test
    public void showsTheVersionCodeOfThePackage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 7.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
    }
}
