/*
 * A single public text field, decoded from the JSON text that Config keeps.
 */
package com.valvirex.android.rest.model.json;

/**
 * Where a device stands in the home, as kept in Config.nemoPosition.
 */
public class ConfigNemoPosition {

    public String desc;
}
