// Stand-in for the app's MQTT broker: Debian's mosquitto, run on 127.0.0.1:1883 while this JVM
// lives (nothing is started when mosquitto is not installed).
package backend;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Broker {

    static final String URL = "tcp://127.0.0.1:1883";
    private static final String MOSQUITTO = "/usr/sbin/mosquitto";
    private static Process process;
    private static boolean hooked;

    private Broker() {
    }

    /** Starts the broker unless it runs already; waits until it takes connections. */
    public static synchronized void start() {
        if ((process != null && process.isAlive()) || !new File(MOSQUITTO).canExecute()) {
            return;
        }
        try {
            File conf = File.createTempFile("mosquitto", ".conf");
            conf.deleteOnExit();
            Files.write(conf.toPath(), "listener 1883 127.0.0.1\nallow_anonymous true\n".getBytes(StandardCharsets.UTF_8));
            process = new ProcessBuilder(MOSQUITTO, "-c", conf.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            throw new IllegalStateException("mosquitto did not start", e);
        }
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread(Broker::stop));
        }
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", 1883)) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** Stops the broker (a test of what happens when it is away). */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
