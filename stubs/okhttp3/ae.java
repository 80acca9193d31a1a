/*
 * Stand-in for the obfuscated name under which the net code sees okhttp3.Response in the HTTP
 * helper library's callbacks (not served under this name): a thin wrapper of the real Response.
 */
package okhttp3;

public class ae {

    private final Response response;

    public ae(Response response) {
        this.response = response;
    }

    /** Response.body() */
    public ResponseBody h() {
        return response.body();
    }

    /** Response.receivedResponseAtMillis() */
    public long q() {
        return response.receivedResponseAtMillis();
    }
}
