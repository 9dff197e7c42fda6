/*
 * Drives a VPN session through a bound interface. The client registers callbacks, passes the data
 * directory with sDdir, and then calls start or stop. Those calls queue the connect and disconnect
 * runnables on one worker thread, so the two never overlap. connect launches four daemons,
 * establishes the tun interface and then launches tun2socks on its descriptor, and any failure
 * tears everything down. onRevoke and onDestroy queue the same teardown.
 */
package net.talvolio.bacopa.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.talvolio.bacopa.ISSJCallback;
import net.talvolio.bacopa.ISSJService;
import net.talvolio.bacopa.R;
import net.talvolio.bacopa.fragment.MeFragment;

/**
 * Runs the local proxy daemons from the data directory and routes the device's traffic through
 * a tun interface into them. Start and stop run on one worker thread, in the order asked; each
 * state change goes to the registered callbacks.
 */
public class SSJVPNService extends VpnService {
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_ERROR = 5;

    /** Each daemon writes its pid to <data dir>/<name>-vpn.pid (MeFragment.crashRecovery reads them too). */
    private static final String[] DAEMONS = {"ss-local", "ss-tunnel", "pdnsd", "redsocks", "tun2socks"};

    private static final String TAG = "SSJVPNService";
    private static final String TUN_ADDRESS = "10.8.0.2";
    private static final String TUN_GATEWAY = "10.8.0.1";
    private static final int MTU = 1500;
    /**
     * The most launch waits, in milliseconds, for a pid file. It checks every 100 ms.
     */
    private static final int WAIT_PID_MS = 5000;

    private final RemoteCallbackList<ISSJCallback> callbacks = new RemoteCallbackList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Marked volatile because sDdir writes it on the calling binder thread while the worker thread
     * reads it.
     */
    private volatile String ddir;
    private ParcelFileDescriptor tun;

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private final Runnable disconnect = new Runnable() {
        @Override
        public void run() {
            broadcast(STATE_STOPPING, "stopping");
            stopAll();
            broadcast(STATE_STOPPED, "stopped");
        }
    };

    private final ISSJService.Stub binder = new ISSJService.Stub() {
        @Override
        public void registerCallback(ISSJCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(ISSJCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public void sDdir(String dataDir) {
            ddir = dataDir;
        }

        @Override
        public void start() {
            worker.execute(connect);
        }

        @Override
        public void stop() {
            worker.execute(disconnect);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action is this class's name gets the control binder. Every other
        // intent goes to VpnService's own onBind.
        if (intent != null && SSJVPNService.class.getName().equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onRevoke() {
        // The teardown is queued rather than run here, so it comes after any start that is already
        // queued.
        worker.execute(disconnect);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        worker.execute(disconnect);
        worker.shutdown();
        super.onDestroy();
    }

    private void connect() {
        broadcast(STATE_CONNECTING, "connecting");
        try {
            // Each launch blocks until its daemon writes a pid file. The daemons therefore start
            // one at a time in this order, and the first failure skips the rest and jumps to the
            // catch.
            launch("ss-local", "-c", ddir + "/ss-local-vpn.conf", "-f", pidFile("ss-local"));
            launch("ss-tunnel", "-c", ddir + "/ss-tunnel-vpn.conf", "-f", pidFile("ss-tunnel"));
            launch("pdnsd", "-c", ddir + "/pdnsd-vpn.conf", "-p", pidFile("pdnsd"));
            launch("redsocks", "-c", ddir + "/redsocks-vpn.conf", "-p", pidFile("redsocks"));
            tun = new Builder()
                    .setSession(getString(R.string.app_name))
                    .setMtu(MTU)
                    .addAddress(InetAddress.getByName(TUN_ADDRESS), 24)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addDnsServer(InetAddress.getByName(TUN_GATEWAY))
                    .establish();
            // establish returns null when the app has no VPN consent, for example before the user
            // has approved it.
            if (tun == null) {
                throw new IOException("no VPN consent");
            }
            launch("tun2socks", "--tunfd", String.valueOf(tun.getFd()), "--tunmtu", String.valueOf(MTU),
                    "--netif-ipaddr", TUN_GATEWAY, "--netif-netmask", "255.255.255.0",
                    "--socks-server-addr", "127.0.0.1:1080", "--dnsgw", "127.0.0.1:8153",
                    "--pid", pidFile("tun2socks"));
            broadcast(STATE_CONNECTED, "connected");
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            // A partial start is undone here: daemons that have already written pid files are
            // killed and the interface is closed. Only then is ERROR sent, carrying the exception
            // message.
            stopAll();
            broadcast(STATE_ERROR, e.getMessage());
        }
    }

    private String pidFile(String name) {
        return ddir + "/" + name + "-vpn.pid";
    }

    /**
     * Starts <data dir>/<name> with the arguments and waits until it has written its pid file.
     * A daemon that exits with an error, or writes no pid in time, has not started.
     */
    private void launch(String name, String... args) throws IOException, InterruptedException {
        File pid = new File(pidFile(name));
        // Deleting any stale pid file first means the wait below only ends on a pid written by
        // this launch.
        pid.delete();
        StringBuilder cmd = new StringBuilder("exec ").append(ddir).append('/').append(name);
        for (String arg : args) {
            cmd.append(' ').append(arg);
        }
        // exec makes the daemon replace the shell, so the Process stands for the daemon itself.
        // All its output goes to /dev/null, which is why the Java-side streams can be closed at
        // once.
        Process p = new ProcessBuilder("sh", "-c", cmd.append(" </dev/null >/dev/null 2>&1").toString()).start();
        p.getOutputStream().close();
        p.getInputStream().close();
        p.getErrorStream().close();
        // Polls every 100 ms until the pid file is non-empty. An exit code of 0 keeps the wait
        // going, so a process that exits cleanly still counts as started once a pid appears. A
        // non-zero code throws, and so does reaching 5000 ms without a pid, which also destroys
        // the process.
        for (int waited = 0; pid.length() == 0; waited += 100) {
            Integer code = null;
            try {
                code = p.exitValue();
            } catch (IllegalThreadStateException running) {
            }
            if (code != null && code != 0) {
                throw new IOException(name + " exited with " + code);
            }
            if (waited >= WAIT_PID_MS) {
                p.destroy();
                throw new IOException(name + " wrote no pid file");
            }
            Thread.sleep(100);
        }
    }

    /** Kills every daemon named in a pid file, removes the pid files and closes the interface. */
    private void stopAll() {
        if (ddir != null) {
            ArrayList<String> cmds = new ArrayList<>();
            for (String name : DAEMONS) {
                try {
                    // A missing or unparsable pid file throws and is skipped. Only the kill is
                    // dropped; the rm for that name is still added.
                    cmds.add("kill -9 " + Integer.parseInt(MeFragment.getStringFromFile(pidFile(name)).trim()));
                } catch (Exception noPid) {
                }
                cmds.add("rm -f " + pidFile(name));
            }
            // Runs the commands in order and only logs failures, so one failed kill does not stop
            // the rest of the teardown.
            SSJConsole.runCommand(cmds.toArray(new String[cmds.size()]));
        }
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                Log.e(TAG, "close tun", e);
            }
            tun = null;
        }
    }

    private void broadcast(int state, String msg) {
        // beginBroadcast and finishBroadcast must come in pairs. A callback whose process has died
        // throws RemoteException, which is logged so the remaining callbacks still get the state.
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).stateChanged(state, msg);
            } catch (RemoteException e) {
                Log.e(TAG, "callback", e);
            }
        }
        callbacks.finishBroadcast();
    }
}
