/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * A reply that is not JSON, or not a 200: a status, a content type and the bytes.
 */
package backend;

import java.nio.charset.StandardCharsets;

final class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply text(int status, String text) {
        return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
