/*
 * Starts the stand-in servers that stand for the app's remote services: the API server with its
 * web pages and captcha verification (ApiServer), the ad server (AdServer) and the traffic-check
 * server (TrafficServer). They share one JDK HTTP server bound to 127.0.0.1 on the port of the one
 * server setting (system property "dailyscoop.server", default http://127.0.0.1:18080/).
 *
 * start() is idempotent and runs the server once per JVM: the running server is kept in the
 * system properties, so copies of this class loaded by other class loaders (each Robolectric
 * sandbox has its own) find it too. stop() ends it; a later start() binds again.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServers {

    private static final String DEFAULT_SERVER = "http://127.0.0.1:18080/";
    private static final String RUNNING_KEY = "dailyscoop.standin.running";

    private StandInServers() {
    }

    /** The server setting, as the app reads it. */
    public static String address() {
        String server = System.getProperty("dailyscoop.server");
        return server == null ? DEFAULT_SERVER : server;
    }

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING_KEY) != null) {
                return;
            }
            int port = URI.create(address()).getPort();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 0);
                ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "stand-in server");
                    thread.setDaemon(true);
                    return thread;
                });
                server.setExecutor(executor);
                ApiServer.register(server);
                AdServer.register(server);
                TrafficServer.register(server);
                server.start();
                System.getProperties().put(RUNNING_KEY, new Object[]{server, executor});
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in servers cannot bind port " + port, e);
            }
        }
    }

    /** Stops the running servers, whichever class loader started them. */
    public static void stop() {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().remove(RUNNING_KEY);
            if (running instanceof Object[]) {
                Object[] parts = (Object[]) running;
                ((HttpServer) parts[0]).stop(0);
                ((ExecutorService) parts[1]).shutdownNow();
            }
        }
    }

    public static boolean isRunning() {
        return System.getProperties().get(RUNNING_KEY) != null;
    }
}
