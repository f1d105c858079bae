// Stand-in server for the services the app talks to, run on a loopback port by the start class
// and the tests: the backend (Backend, with the store's Catalogue), the sign-in service (SignIn,
// paths under auth/), the spaced-repetition service (SpacedRepetition), cards made from a text
// or a Drive file (Documents) and Google Drive (Drive, paths under drive/v3/). Each part keeps
// what it is sent and answers from it. The app's base URLs point here through the system
// property sfc.server.url.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;

public final class StandInServer {
    /** The system property that the app's ApiEndPoints read; start() sets it to the base URL. */
    public static final String URL_PROPERTY = "sfc.server.url";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    /** Kept across stop() and start(), so clients built with the old URL reach it again. */
    private static int port;
    private static long lastId;
    private static SignIn signIn;
    private static Backend backend;
    private static SpacedRepetition spacedRepetition;
    private static Drive drive;
    private static Documents documents;

    private StandInServer() {
    }

    /** Starts the server if it is not running and returns its base URL, http://127.0.0.1:PORT/ */
    public static synchronized String start() {
        if (server == null) {
            if (signIn == null) reset();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StandInServer::handle);
            server.start();
            port = server.getAddress().getPort();
            System.setProperty(URL_PROPERTY, url());
        }
        return url();
    }

    /** Stops answering (the app then sees the server unreachable); the state is kept. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets every user and everything they sent. */
    public static synchronized void reset() {
        lastId = 1000;
        signIn = new SignIn();
        backend = new Backend(signIn, new Catalogue());
        spacedRepetition = new SpacedRepetition(signIn, backend);
        drive = new Drive();
        documents = new Documents(signIn, backend, drive);
    }

    /** Registers a user who has already accepted the policies; returns the user id. */
    public static synchronized String addUser(String userName, String password) {
        return signIn.addUser(userName, password, null, null, null, true);
    }

    /** Registers a user who still has to accept the policies at the next login; returns the user id. */
    public static synchronized String addUserWithoutConsent(String userName, String password) {
        return signIn.addUser(userName, password, null, null, null, false);
    }

    /** Issues a new access token for an existing user, as a sign-in would. */
    public static synchronized String tokenFor(String userName) {
        return signIn.tokenFor(userName);
    }

    /** Sets the versionCode that GET aggregation/api/version answers (10000500 at first). */
    public static synchronized void setVersionCode(String versionCode) {
        backend.versionCode = versionCode;
    }

    /** The push tokens the user's app has registered and not unregistered. */
    public static synchronized java.util.Set<String> pushTokensOf(String userId) {
        return backend.pushTokensOf(userId);
    }

    static String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
    }

    /** A new id, unique within this server's state: "1001", "1002", ... */
    static String newId() {
        return String.valueOf(++lastId);
    }

    /**
     * The time now in epoch milliseconds, read through java.time: Robolectric (paused looper
     * mode) turns a call to System.currentTimeMillis() in instrumented code, this code too, into
     * its test clock, which stands still unless the test moves it; the Date header that the
     * JDK's server sends, and the app reads, has the real time.
     */
    static long now() {
        return Clock.systemUTC().millis();
    }

    /** The text of a data file under stubs/standin/ (on the class path as standin/...), or null. */
    static String resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : readText(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A JSON object's field as text, or null when it is missing or null. */
    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A JSON object's boolean field; false when it is missing or null. */
    static boolean flag(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = new Req(exchange);
            synchronized (StandInServer.class) {
                res = route(req);
            }
        } catch (Res.Fail fail) {
            res = fail.res;
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.fail(500, String.valueOf(e)).res;
        }
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static Res route(Req req) {
        Res res = signIn.handle(req);
        if (res == null) res = spacedRepetition.handle(req);
        if (res == null) res = documents.handle(req);
        if (res == null) res = drive.handle(req);
        if (res == null) res = backend.handle(req);
        if (res == null) throw Res.fail(404, "No such endpoint: " + req.method + " /" + String.join("/", req.path));
        return res;
    }
}
