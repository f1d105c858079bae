// Stand-in server (see StandInServer): one HTTP response, and the failure that carries one.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Res {
    final int status;
    final String contentType;
    final byte[] body;

    Res(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Res json(Object body) {
        return json(200, body);
    }

    static Res json(int status, Object body) {
        return new Res(status, "application/json; charset=utf-8",
                StandInServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res text(String text) {
        return new Res(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A failure to throw: status with the body {"code": "<status>", "message": message}. */
    static Fail fail(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", String.valueOf(status));
        body.addProperty("message", message);
        return new Fail(json(status, body));
    }

    static final class Fail extends RuntimeException {
        final Res res;

        Fail(Res res) {
            // A Fail has no message, cause, suppression or stack trace. It only carries its
            // response, so throwing one costs little.
            super(null, null, false, false);
            this.res = res;
        }
    }
}
