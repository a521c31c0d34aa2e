/*
 * Stand-in for the app's live-score server, REST and socket.io, for tests and local runs. It is
 * not app code and does not use the app's classes. Both parts listen on 127.0.0.1 only.
 *
 * REST (JDK com.sun.net.httpserver), answers {"statusCode":200,"data":...,"exceptionInfo":null,
 * "exceptionInfoList":null} as application/json; charset=utf-8 with a Date header:
 *   GET  /LiveScore/GetLiveMatches?sportType=1|2   that sport's not finished matches
 *   GET  /LiveScore/GetMatchDetail?bid=n           one match, or "data":null
 *   POST /LiveScore/FavoriteMatches?sportType=FOOTBALL|BASKETBALL, body [bid,...]
 *   POST /LiveScore/MatchResultList, body {"date":"yyyy-MM-dd","sportType":"1"}
 *   GET  /LiveScore/GetLatestVersion               "data":"<latest version>"
 *   POST /socket/send?room=<room>, body = text     same as sendToRoom(room, text)
 *   anything else                                  404
 * socket.io (netty-socketio): event "joinroom" with a room name joins that room; sendToRoom sends
 * the text to the room as an event named after the room, with the text as its one argument.
 *
 * Run: LiveScoreServer [httpPort [socketPort]] (defaults 8080 8081; 0 picks a free port).
 */
package livescorestub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveScoreServer {
    private static final String HOST = "127.0.0.1";
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final LiveScoreData data = new LiveScoreData();
    private volatile String latestVersion = data.latestVersion;
    private volatile int httpPort;
    private volatile int socketPort;
    private HttpServer http;
    private ExecutorService httpExecutor;
    private volatile SocketIOServer socket;

    public LiveScoreServer(int httpPort, int socketPort) {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        final LiveScoreServer server = new LiveScoreServer(httpPort, socketPort);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("REST:      http://" + HOST + ":" + server.getHttpPort() + "/");
        System.out.println("socket.io: http://" + HOST + ":" + server.getSocketPort());
        new CountDownLatch(1).await();
    }

    public synchronized void start() throws IOException {
        if (socketPort == 0) {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
                socketPort = s.getLocalPort();
            }
        }
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.addEventListener("joinroom", String.class, (client, room, ack) -> {
            if (room != null && !room.isEmpty()) client.joinRoom(room);
        });
        socket.start();

        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 0);
        } catch (IOException ex) {
            stop();
            throw ex;
        }
        httpExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "livescorestub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpExecutor);
        http.createContext("/", this::handle);
        http.start();
        httpPort = http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            httpExecutor.shutdownNow();
            http = null;
        }
        if (socket != null) {
            // netty-socketio's stop() closes the channels at once but then waits out two 2 s quiet
            // periods; that wait runs on its own thread so that stop() returns quickly.
            Thread t = new Thread(socket::stop, "livescorestub-stop");
            t.setDaemon(true);
            t.start();
            socket = null;
        }
    }

    /** The bound REST port (the requested one before start()). */
    public int getHttpPort() {
        return httpPort;
    }

    /** The socket.io port (the requested one before start()). */
    public int getSocketPort() {
        return socketPort;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /** Sends text to a room as an event named after the room, with the text as its one argument. */
    public void sendToRoom(String room, String text) {
        SocketIOServer socket = this.socket;
        if (socket == null) throw new IllegalStateException("not started");
        socket.getRoomOperations(room).sendEvent(room, text);
    }

    /** How many socket.io clients are in the room; lets a test wait until a "joinroom" arrived. */
    public int getRoomClientCount(String room) {
        SocketIOServer socket = this.socket;
        return socket == null ? 0 : socket.getRoomOperations(room).getClients().size();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/LiveScore/GetLiveMatches")) {
                ok(ex, data.live(sport(query.get("sportType"))));
            } else if (method.equals("GET") && path.equals("/LiveScore/GetMatchDetail")) {
                ok(ex, data.detail(toInt(query.get("bid"))));
            } else if (method.equals("POST") && path.equals("/LiveScore/FavoriteMatches")) {
                Set<Integer> bids = new HashSet<>();
                for (JsonElement e : parseBody(ex).getAsJsonArray()) bids.add(e.getAsInt());
                ok(ex, data.favorites(sport(query.get("sportType")), bids));
            } else if (method.equals("POST") && path.equals("/LiveScore/MatchResultList")) {
                JsonObject body = parseBody(ex).getAsJsonObject();
                LocalDate day = LocalDate.parse(body.get("date").getAsString());
                ok(ex, data.results(sport(body.get("sportType").getAsString()), day));
            } else if (method.equals("GET") && path.equals("/LiveScore/GetLatestVersion")) {
                ok(ex, new JsonPrimitive(latestVersion));
            } else if (method.equals("POST") && path.equals("/socket/send") && query.containsKey("room")) {
                String room = query.get("room");
                sendToRoom(room, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                ok(ex, new JsonPrimitive(getRoomClientCount(room)));
            } else {
                send(ex, 404, null);
            }
        } catch (RuntimeException bad) {
            // A body or parameter that cannot be read.
            send(ex, 400, null);
        } finally {
            ex.close();
        }
    }

    private void ok(HttpExchange ex, JsonElement payload) throws IOException {
        send(ex, 200, payload);
    }

    private void send(HttpExchange ex, int status, JsonElement payload) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("statusCode", status);
        envelope.add("data", payload == null ? JsonNull.INSTANCE : payload);
        envelope.add("exceptionInfo", JsonNull.INSTANCE);
        envelope.add("exceptionInfoList", JsonNull.INSTANCE);
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Date", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement parseBody(HttpExchange ex) throws IOException {
        return new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A sport as a number ("1") or an enum name ("FOOTBALL"); anything else gives 0 (no matches). */
    private static int sport(String value) {
        if (value == null) return 0;
        switch (value.trim().toUpperCase(Locale.ROOT)) {
            case "FOOTBALL": return 1;
            case "BASKETBALL": return 2;
            default: return toInt(value);
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
