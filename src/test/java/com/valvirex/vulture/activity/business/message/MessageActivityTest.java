/*
 * Checks the conversation screen for endpoint 101 against the backend's imMessages store. The
 * unread message is shown and then marked read on the server. A sent message appears as a second
 * row, and that row turns to the sent state once the message is stored. Rows are read by building
 * adapter views, and stored messages are found by their exact content.
 */
package com.valvirex.vulture.activity.business.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvirex.backend.BackendServer;
import com.valvirex.testing.AppHost;
import com.zaijia.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String row(ListView list, int position, int id) {
        // getView with a null convertView inflates a fresh row on each call, so a row can be read
        // whether or not it is laid out on screen.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static JsonObject stored(BackendServer server, String text) {
        for (JsonElement message : server.data().getAsJsonArray("imMessages")) {
            if (text.equals(message.getAsJsonObject().get("msgContent").getAsString())) {
                return message.getAsJsonObject();
            }
        }
        // Returns null when no stored message has exactly this content.
        return null;
    }

    @Test
    public void unreadMessagesShowAndASentMessageComesBackSent() {
        BackendServer server = AppHost.start();
        // The endpoint id and type go in as extras, and to_name becomes the title.
        Intent intent = new Intent(app, MessageActivity.class).putExtra("to_ep_id", 101L)
                .putExtra("to_ep_type", 2).putExtra("to_name", "客厅的小鱼");
        MessageActivity activity = AppHost.launch(MessageActivity.class, intent);
        ListView list = activity.findViewById(R.id.message_list);

        assertEquals("客厅的小鱼", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        AppHost.runUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("晚饭做好了，早点回家", row(list, 0, R.id.message_text));
        // Opening the screen marks the shown message read, and the wait polls the stored flag
        // until it does.
        AppHost.runUntil(() -> stored(server, "晚饭做好了，早点回家").get("read").getAsBoolean());

        ((TextView) activity.findViewById(R.id.message_input)).setText("今晚视频");
        activity.findViewById(R.id.message_send).performClick();
        // The new message becomes row 1, after the existing one. Its state text changes to
        // message_sent once the server has stored it.
        AppHost.runUntil(() -> row(list, 1, R.id.message_state).equals(app.getString(R.string.message_sent)));

        assertEquals("今晚视频", row(list, 1, R.id.message_text));
        JsonObject sent = stored(server, "今晚视频");
        assertEquals(101, sent.get("toEpId").getAsLong());
        // The sender id stored on the server is 1, and the input box is empty after sending.
        assertEquals(1, sent.get("fromEpId").getAsLong());
        assertTrue(((TextView) activity.findViewById(R.id.message_input)).getText().length() == 0);
    }
}
