/*
 * A process-wide singleton holding one flag.
 */
package com.valvirex.vulture.fragment;

/**
 * The state shared around the calls of the app: here, whether the current call was started from
 * a member's detail page.
 */
public class CallStateManager {

    private static final CallStateManager INSTANCE = new CallStateManager();

    /**
     * The field is volatile, so a write on one thread is seen by reads on other threads without
     * locking.
     */
    private volatile boolean callFromMemberDetail;

    public static CallStateManager getInstance() {
        return INSTANCE;
    }

    public void setCallFromMemberDetail(boolean callFromMemberDetail) {
        this.callFromMemberDetail = callFromMemberDetail;
    }
}
