/*
 * Reads the account name and balance from the preferences file named by
 * NemoServiceImpl.ACCOUNT_PREFS, and formats a balance as yuan text. Nothing is cached, so every
 * getter opens the preferences again.
 */
package com.valvirex.android.account;

import android.content.Context;

import com.valvirex.vulture.service.NemoServiceImpl;

import java.util.Locale;

/**
 * The signed-in account's name and balance, read from storage at each call so that they are
 * current.
 */
public class AccountInfo {

    private final Context context;

    public AccountInfo(Context context) {
        // Keeps the application context, so a short-lived caller's context is not held.
        this.context = context.getApplicationContext();
    }

    public String getName() {
        return context.getSharedPreferences(NemoServiceImpl.ACCOUNT_PREFS, Context.MODE_PRIVATE)
                .getString(NemoServiceImpl.KEY_NAME, "");
    }

    public double getBalance() {
        // The balance is stored as a float and widened to double; a missing key gives 0.
        return context.getSharedPreferences(NemoServiceImpl.ACCOUNT_PREFS, Context.MODE_PRIVATE)
                .getFloat(NemoServiceImpl.KEY_BALANCE, 0);
    }

    public String formatBalance(double balance) {
        // Locale.CHINA keeps '.' as the decimal separator, so 12.5 gives "¥12.50".
        return String.format(Locale.CHINA, "¥%.2f", balance);
    }
}
