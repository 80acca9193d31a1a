/*
 * Stand-in for the obfuscated name under which the net code sees okhttp3.Call in the HTTP helper
 * library's error callback (not served under this name): a thin wrapper of the real Call.
 */
package okhttp3;

public class e_2 {

    private final Call call;

    public e_2(Call call) {
        this.call = call;
    }
}
