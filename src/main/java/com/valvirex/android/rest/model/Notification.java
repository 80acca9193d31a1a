/*
 * Read-only holder of a request's id, its text and details of the requester.
 */
package com.valvirex.android.rest.model;

/**
 * A friend request waiting for the user's answer.
 */
public class Notification {

    private long id;
    private String content;
    private long requesterUserId;
    private long requesterNemoDeviceId;
    private String requesterNemoDisplayName;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getRequesterUserId() {
        return requesterUserId;
    }

    public long getRequesterNemoDeviceId() {
        return requesterNemoDeviceId;
    }

    public String getRequesterNemoDisplayName() {
        return requesterNemoDisplayName;
    }

    @Override
    public String toString() {
        // Leaves out the requester's device id and display name.
        return "Notification{id=" + id + ", content=" + content + ", requesterUserId=" + requesterUserId + '}';
    }
}
