/*
 * Shows the about screen. onCreate sets the layout, binds the views with ButterKnife, then appends
 * the app's version code to the text already in tvVersion, and the back button closes the screen.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import net.talvolio.bacopa.R;

/**
 * 关于页面
 *
 */
public class AboutActivity extends Activity {
    @InjectView(R.id.tv_version)
    TextView tvVersion;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.inject(this);
        // Appends rather than replaces, so whatever text the layout put in tvVersion stays in
        // front of the number. getAppVersoin returns a double, so a versionCode of 12 is shown as
        // "12.0".
        tvVersion.setText(tvVersion.getText().toString() + getAppVersoin());
    }

    /**
     * Reads versionCode from this app's own package info; if the lookup throws
     * NameNotFoundException, the stack trace is printed and 0 is returned.
     */
    private double getAppVersoin() {
        PackageManager manager = getPackageManager();
        double code = 0;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }


}
