/*
 * Serializable pair of an isFriend flag and the related UserProfile.
 */
package com.valvirex.vulture.rest.model.resp;

import com.valvirex.android.rest.model.UserProfile;

import java.io.Serializable;

public class FriendResp implements Serializable{
    public boolean isFriend;
    public UserProfile userProfile;
}
