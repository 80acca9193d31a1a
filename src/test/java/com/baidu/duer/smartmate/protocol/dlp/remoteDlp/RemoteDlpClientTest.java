/*
 * Drives RemoteDlpClient against the BackendServer from AppHost, reached through the dlp.base
 * system property. The device starts offline, so connect only schedules a recheck on the main
 * looper. Marking the device online and moving the looper on 2 s lets the client connect. Sent
 * messages come back through the message listener in send order. Taking the device offline ends
 * the stream, after which a send reports UNKNOWN instead of SUCCESS. Connection and send callbacks
 * write to one events list, so the last assertion checks their combined order.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.valvirex.backend.BackendServer;
import com.valvirex.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteDlpClientTest {

    private final List<String> events = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    private final IConnectionListener connection = new IConnectionListener() {
        public void onConnected() {
            events.add("connected");
        }

        public void onConnectionFailed() {
            events.add("failed");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }
    };

    /**
     * Logs the status then the message, giving entries such as "SUCCESS {"n":1}".
     */
    private final ISendMessageHandler sent = (status, message) -> events.add(status + " " + message);

    @Test
    public void connectsWhenTheDeviceComesOnlineReceivesPartsInOrderAndSeesTheStreamEnd() {
        BackendServer server = AppHost.start();
        // Set before the client is built, pointing it at this run's backend port.
        System.setProperty("dlp.base", "http://127.0.0.1:" + server.getPort());
        RemoteDlpClient client = new RemoteDlpClient("token-1", "client-1", "speaker-1", "uuid-1",
                60_000, true, connection);
        client.setMessageListener(messages::add);

        client.connect();
        // offline at first: a check is due again in 2 s
        AppHost.runUntil(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // While the device is offline, no connection callback fires, not even a failure.
        assertEquals(new ArrayList<>(), events);
        server.setDlpDeviceOnline("speaker-1", true);
        // Moving the looper clock on 2 s runs the scheduled recheck, which now finds the device
        // online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.runUntil(() -> events.contains("connected"));

        client.sendMessage("{\"n\":1}", sent);
        // Size 2 means connected plus the first SUCCESS. Waiting here before the second send keeps
        // the expected order fixed.
        AppHost.runUntil(() -> events.size() == 2);
        client.sendMessage("{\"n\":2}", sent);
        AppHost.runUntil(() -> messages.size() == 2);
        assertEquals(Arrays.asList("{\"n\":1}", "{\"n\":2}"), messages);

        server.setDlpDeviceOnline("speaker-1", false);
        AppHost.runUntil(() -> events.contains("disconnected"));
        assertFalse(client.isConnected());
        client.sendMessage("{\"n\":3}", sent);
        // Five events: connected, two SUCCESS entries, disconnected, and UNKNOWN for the send made
        // after the stream ended.
        AppHost.runUntil(() -> events.size() == 5);
        assertEquals(Arrays.asList("connected", "SUCCESS {\"n\":1}", "SUCCESS {\"n\":2}", "disconnected",
                "UNKNOWN {\"n\":3}"), events);
        client.disconnect();
    }
}
