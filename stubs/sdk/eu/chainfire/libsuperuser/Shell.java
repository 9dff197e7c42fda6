// Stands in for libsuperuser's Shell: an Interactive shell that runs its commands through one sh process.
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.UUID;

public class Shell {

    public static class Builder {
        private String shell = "sh";
        private int watchdogTimeout;

        public Builder useSH() {
            shell = "sh";
            return this;
        }

        /** Seconds that waitForIdle waits before the shell is killed; 0 waits for ever. */
        public Builder setWatchdogTimeout(int watchdogTimeout) {
            this.watchdogTimeout = watchdogTimeout;
            return this;
        }

        public Interactive open() {
            return new Interactive(shell, watchdogTimeout);
        }
    }

    public static class Interactive {
        private final String marker = "-end-" + UUID.randomUUID() + "-";
        private final int watchdogTimeout;
        private Process process;
        private Writer stdin;
        private int sent, done;
        private boolean dead;

        Interactive(String shell, int watchdogTimeout) {
            this.watchdogTimeout = watchdogTimeout;
            try {
                // stderr is merged into stdout here, whereas libsuperuser reads the two streams
                // apart.
                process = new ProcessBuilder(shell).redirectErrorStream(true).start();
                stdin = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
            } catch (IOException e) {
                dead = true;
                return;
            }
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            }, "Shell.Interactive");
            reader.setDaemon(true);
            reader.start();
        }

        private void read() {
            try {
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                String line;
                // Each line is only scanned for the end marker and then dropped, while
                // libsuperuser collects a command's output for the result listener given with it.
                while ((line = out.readLine()) != null) {
                    if (line.endsWith(marker)) {
                        synchronized (this) {
                            done++;
                            notifyAll();
                        }
                    }
                }
            } catch (IOException ignored) {
            }
            synchronized (this) {
                dead = true;
                notifyAll();
            }
        }

        public synchronized void addCommand(List<String> commands) {
            if (dead) {
                return;
            }
            try {
                for (String command : commands) {
                    stdin.write(command + "\n");
                }
                stdin.write("echo " + marker + "\n");
                stdin.flush();
                sent++;
            } catch (IOException e) {
                dead = true;
            }
        }

        /** Blocks until every added command has finished, the shell has died or the watchdog fires. */
        public synchronized boolean waitForIdle() {
            // The watchdog is checked only while a caller waits here; libsuperuser runs it on its
            // own timer and kills a hung shell even with no one waiting.
            long end = System.currentTimeMillis() + watchdogTimeout * 1000L;
            while (!dead && done < sent) {
                long left = end - System.currentTimeMillis();
                if (watchdogTimeout > 0 && left <= 0) {
                    process.destroy();
                    dead = true;
                    break;
                }
                try {
                    wait(watchdogTimeout > 0 ? left : 0);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return done >= sent;
        }

        public void close() {
            waitForIdle();
            synchronized (this) {
                if (process == null) {
                    return;
                }
                try {
                    stdin.write("exit\n");
                    stdin.close();
                } catch (IOException ignored) {
                }
            }
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
            }
        }
    }
}
