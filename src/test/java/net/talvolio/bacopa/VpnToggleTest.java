/*
 * Each test binds SSJVPNService for real and registers a callback that records every state change
 * as "state message" in states. The service is driven both through Me tabs of MainActivity and
 * through direct start and stop calls. Daemons are checked as processes, through their pid files
 * in the app's data directory and the shell's kill -0. Teardown removes each Me tab it opened,
 * unbinds, waits for the stopped state and kills whatever the pid files still name.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.IVpnManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.views.togglebutton.ToggleButton;
import net.talvolio.bacopa.vpn.SSJVPNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The VPN toggle of the Me tab runs the real service, which starts the daemon stand-ins from the
 * data directory. The device's VPN manager is a fake that hands out a temp file as the tun
 * interface while consent is given.
 */
public class VpnToggleTest extends AppTestCase {
    /**
     * While each of these daemons runs, it has a <name>-vpn.pid file in the data directory.
     */
    private static final String[] DAEMONS = {"ss-local", "ss-tunnel", "pdnsd", "redsocks", "tun2socks"};
    /**
     * The service's callback writes this list and the test's polls read it, so it is synchronized.
     */
    private final List<String> states = Collections.synchronizedList(new ArrayList<String>());
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();
    /**
     * The proxy VPN manager reads this on each establishVpn call; false makes it return null, as
     * when the user has withheld consent.
     */
    private volatile boolean consent = true;
    private volatile ISSJService service;
    private ServiceConnection connection;
    private File tun;
    private String dataDir;

