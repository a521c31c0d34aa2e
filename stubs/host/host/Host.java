/*
 * The device's part for the app under Robolectric, its host on these machines: Robolectric
 * records the services the app starts and stops but runs none, so Host creates, starts and
 * destroys them as Android would. Host also starts the live-score server stand-in (stubs/server)
 * on 127.0.0.1 and points the app's two server settings at it. Used by AppHost (the README's
 * start command) and by the tests.
 */
package host;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import livescorestub.LiveScoreServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static LiveScoreServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Host() {
    }

    /**
     * Starts the server stand-in once and points nesine.api.url and nesine.socket.url at it. Call
     * it before the application is created (from @BeforeClass), since the app reads the address
     * when it starts.
     */
    public static synchronized LiveScoreServer startServer() throws Exception {
        if (server == null) {
            server = new LiveScoreServer(0, 0);
            server.start();
            System.setProperty("nesine.api.url", "http://127.0.0.1:" + server.getHttpPort());
            System.setProperty("nesine.socket.url", "http://127.0.0.1:" + server.getSocketPort());
        }
        return server;
    }

    /**
     * Runs what the app asked of the system since the last call: each started service is created
     * (once) and given its start command, each stopped one, and each that stopped itself, is
     * destroyed.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        destroySelfStopped();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // an SDK's implicit intent that no service of the manifest answers
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        destroySelfStopped();
    }

    private static void destroySelfStopped() {
        services.values().removeIf(controller -> {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                return true;
            }
            return false;
        });
    }

    /**
     * The running instance of a service class, or null.
     */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * Forgets the services of the previous application (each test gets a new one).
     */
    public static void reset() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * Lets the main thread run, its clock going on in steps of 10 ms as real time does, and the
     * app's services start, until the condition holds. Answers from the server and the socket
     * arrive on other threads and are handed to the main thread.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
