/*
 * Stand-in for the alarm cloud server: an error reply, thrown by a route and answered by the
 * dispatcher with its status and JSON body.
 */
package stubs.server;

import com.google.gson.JsonObject;

final class Failure extends RuntimeException {

    /** The body that the app checks for when the panel refuses the user code or remote password. */
    static final String WRONG_CREDENTIALS = "Wrong credentials provided to CP";

    final int status;
    final JsonObject body;

    Failure(int status, JsonObject body) {
        super(body.toString());
        this.status = status;
        this.body = body;
    }

    static Failure notFound() {
        return new Failure(404, Json.obj("detail", "Not found."));
    }

    static Failure unauthorized(String detail) {
        return new Failure(401, Json.obj("detail", detail));
    }

    static Failure forbidden(String detail) {
        return new Failure(403, Json.obj("detail", detail));
    }

    static Failure wrongCredentials() {
        return new Failure(403, Json.obj("message", WRONG_CREDENTIALS));
    }

    static Failure panelDisconnected() {
        return new Failure(502, Json.obj("message", "Control panel is not connected"));
    }

    static Failure notAcceptable(String message) {
        return new Failure(406, Json.obj("message", message));
    }

    /** A field error as the app reads it: {"field": ["message"]}. */
    static Failure badRequest(String field, String message) {
        return new Failure(400, Json.obj(field, Json.arr(message)));
    }
}
