/*
 * Stand-in for the alarm cloud server: one request as a route sees it (method, path parts, query,
 * form and JSON body, headers, and the account its Bearer token belongs to).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

final class Call {

    final RecordedRequest request;
    final String method;
    final String path;
    final List<String> segments = new ArrayList<>();
    final Map<String, String> query = new LinkedHashMap<>();
    /** The path parts that the route's "*" matched, in order. */
    final List<String> args = new ArrayList<>();
    final String body;
    CloudState.Account account;

    Call(RecordedRequest request) {
        this.request = request;
        this.method = request.getMethod();
        String target = request.getPath() == null ? "/" : request.getPath();
        int mark = target.indexOf('?');
        this.path = mark < 0 ? target : target.substring(0, mark);
        if (mark >= 0) parsePairs(target.substring(mark + 1), query);
        for (String part : trimSlashes(path).split("/")) {
            if (!part.isEmpty()) segments.add(decode(part));
        }
        this.body = request.getBody().readUtf8();
    }

    static String trimSlashes(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
        while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        return trimmed;
    }

    String header(String name) {
        return request.getHeader(name);
    }

    String arg(int index) {
        return args.get(index);
    }

    /** A numeric path part; anything else names no resource. */
    int id(int index) {
        try {
            return Integer.parseInt(args.get(index));
        } catch (NumberFormatException e) {
            throw Failure.notFound();
        }
    }

    JsonObject json() {
        return Json.parseObject(body);
    }

    /** Form fields of the body, with the query's fields beside them (the refresh grant sends its fields in the query). */
    Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>(query);
        parsePairs(body, fields);
        return fields;
    }

    int queryInt(String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            throw Failure.notFound();
        }
    }

    private static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) into.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
