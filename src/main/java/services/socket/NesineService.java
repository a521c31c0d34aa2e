/*
 * Keeps one socket.io connection per service lifetime and decides which rooms it listens to. Other
 * components send broadcasts with join or leave actions, and the receiver registered in
 * onStartCommand turns each one into a call to joinRoom, leaveRoom, joinMultipleRooms or
 * leaveAllBIDRooms. A single room and a set of rooms exclude each other, so joining one kind first
 * leaves the other. While the socket is not connected, requested rooms are only stored, and the
 * connect handler joins them later. Each message arriving on a joined room is parsed into a
 * LiveMessage and passed to every static callback, which also receive the reconnecting event.
 */
package services.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import api.converter.GsonFactory;

import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import services.socket.model.LiveMessage;

public class NesineService extends Service {
    private static final String TAG = "NESINEAPI";
    public static final String FLAG_SERVICE_CMD = "FLAG_SERVICE_CMD";
    public static final int FLAG_INIT_CONNECTION = 1;
    public static final String FLAG_ROOM_NAME = "room_name";
    public static final String FLAG_MULTI_ROOMS = "room_names";
    public static final String ACTION_JOIN_ROOM_OP = "com.nesine.joinroom";
    public static final String ACTION_LEAVE_ROOM_OP = "com.nesine.leaveroom";
    public static final String ACTION_JOIN_MULTI_ROOM_OP = "com.nesine.joinrooms";
    public static final String ACTION_LEAVE_ALL_ROOMS_OP = "com.nesine.leaveallrooms";
    public static final String JOIN_ROOM_COMMAND = "joinroom";
    public static final String SOCKET_URL_PROPERTY = "nesine.socket.url";
    /**
     * Static, so callbacks are shared by every instance and can be added before the service
     * starts; created lazily by addCallback and emptied in onDestroy. Copy-on-write lets
     * publishing iterate while other threads add or remove callbacks.
     */
    private static CopyOnWriteArrayList<NesineServiceCallback> mCallbacks;
    /**
     * Guards initService so repeated start commands do not open a second socket; reset in
     * onDestroy.
     */
    boolean isStarted = false;
    private Socket socket;
    /**
     * The multi-room set last asked for; null or empty means no set is active.
     */
    private String[] currentRooms;
    /**
     * The single room last asked for, which is also the event name its message listener is bound
     * to.
     */
    private String currentLiveScoreRoom;
    private Gson gson;