    @Before
    public void bindService() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        tun = File.createTempFile("tun", null);
        // Every method of the proxy manager returns null except establishVpn. While consent holds,
        // establishVpn opens the temp file read-write as the tun descriptor.
        ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class,
                (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(), new Class<?>[]{IVpnManager.class},
                        (proxy, m, args) -> !m.getName().equals("establishVpn") ? null
                                : consent ? ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE) : null));
        signIn("vpn_toggle_user", "secret");
        Application app = RuntimeEnvironment.getApplication();
        dataDir = app.getApplicationInfo().dataDir;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ISSJService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service; the wait holds until onServiceConnected has stored
        // its interface.
        app.bindService(new Intent(app, SSJVPNService.class).setAction(SSJVPNService.class.getName()), connection, Context.BIND_AUTO_CREATE);
        waitFor(() -> service != null);
        service.registerCallback(new ISSJCallback.Stub() {
            @Override
            public void stateChanged(int state, String msg) {
                states.add(state + " " + msg);
            }

            @Override
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            }
        });
    }

    /**
     * Unbound by the Me tabs (their views go) and by the test, the service stops after any start
     * still under way; the kill only mops up after a failure.
     */
    @After
    public void unbindService() throws Exception {
        states.clear();
        // Each Me tab holds its own binding, so its fragment is removed first and the test's
        // unbind is the last one.
        for (ActivityController<MainActivity> screen : screens) {
            FragmentManager fm = screen.get().getSupportFragmentManager();
            fm.beginTransaction().remove(fm.findFragmentByTag("me")).commitNow();
        }
        RuntimeEnvironment.getApplication().unbindService(connection);
        try {
            waitFor(() -> states.contains(SSJVPNService.STATE_STOPPED + " stopped"));
        } finally {
            // Runs even if the stopped state never comes. The process in each non-empty pid file
            // is killed, then the property and the temp file are cleared.
            sh("for f in " + dataDir + "/*-vpn.pid; do [ -s $f ] && kill -9 $(cat $f); done");
            System.clearProperty("robolectric.bindRealServices");
            tun.delete();
        }
    }

    @Test
    public void toggleRunsAndStopsTheDaemonsAndANewStartKillsThoseLeftRunning() throws Exception {
        ToggleButton toggle = openMe();
        MainActivity main = screens.get(0).get();
        // consent still needed: the VPN starts once the user gives it, not before (a stop queued after shows)
        waitFor(() -> states.contains(SSJVPNService.STATE_STOPPED + " stopped"));
        // A non-null prepare result means consent must be asked, so the click opens the consent
        // screen rather than starting the VPN. The stop that follows then yields only stopping and
        // stopped.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        consent = false;
        states.clear();
        toggle.performClick();
        service.stop();
        waitFor(() -> states.contains(SSJVPNService.STATE_STOPPED + " stopped"));
        assertEquals("[3 stopping, 4 stopped]", states.toString());
        Intent ask = shadowOf(main).getNextStartedActivity();
        // Consent is now given both to the prepare check and to the proxy manager, so RESULT_OK on
        // the consent request lets the start reach connected.
        ShadowVpnService.setPrepareResult(null);
        consent = true;
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        waitFor(() -> states.contains(SSJVPNService.STATE_CONNECTED + " connected"));
        // livePids asserts that all five daemons are running; toggling off must then end each of
        // them and remove every pid file.
        List<String> pids = livePids();
        toggle.performClick();
        waitFor(() -> states.contains(SSJVPNService.STATE_STOPPED + " stopped"));
        waitForGone(pids);

        // the tab's view made anew, as when paged away and back, binds and recovers again
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().detach(fm.findFragmentByTag("me")).commitNow();
        // tun2socks is deleted and then waited for until it is executable again, which shows that
        // the recreated view installs the daemons anew.
        new File(dataDir, "tun2socks").delete();
        fm.beginTransaction().attach(fm.findFragmentByTag("me")).commitNow();
        waitFor(() -> new File(dataDir, "tun2socks").canExecute());
        toggle = main.findViewById(R.id.toggle_vpnstart);

        // Started again and left up, as by an app that died: a new Me tab stops and kills them by their pid files.
        states.clear();
        toggle.performClick();
        waitFor(() -> states.contains(SSJVPNService.STATE_CONNECTED + " connected"));
        // A second MainActivity's Me tab finds these daemons still running and must end them by
        // their pid files.
        pids = livePids();
        openMe();
        waitForGone(pids);
    }

    @Test
    public void aFailedStartIsReportedWithItsMessageAndLeavesNoDaemon() throws Exception {
        openMe();
        // Without consent the proxy manager returns no descriptor, so the start fails with "no VPN
        // consent". The empty list means only the pid files are checked.
        consent = false;
        service.start();
        waitFor(() -> states.contains(SSJVPNService.STATE_ERROR + " no VPN consent"));
        waitForGone(Collections.<String>emptyList());

        consent = true;
        // Without its config file pdnsd exits with status 1. That is reported as the error and
        // leaves no daemon behind.
        new File(dataDir, "pdnsd-vpn.conf").delete();
        service.start();
        waitFor(() -> states.contains(SSJVPNService.STATE_ERROR + " pdnsd exited with 1"));
        waitForGone(Collections.<String>emptyList());
    }

    /**
     * Each screen is kept for teardown; an executable tun2socks marks the tab as ready.
     */
    private ToggleButton openMe() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        screen.get().findViewById(R.id.tab_me).performClick();
        waitFor(() -> new File(dataDir, "tun2socks").canExecute());
        return (ToggleButton) screen.get().findViewById(R.id.toggle_vpnstart);
    }

    /** The pids in the daemons' pid files, each naming a live process. */
    private List<String> livePids() throws Exception {
        List<String> pids = new ArrayList<>();
        for (String daemon : DAEMONS) {
            // kill -0 sends no signal and exits 0 when the process exists and can be signalled;
            // the daemon's name labels any failure.
            String pid = new String(java.nio.file.Files.readAllBytes(new File(dataDir, daemon + "-vpn.pid").toPath())).trim();
            assertEquals(daemon, 0, sh("kill -0 " + pid));
            pids.add(pid);
        }
        return pids;
    }

    /** Waits until no pid file is left and none of the processes lives. */
    private void waitForGone(List<String> pids) {
        waitFor(() -> {
            for (String daemon : DAEMONS) {
                if (new File(dataDir, daemon + "-vpn.pid").exists()) {
                    return false;
                }
            }
            for (String pid : pids) {
                if (sh("kill -0 " + pid) == 0) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Runs the command through sh -c with stderr dropped, and returns the exit status once it
     * ends.
     */
    private static int sh(String cmd) throws Exception {
        return new ProcessBuilder("sh", "-c", cmd + " 2>/dev/null").start().waitFor();
    }
}
