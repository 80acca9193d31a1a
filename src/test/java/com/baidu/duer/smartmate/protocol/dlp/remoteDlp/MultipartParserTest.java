/*
 * Feeds MultipartParser one whole multipart stream with boundary "bb". Each part body and the
 * close event are recorded in order, so the test checks what is delivered and what is held back.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultipartParserTest {

    @Test
    public void bodiesThatAlmostHoldTheDelimiterArriveWholeAndAnEndMidPartClosesTheStream() {
        List<String> got = new ArrayList<>();
        MultipartParser parser = new MultipartParser(new MultipartParser.IMultipartParserListener() {
            public void onPartReceived(String json) {
                got.add(json);
            }

            public void onStreamClosed() {
                got.add("closed");
            }
        });
        // The first body holds "\r\n-\r\n" and "\r\n--b\r\n", partial matches of the delimiter
        // "\r\n--bb" that must stay in the body. The second part has no headers. The third part's
        // body "cut off" ends with no closing delimiter, so it is never delivered and only
        // onStreamClosed follows.
        String stream = "preamble\r\n--bb\r\nContent-Type: text/plain\r\n\r\nx\r\n-\r\n--b\r\n\r\n--bb\r\n\r\nsecond"
                + "\r\n--bb\r\nContent-Type: text/plain\r\n\r\ncut off";
        parser.parse(new ByteArrayInputStream(stream.getBytes(StandardCharsets.UTF_8)), "bb", 0);
        assertEquals(Arrays.asList("x\r\n-\r\n--b\r\n", "second", "closed"), got);
    }
}