    public NesineService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gson = GsonFactory.getGson();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logMessage("ON start Command");
        registerReciever();
        // check if command is FLAG_INIT_CONNECTION and not started
        // A sticky restart brings a null intent; like a start without the "args" bundle, it counts
        // as FLAG_INIT_CONNECTION.
        Bundle args = intent == null ? null : intent.getBundleExtra("args");
        // Examples: a null intent, or an intent without "args", counts as command 1; args holding
        // FLAG_SERVICE_CMD = 2 skip initialisation. A second command-1 start while already started
        // also falls through to the default return.
        if ((args == null ? FLAG_INIT_CONNECTION : args.getInt(FLAG_SERVICE_CMD, FLAG_INIT_CONNECTION)) == FLAG_INIT_CONNECTION && !isStarted) {
            isStarted = true;
            initService();
            // return Service.START_REDELIVER_INTENT so that if service is killed, it is restarted with the same intent
            return Service.START_REDELIVER_INTENT;
        }
        // otherwise fall back to the default behaviour
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Every step runs inside the try, so an exception in one of them, such as a receiver
            // that is not registered, is printed and does not stop onDestroy.
            isStarted = false;
            unregisterReciever();
            clearCallbacks();
            socket.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients interact only through broadcasts and the static
        // callback list.
        return null;
    }

    private void initService() {
        isStarted = true;
        IO.Options opts = new IO.Options();
        // With forceNew false, socket.io may reuse an existing manager for the same URL; reconnect
        // attempts start 20 s apart and their delay grows to at most 60 s.
        opts.forceNew = false;
        opts.reconnection = true;
        opts.reconnectionDelay= 20000;
        opts.reconnectionDelayMax= 60000;
        try {
            // The URL comes from a system property, with a built-in default. A malformed URI
            // leaves socket null, and the room methods then only store rooms.
            socket = IO.socket(System.getProperty(SOCKET_URL_PROPERTY, "https://rt.nesine.com"), opts);

            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Under the lock of the room methods, so a room asked for while the socket
                    // connects is either stored before this reads it or joined directly.
                    synchronized (NesineService.this) {
                        // Runs on a connect and on every reconnect, so stored rooms are joined
                        // again each time. If both a single room and a set are stored, joinRoom
                        // runs first and its leaveAllBIDRooms call sets currentRooms to null, so
                        // the check below finds no set and only the single room is joined.
                        logMessage("EVENT_CONNECT:" + currentLiveScoreRoom + " - rs:" + Arrays.toString(currentRooms));
                        if (!TextUtils.isEmpty(currentLiveScoreRoom)) {
                            joinRoom(currentLiveScoreRoom);
                        }

                        if (currentRooms != null &&  currentRooms.length > 0) {
                            joinMultipleRooms(currentRooms);
                        }
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logMessage("EVENT_DISCONNECT");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logMessage("EVENT_CONNECT_ERROR");
                }
            }).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logMessage("EVENT_RECONNECT");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logMessage("EVENT_RECONNECTING");
                    // Reconnecting is the only lifecycle event passed on to callbacks; the others
                    // are only logged.
                    sendSocketLifeTimeEvent(Socket.EVENT_RECONNECTING);
                }
            }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logMessage("EVENT_RECONNECT_FAILED");
                }
            });

            // Connecting happens asynchronously; EVENT_CONNECT fires later on the socket's own
            // thread.
            socket.connect();
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized on the service, the same lock held by the connect handler, joinMultipleRooms
     * and leaveAllBIDRooms. Example: while listening to room "A", joinRoom("B") clears any set,
     * removes the "A" listener, emits joinroom "B" and listens for events named "B". Leaving is
     * local only: socket.off drops the listener and nothing is sent to the server.
     */
    private synchronized void joinRoom(String roomName) {
        if (!TextUtils.isEmpty(roomName)) {
            if (socket != null && socket.connected()) {
                leaveAllBIDRooms();
                leaveRoom(currentLiveScoreRoom);

                currentLiveScoreRoom = roomName;
                socket.emit(JOIN_ROOM_COMMAND, roomName);
                // The server delivers a room's messages as events named after that room.
                socket.on(currentLiveScoreRoom, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        String message = (String) args[0];
                        logMessage("ROOM:" + currentLiveScoreRoom + ", MESSAGE:" + message);
                        tryParseEvent(message);
                    }
                });

            } else {
                // Disconnected: only remembers the room, and any stored set is left as it is; the
                // connect handler decides which one to join.
                currentLiveScoreRoom = roomName;
                logMessage("Socket is not open atm will try to join " + currentLiveScoreRoom + " when connected");
            }
        }
    }

    private void leaveRoom(String roomName) {
        if (!TextUtils.isEmpty(roomName)) {
            if (socket != null && socket.connected()) {
                socket.off(roomName);
            }
        }
    }

    /**
     * A null or empty array does nothing. The whole array is stored as the current set, but empty
     * names in it are skipped when joining. Each room gets its own listener that captures its name
     * for logging.
     */
    private synchronized void joinMultipleRooms(final String... rooms) {
        if (rooms != null && rooms.length > 0) {
            if (socket != null && socket.connected()) {
                leaveRoom(currentLiveScoreRoom);
                leaveAllBIDRooms();

                currentRooms = rooms;
                for (final String room : currentRooms) {
                    if (!TextUtils.isEmpty(room)) {
                        logMessage("JOIN_ROOM:" + room);
                        socket.emit(JOIN_ROOM_COMMAND, room);
                        socket.on(room, new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                String message = (String) args[0];
                                logMessage("ROOM:" + room + ", MESSAGE:" + message);
                                tryParseEvent(message);
                            }
                        });
                    }
                }
            } else {
                currentRooms = rooms;
                logMessage("Socket is not open atm will try to join " + Arrays.toString(currentRooms) + " when connected");
            }
        }
    }

    /**
     * Clears currentRooms whether or not the socket is connected; listeners are removed only when
     * it is connected. Because the lock is reentrant, joinRoom and joinMultipleRooms can call this
     * while already holding it.
     */
    private synchronized void leaveAllBIDRooms() {
        if (currentRooms != null && currentRooms.length > 0) {
            if (socket != null && socket.connected()) {
                for (String room : currentRooms) {
                    logMessage("LEAVE_ROOM:" + room);
                    leaveRoom(room);
                }

                currentRooms = null;
            } else {
                currentRooms = null;
            }
        }
    }

    /**
     * Gson returns null for an unrecognised message, and such a message is dropped; a parse
     * exception is printed and the message is dropped as well.
     */
    private void tryParseEvent(final String message) {
        try {
            LiveMessage liveMessage = gson.fromJson(message, LiveMessage.class);
            if (liveMessage != null) {
                publishMessage(liveMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReciever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_JOIN_ROOM_OP);
        filter.addAction(ACTION_LEAVE_ROOM_OP);
        filter.addAction(ACTION_JOIN_MULTI_ROOM_OP);
        filter.addAction(ACTION_LEAVE_ALL_ROOMS_OP);
        registerReceiver(socketOpReciver, filter);
    }

    private void unregisterReciever() {
        unregisterReceiver(socketOpReciver);
    }

    /**
     * Join-room and leave-room need a non-empty name. The multi-room action passes the array even
     * when it is missing, and joinMultipleRooms ignores null.
     */
    private final BroadcastReceiver socketOpReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String roomName = intent.getStringExtra(FLAG_ROOM_NAME);
            String[] roomNames = intent.getStringArrayExtra(FLAG_MULTI_ROOMS);
            logMessage("Recieved socketOpReciver,act:" + action + " - rn:" + roomName + " rns:" + Arrays.toString(roomNames));
            if (ACTION_JOIN_ROOM_OP.equals(action)) {
                if (!TextUtils.isEmpty(roomName)) {
                    joinRoom(roomName);
                }
            } else if (ACTION_LEAVE_ROOM_OP.equals(action)) {
                if (!TextUtils.isEmpty(roomName)) {
                    leaveRoom(roomName);
                }
            } else if (ACTION_JOIN_MULTI_ROOM_OP.equals(action)) {
                joinMultipleRooms(roomNames);
            } else if (ACTION_LEAVE_ALL_ROOMS_OP.equals(action)) {
                leaveAllBIDRooms();
            }
        }
    };

    /**
     * Locks on the class, so messages from different room listeners reach the callbacks one at a
     * time, on the socket thread rather than the main thread.
     */
    private static synchronized void publishMessage(LiveMessage message) {
        if (mCallbacks != null) {
            for (NesineServiceCallback callback : mCallbacks) {
                callback.onMessage(message);
            }
        }
    }

    public static void addCallback(NesineServiceCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new CopyOnWriteArrayList<>();
        }

        // Duplicates are detected with equals, so the same callback registered twice is notified
        // only once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public static void removeCallback(NesineServiceCallback callback) {
        if (mCallbacks != null) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Called from onDestroy, so it removes the callbacks of every caller, not just this service's
     * own.
     */
    private static void clearCallbacks() {
        if (mCallbacks != null) {
            mCallbacks.clear();
        }
    }

    private static void sendSocketLifeTimeEvent(String eventName) {
        if (mCallbacks != null) {
            for (NesineServiceCallback callback : mCallbacks) {
                callback.onSocketEvent(eventName);
            }
        }
    }

    private void logMessage(final String message) {
    }

    /**
     * Both methods are called from socket threads, so implementations that touch the UI must
     * switch threads themselves.
     */
    public interface NesineServiceCallback {
        void onMessage(final LiveMessage liveMessage);
        void onSocketEvent(String eventName);
    }
}
