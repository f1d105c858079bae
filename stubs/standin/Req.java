// Stand-in server (see StandInServer): one HTTP request, read whole, with path matching.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final String method;
    /** The decoded path segments, without empty ones: "/api/events/" gives [api, events]. */
    final List<String> path = new ArrayList<>();
    final Map<String, String> query;
    final Headers headers;
    final String body;
    /** This server's base URL as the client reached it, e.g. http://127.0.0.1:4711/ */
    final String base;

    Req(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            // URLDecoder treats "+" as a space, as form encoding does, but in a URL path "+" is a
            // literal plus. Escaping it to %2B first keeps the segment "a+b" as "a+b".
            if (!segment.isEmpty()) path.add(decode(segment.replace("+", "%2B")));
        }
        query = parseForm(exchange.getRequestURI().getRawQuery());
        headers = exchange.getRequestHeaders();
        body = StandInServer.readText(exchange.getRequestBody());
        base = "http://" + headers.getFirst("Host") + "/";
    }

    /** The values of the '*' segments of pattern when the method and path match it, else null. */
    String[] match(String method, String pattern) {
        String[] want = pattern.split("/");
        if (!this.method.equals(method) || want.length != path.size()) return null;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) values.add(path.get(i));
            else if (!want[i].equals(path.get(i))) return null;
        }
        return values.toArray(new String[0]);
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    String query(String name) {
        return query.get(name);
    }

    JsonElement json() {
        return StandInServer.GSON.fromJson(body, JsonElement.class);
    }

    JsonObject jsonObject() {
        JsonElement json = json();
        if (json == null || !json.isJsonObject()) throw Res.fail(400, "A JSON object was expected");
        return json.getAsJsonObject();
    }

    /** The fields of a form-urlencoded body. */
    Map<String, String> form() {
        return parseForm(body);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A field without '=' gets the empty string. A repeated name keeps only its last
            // value.
            if (eq < 0) fields.put(decode(pair), "");
            else fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
