/*
 * Starts the stand-in servers (ApiServer, AdServer, TrafficServer) on one JDK HTTP server bound
 * to 127.0.0.1 on the port of the one server setting ("dailyscoop.server"). start() runs it once
 * per JVM: the running server is kept in the system properties, where the copies of this class in
 * other class loaders (each Robolectric sandbox has its own) find it. stop() ends it.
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

    private static final String RUNNING_KEY = "dailyscoop.standin.running";

    private StandInServers() {
    }

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING_KEY) != null) {
                return;
            }
            int port = URI.create(System.getProperty("dailyscoop.server", "http://127.0.0.1:18080/")).getPort();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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

    public static void stop() {
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().remove(RUNNING_KEY);
            if (running != null) {
                ((HttpServer) running[0]).stop(0);
                ((ExecutorService) running[1]).shutdownNow();
            }
        }
    }
}
