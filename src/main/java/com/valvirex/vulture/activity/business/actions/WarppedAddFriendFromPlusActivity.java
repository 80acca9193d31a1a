package com.valvirex.vulture.activity.business.actions;

/**
 * The add-friend screen of the "+" menu, as a circle picked in AddMemberSelectNemoActivity opens
 * it (with that circle's id).
 */
public class WarppedAddFriendFromPlusActivity extends AddFriendFromPlusActivity {
}
