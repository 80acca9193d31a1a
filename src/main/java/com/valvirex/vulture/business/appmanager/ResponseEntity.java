/*
 * A read-only holder for one decoded answer: the fields have getters only, and resOk tests retcode
 * alone, without looking at data.
 */
package com.valvirex.vulture.business.appmanager;

/**
 * The envelope of every app-service answer: retcode 0 is success, retdesc tells the reason
 * otherwise, and data holds the answer itself.
 */
public class ResponseEntity<T> {

    private int retcode;
    private String retdesc;
    private T data;

    public boolean resOk() {
        return retcode == 0;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getRetdesc() {
        return retdesc;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Includes data's own toString, so the text shows the whole answer.
        return "ResponseEntity{retcode=" + retcode + ", retdesc=" + retdesc + ", data=" + data + '}';
    }
}
