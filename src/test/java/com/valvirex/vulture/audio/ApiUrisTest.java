/*
 * Checks ApiUris URI builders on the plain JVM with no Android runner. Before any test runs,
 * system properties point the scheme, host and port at the local machine, and a security key is
 * set once. Config-driven URIs fall back to fixed defaults while ConfigManager holds no server
 * config. Each test clears that config afterwards, so one test's config never leaks into the next.
 */
package com.valvirex.vulture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.vulture.utils.ConfigManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;

public class ApiUrisTest {

    @BeforeClass
    public static void pointAtThisMachine() {
        // These properties and the key are set once for the class, before any builder runs, so
        // every URI below should reflect them.
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.scheme", "http");
        System.setProperty("server.port", "18080");
        ApiUris.setSecurityKey("key-1");
    }

    @After
    public void clearConfig() {
        // ConfigManager is a shared singleton, so resetting it after each test keeps the fallback
        // tests independent of test order.
        ConfigManager.getIns().setServerConfig(null);
    }

    @Test
    public void restBuildersUseTheSettingsAndTheSecurityKey() {
        URI uri = new ApiUris().usersQueryPhoneUri("13800000000");
        assertEquals("http", uri.getScheme());
        assertEquals("127.0.0.1", uri.getHost());
        assertEquals(18080, uri.getPort());
        assertTrue(uri.getQuery(), uri.getQuery().contains("securityKey=key-1"));
        // The base URL combines the three properties with the fixed /api/rest/v3/ path.
        assertEquals("http://127.0.0.1:18080/api/rest/v3/", ApiUris.baseApiUrl());
    }

    @Test
    public void configPagesFallBackWithoutServerConfig() {
        // With no server config a built-in default is used. Once a config provides a shopping URL,
        // that URL is returned as given.
        assertEquals("http://www.homevideo.example/buy", ApiUris.shoppingUri().toString());
        ConfigManager.getIns().setServerConfig(
                new Gson().fromJson("{\"shopping\":\"http://127.0.0.1:18080/buy\"}", ServerConfigResponse.class));
        assertEquals("http://127.0.0.1:18080/buy", ApiUris.shoppingUri().toString());
    }

    @Test
    public void cloudMeetingValidationNamesTheRoomAndTheDevice() {
        String query = ApiUris.cloudMeetingValidationUri("9001", "42@soft").getQuery();
        // The parameters come in a fixed order: cloudConfNo, di, then securityKey. The '@' in the
        // device id appears unescaped in the query.
        assertTrue(query, query.contains("cloudConfNo=9001&di=42@soft&securityKey=key-1"));
    }

    @Test
    public void bbsRefererWithoutServerConfigIsEmpty() {
        assertEquals("", ApiUris.bbsReferer());
        ConfigManager.getIns().setServerConfig(
                new Gson().fromJson("{\"bbs\":\"http://127.0.0.1:18080/bbs\"}", ServerConfigResponse.class));
        // The forum path is appended to the configured bbs URL. Its '&' is encoded as %26, so it
        // stays inside the referer value instead of starting a new parameter.
        assertTrue(ApiUris.bbsReferer().endsWith("referer=http://127.0.0.1:18080/bbs/forum.php?mod=forumdisplay%26fid=38"));
    }

    @Test
    public void upgradeAndPeibanBuildersNoLongerThrow() {
        URI puffer = ApiUris.isPufferUri("sn1");
        assertEquals("/upgradeDuer/isPuffer", puffer.getPath());
        assertTrue(puffer.getQuery().contains("deviceSn=sn1"));

        URI peiban = ApiUris.peibanUri("2.0");
        assertEquals("/ipeiban", peiban.getPath());
        assertTrue(peiban.getQuery(), peiban.getQuery().contains("key-1"));

        URI view = ApiUris.peibanViewUri("42", "2.0");
        assertEquals("/ipeiban/viewNemoIdPeiban", view.getPath());
        // deviceId comes first, followed by the security key.
        assertTrue(view.getQuery().contains("deviceId=42&securityKey=key-1"));
    }
}
