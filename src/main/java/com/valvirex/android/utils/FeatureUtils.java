/*
 * Reads server addresses and build switches from Java system properties each time a getter is
 * called, so a property set at run time is seen by the next call. With nothing set, every getter
 * returns its built-in default.
 */
package com.valvirex.android.utils;

/**
 * The build's flavour and the server addresses. Each address is a setting: a Java system
 * property, with the official value as its default.
 */
public class FeatureUtils {

    private static final String OFFICIAL_HOST = "api.homevideo.example";

    public static String getHost() {
        return System.getProperty("server.host", OFFICIAL_HOST);
    }

    public static int getPort() {
        // Integer.getInteger also falls back to the default when the property holds text that is
        // not a whole number, such as "443a".
        return Integer.getInteger("server.port", 443);
    }

    public static String getScheme() {
        return System.getProperty("server.scheme", "https");
    }

    public static String getWsScheme() {
        return System.getProperty("server.ws.scheme", "wss");
    }

    public static int getWsPort() {
        return Integer.getInteger("server.ws.port", 443);
    }

    public static String getAltScheme() {
        return System.getProperty("server.alt.scheme", "https");
    }

    public static String getAltHost() {
        return System.getProperty("server.alt.host", OFFICIAL_HOST);
    }

    public static int getAltPort() {
        return Integer.getInteger("server.alt.port", 443);
    }

    /** The Baidu-partner build. */
    public static boolean isXiaodu() {
        // With app.flavor unset, the flavor counts as xiaoyu and this returns false. Only the
        // exact value xiaodu makes it true.
        return "xiaodu".equals(System.getProperty("app.flavor", "xiaoyu"));
    }

    /** The own-brand build. */
    public static boolean isXiaoyu() {
        return !isXiaodu();
    }

    /** Whether the DuerOS assistant features are on. */
    public static boolean isXiaoduEnabled() {
        // Boolean.parseBoolean treats any text other than "true", in any letter case, as false, so
        // a mistyped value turns the features off.
        return Boolean.parseBoolean(System.getProperty("xiaodu.enabled", "true"));
    }

    public static String getDefaultDuerRedirect() {
        return "bdconnect://success";
    }
}
