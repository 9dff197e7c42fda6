package net.talvolio.bacopa.vpn;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands one after another, each in its own "sh -c", as the app's user.
 */
public class SSJConsole {

    /**
     * Waits for every command to end; its output is dropped. Null entries are skipped.
     */
    public static void runCommand(String[] cmds) {
        byte[] buffer = new byte[1024];
        for (String cmd : cmds) {
            if (cmd == null) {
                continue;
            }
            try {
                Process p = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
                p.getOutputStream().close();
                InputStream out = p.getInputStream();
                while (out.read(buffer) != -1) {
                }
                out.close();
                int code = p.waitFor();
                if (code != 0) {
                    Log.e("SSJConsole", cmd + " exited with " + code);
                }
            } catch (IOException e) {
                Log.e("SSJConsole", cmd, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
