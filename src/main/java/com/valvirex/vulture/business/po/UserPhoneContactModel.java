/*
 * An immutable pair of a contact name and a number.
 */
package com.valvirex.vulture.business.po;

/**
 * A contact of the phone with one of its numbers. The number is kept without spaces, as the
 * add-friend screens search and match it.
 */
public class UserPhoneContactModel {

    private final String name;
    private final String phone;

    public UserPhoneContactModel(String name, String phone) {
        this.name = name;
        // phone must not be null, since replace is called on it; PhoneContactUtil skips rows
        // without a number before constructing one. For example, "123 456" is kept as "123456".
        this.phone = phone.replace(" ", "");
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
