/*
 * An immutable pair of a numeric code and its message. The constants take codes 0 to 5. NetUtil
 * builds code 6 for network failures, and reuses code 5 with the exception's message appended for
 * other failures.
 */
package com.baidu.duer.net.result;

/**
 * An outcome code with its text. The constants are the checks a request makes; a failed request
 * gets one built from its exception (see NetUtil).
 */
public class ErrorResult {

    /**
     * Code 0 marks a passed check, not an error.
     */
    public static final ErrorResult TYPE_RIGHT = new ErrorResult(0, "ok");
    public static final ErrorResult TYPE_NET_NOT_CONNECT = new ErrorResult(1, "network not connected");
    public static final ErrorResult TYPE_NET_STATUS_NOT_PERMISSION =
            new ErrorResult(2, "no permission to read the network state");
    public static final ErrorResult TYPE_URL_INVALID = new ErrorResult(3, "invalid url");
    public static final ErrorResult TYPE_PARAM_EMPTY = new ErrorResult(4, "post params empty");
    public static final ErrorResult TYPE_PASE_ERROR = new ErrorResult(5, "parse error");

    private final int code;
    private final String msg;

    public ErrorResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
