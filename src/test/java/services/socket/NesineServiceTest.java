/*
 * Exercises NesineService against a live-score test server that is started once for the class. It
 * joins rooms through the same broadcasts the screens send and checks which room messages reach a
 * recorder callback. startService starts the service with its init command and then registers the
 * recorder, while joinRooms and send drive the rooms. Each test waits with Host.idleUntil for
 * server room counts or for received bids. After each test the recorder is removed and Host
 * resets.
 */
package services.socket;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import host.Host;
import io.socket.thread.EventThread;
import livescorestub.LiveScoreServer;
import services.socket.model.LiveMessage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Room rules, through the broadcasts the screens send. Leaving a room only stops listening in the
 * app, so the server keeps sending to it; what reaches a callback shows what the app listens to.
 */
@RunWith(RobolectricTestRunner.class)
public class NesineServiceTest {
    private static LiveScoreServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets the test read it while callbacks add to it.
     */
    private final List<Integer> received = new CopyOnWriteArrayList<>();
    /**
     * Records only the BID of each message, which the tests use to tell rooms apart.
     */
    private final NesineService.NesineServiceCallback recorder = new NesineService.NesineServiceCallback() {
        @Override
        public void onMessage(LiveMessage liveMessage) {
            received.add(liveMessage.getData().getBid());
        }

        @Override
        public void onSocketEvent(String eventName) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void closeServices() {
        NesineService.removeCallback(recorder);
        Host.reset();
    }

    @Test
    public void roomsAskedForBeforeTheSocketConnectsAreJoinedOnConnect() throws Exception {
        CountDownLatch connectLater = new CountDownLatch(1);
        // Blocking the socket library's event thread until the latch opens keeps the connection
        // from being made, so the joins below are asked for before any connect.
        EventThread.exec(() -> {
            try {
                connectLater.await(); // holds the socket's thread, so it cannot connect yet
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        startService();
        joinRooms("early-1", "early-2");
        shadowOf(getMainLooper()).idle();
        // Nothing has joined yet while the socket cannot connect.
        assertEquals(0, server.getRoomClientCount("early-1"));

        connectLater.countDown();
        // Once released, both early rooms must be joined without being asked for again.
        Host.idleUntil(() -> server.getRoomClientCount("early-1") > 0 && server.getRoomClientCount("early-2") > 0, 20000);
        send("early-2", 9001);
        Host.idleUntil(() -> received.contains(9001), 10000);
    }

    @Test
    public void aLiveScoreRoomReplacesTheBidRoomsAndTheOtherWayRound() {
        startService();
        joinRooms("bid-1", "bid-2");
        Host.idleUntil(() -> server.getRoomClientCount("bid-1") > 0 && server.getRoomClientCount("bid-2") > 0, 20000);
        send("bid-2", 9101);
        Host.idleUntil(() -> received.contains(9101), 10000);

        // A single-room join for the live-score room, which should stop the app listening to the
        // bid rooms.
        app.sendBroadcast(new Intent(NesineService.ACTION_JOIN_ROOM_OP).putExtra(NesineService.FLAG_ROOM_NAME, "scores"));
        Host.idleUntil(() -> server.getRoomClientCount("scores") > 0, 10000);
        send("bid-1", 9102);
        send("scores", 9103);
        Host.idleUntil(() -> received.contains(9103), 10000);
        // 9102 was sent before 9103, so once 9103 is in, the absence of 9102 shows bid-1 is no
        // longer listened to, though the server still counts a client there.
        assertFalse(received.contains(9102));
        assertTrue(server.getRoomClientCount("bid-1") > 0);

        joinRooms("bid-3");
        Host.idleUntil(() -> server.getRoomClientCount("bid-3") > 0, 10000);
        send("scores", 9104);
        send("bid-3", 9105);
        Host.idleUntil(() -> received.contains(9105), 10000);
        // Joining a bid room again stops listening to the live-score room in turn.
        assertFalse(received.contains(9104));
    }

    @Test
    public void aStartWithoutItsArgsBundleStillConnects() {
        // There is no "args" bundle at all, unlike startService, yet the socket must still connect
        // and join.
        app.startService(new Intent(app, NesineService.class));
        Host.runServices();
        joinRooms("plain-start");
        Host.idleUntil(() -> server.getRoomClientCount("plain-start") > 0, 20000);
    }

    @Test
    public void aCallbackThatLeavesWhileAMessageIsHandedOutDoesNotKeepItFromTheOthers() {
        NesineService.NesineServiceCallback leaving = new NesineService.NesineServiceCallback() {
            @Override
            public void onMessage(LiveMessage liveMessage) {
                // Removes itself from inside the hand-out; recorder, added after it by
                // startService, must still get the message.
                NesineService.removeCallback(this);
            }

            @Override
            public void onSocketEvent(String eventName) {
            }
        };
        NesineService.addCallback(leaving);
        startService();
        joinRooms("handout");
        Host.idleUntil(() -> server.getRoomClientCount("handout") > 0, 20000);
        send("handout", 9201);
        Host.idleUntil(() -> received.contains(9201), 10000);
    }

    /** Started as the results screen starts it. */
    private void startService() {
        Bundle args = new Bundle();
        args.putInt(NesineService.FLAG_SERVICE_CMD, NesineService.FLAG_INIT_CONNECTION);
        app.startService(new Intent(app, NesineService.class).putExtra("args", args));
        Host.runServices();
        NesineService.addCallback(recorder);
    }

    private void joinRooms(String... rooms) {
        app.sendBroadcast(new Intent(NesineService.ACTION_JOIN_MULTI_ROOM_OP).putExtra(NesineService.FLAG_MULTI_ROOMS, rooms));
    }

    private static void send(String room, int bid) {
        // A type 2 message, which is read as a score change, with the given bid as its BID.
        server.sendToRoom(room, "{\"MT\":2,\"M\":{\"BID\":" + bid + ",\"H\":1,\"A\":0,\"MT\":\"10\"}}");
    }
}
