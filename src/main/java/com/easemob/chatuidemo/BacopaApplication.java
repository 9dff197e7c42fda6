/*
 * Sets up the application process: it publishes itself as a static instance, keeps the device's
 * latest latitude and longitude from every location provider, sends every Picasso image URI
 * through HttpUtils.url, and then starts the chat helper. The chat credentials live in default
 * shared preferences and are read back by DemoHXSDKHelper through getInstance(). For that reason
 * the instance must be set before DemoHXSDKHelper.onInit runs.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.orm.SugarApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.util.Locale;

import net.talvolio.bacopa.utils.HttpUtils;

/**
 * The application: Sugar's database, the device language, the last known location, the
 * stored chat credentials and Picasso's image requests pointed at the server setting.
 */
public class BacopaApplication extends SugarApp {
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PWD = "pwd";
    private static BacopaApplication instance;
    /**
     * Read once, when the class loads, from the default locale. A later change of locale does not
     * update it.
     */
    public static String language = Locale.getDefault().getLanguage();
    /**
     * Both fields stay 0.0 until a provider supplies a fix. After that they hold the last non-null
     * location.
     */
    public double mLatitude;
    public double mLongitude;

    public static BacopaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned first so that getInstance() is non-null for the rest of start-up, including
        // DemoHXSDKHelper.onInit, which reads the credentials through it.
        instance = this;
        super.onCreate();
        startLocation();
        // Pictures follow the server setting as every server call does (HttpUtils.url).
        Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
            @Override
            public Request transformRequest(Request request) {
                // Requests without a URI, such as resource loads, pass through unchanged. For the
                // others, the URI string is rewritten by HttpUtils.url and parsed back into a Uri.
                return request.uri == null ? request
                        : request.buildUpon().setUri(Uri.parse(HttpUtils.url(request.uri.toString()))).build();
            }
        }).build());
        // Runs last, after the instance and Picasso are in place. It may log in with the stored
        // credentials.
        DemoHXSDKHelper.getInstance().onInit(this);
    }

    /**
     * Takes the last known fix of every provider, then follows their updates.
     */
    private void startLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                setLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Each provider is tried separately, so a SecurityException from one is printed and the
        // loop goes on to the next provider.
        for (String provider : lm.getAllProviders()) {
            try {
                // The last known fix may be null, and setLocation ignores a null fix. With several
                // providers, the last one in list order that has a fix wins until an update
                // arrives.
                setLocation(lm.getLastKnownLocation(provider));
                // Updates come at most once per 60000 ms (one minute) or once per 100 metres of
                // movement. Every provider feeds the same listener.
                lm.requestLocationUpdates(provider, 60000, 100, listener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Latitude and longitude are written together, and only for a non-null location, so a missing
     * fix keeps the previous pair.
     */
    private void setLocation(Location location) {
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
    }

    public void setUserName(String username) {
        // apply() writes to disk in the background, but getUserName sees the new value at once.
        getPrefs().edit().putString(PREF_USERNAME, username).apply();
    }

    public String getUserName() {
        // Returns null when nothing is stored; isLogined in DemoHXSDKHelper treats that as signed
        // out.
        return getPrefs().getString(PREF_USERNAME, null);
    }

    public void setPassword(String password) {
        getPrefs().edit().putString(PREF_PWD, password).apply();
    }

    public String getPassword() {
        return getPrefs().getString(PREF_PWD, null);
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
