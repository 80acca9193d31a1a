/*
 * Exercises NetRequestGet and NetRequestPost against a loopback echo server. The server returns
 * each request's method, query, content type and body as JSON, so a test can inspect what was
 * actually sent. Recorder logs the callback sequence as strings. run executes a request and pumps
 * the main looper through AppHost.runUntil until the expected number of doAfter calls has arrived.
 * The shared request counter shows whether the network was reached at all, which separates cache
 * answers and rejected requests from real fetches.
 */
package com.baidu.duer.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.parser.Parser;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.valvirex.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    /**
     * This parser turns the raw response body into a JsonObject, so results of requests that use
     * it can be cast as echo does.
     */
    private static final Parser JSON = raw -> JsonParser.parseString(raw).getAsJsonObject();
    /**
     * A single q=nemo pair; a GET is expected to carry it in the query string and a POST in its
     * body.
     */
    private static final Map<String, String> PARAMS = Collections.singletonMap("q", "nemo");

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private String base;

    /** Answers each request with what it got: method, query, content type and body. */
    @Before
    public void startEchoServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("query", exchange.getRequestURI().getQuery());
            echo.addProperty("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            // The whole request body is read into the echo, so a GET reports an empty body.
            echo.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = echo.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    static class Recorder implements NetResultCallBack {
        /**
         * Entries look like "before 1", "success false", "error <code>" and "after 1". Tests
         * compare the whole list, so both the order and the number of callbacks are checked.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Filled only by doSuccess, in arrival order; echo reads the first entry.
         */
        final List<Object> results = new ArrayList<>();
        /**
         * Keeps only the last percent reported, which the upload case expects to be 100.
         */
        int progress;

        public void doBefore(int requestCode) {
            events.add("before " + requestCode);
        }

        public void doSuccess(int requestCode, boolean fromCache, Object result) {
            events.add("success " + fromCache);
            results.add(result);
        }

        public void doError(int requestCode, int code, String msg) {
            events.add("error " + code);
        }

        public void doAfter(int requestCode) {
            events.add("after " + requestCode);
        }

        public void doProgress(int requestCode, int percent) {
            progress = percent;
        }

        public void arrivedResponseTime(long time) {
        }
    }

    /**
     * The afters argument is how many doAfter calls to wait for. A forced refresh after a cache
     * answer ends twice, so that case passes 2.
     */
    private static Recorder run(RequestInter request, int afters) {
        Recorder recorder = new Recorder();
        request.excute(recorder);
        AppHost.runUntil(() -> recorder.events.stream().filter(e -> e.startsWith("after")).count() >= afters);
        return recorder;
    }

    private static JsonObject echo(Recorder recorder) {
        // The cast holds only for requests built with the JSON parser.
        return (JsonObject) recorder.results.get(0);
    }

    @Test
    public void getAndPostsAnswerInOrderWithTheParsedResult() throws Exception {
        Recorder get = run(new NetRequestGet(new NetBuilder().setRequestCode(1)
                .setUrl(base + "/search").setParams(PARAMS).setParser(JSON)), 1);
        // A plain GET must yield exactly one non-cache success, between one before and one after
        // with the same request code.
        assertEquals(Arrays.asList("before 1", "success false", "after 1"), get.events);
        assertEquals("q=nemo", echo(get).get("query").getAsString());

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "pixels".getBytes(StandardCharsets.UTF_8));
        // The second path does not exist. The request is still expected to succeed, and only the
        // real file's part is looked for in the body.
        NetPostBuilder form = new NetPostBuilder().setFilePathList(Arrays.asList(photo.getPath(), "/no/such/file"));
        form.setRequestCode(2).setUrl(base + "/upload").setParams(PARAMS).setParser(JSON);
        Recorder post = run(new NetRequestPost(form), 1);
        assertEquals(Arrays.asList("before 2", "success false", "after 2"), post.events);
        String body = echo(post).get("body").getAsString();
        // The file must appear as a multipart part named mFile, with the temp file's own name and
        // its contents.
        assertTrue(body, body.contains("name=\"mFile\"; filename=\"" + photo.getName() + "\"") && body.contains("pixels"));
        assertTrue(body, body.contains("name=\"q\"") && body.contains("nemo"));
        // Upload progress must have reached 100 by the time the request has ended.
        assertEquals(100, post.progress);

        // Raw string content with an explicit media type, sent as ParamType.string instead of a
        // form.
        NetPostBuilder string = new NetPostBuilder().setContent("{\"a\":1}", MediaType.get("application/json"));
        string.setParamType(ParamType.string).setRequestCode(3).setUrl(base + "/send").setParams(PARAMS);
        Recorder raw = run(new NetRequestPost(string), 1);
        // No parser is set, so the success result is the response text as a String, which is
        // parsed here by hand.
        JsonObject sent = JsonParser.parseString((String) raw.results.get(0)).getAsJsonObject();
        assertEquals("{\"a\":1}", sent.get("body").getAsString());
        // startsWith allows for a charset parameter after the media type.
        assertTrue(sent.get("type").getAsString().startsWith("application/json"));
    }

    @Test
    public void invalidUrlAndPostWithoutParamsAnswerWithoutARequest() {
        // The malformed URL must be rejected with TYPE_URL_INVALID, still wrapped in before and
        // after.
        Recorder badUrl = run(new NetRequestGet(new NetBuilder().setRequestCode(4).setUrl("not a url")), 1);
        assertEquals(Arrays.asList("before 4", "error " + ErrorResult.TYPE_URL_INVALID.getCode(), "after 4"),
                badUrl.events);

        NetPostBuilder noParams = new NetPostBuilder();
        noParams.setRequestCode(5).setUrl(base + "/upload");
        // A POST with neither params nor files must end with TYPE_PARAM_EMPTY.
        Recorder empty = run(new NetRequestPost(noParams), 1);
        assertEquals(Arrays.asList("before 5", "error " + ErrorResult.TYPE_PARAM_EMPTY.getCode(), "after 5"),
                empty.events);
        // No request reached the server, so both failures were raised on the client side.
        assertEquals(0, requests.get());
    }

    @Test
    public void secondCallIsAnsweredFromTheCacheAndForcedOnesAskAgain() {
        // The same builder is reused for every call below, so all of them share one URL and cache
        // entry.
        NetBuilder news = new NetBuilder().setRequestCode(6).setUrl(base + "/news").setNeedCache(true).setParser(JSON);
        Recorder first = run(new NetRequestGet(news), 1);
        Recorder second = run(new NetRequestGet(news), 1);
        // The second call is answered with fromCache true, and the request count stays at 1.
        assertEquals(Arrays.asList("before 6", "success true", "after 6"), second.events);
        assertEquals(echo(first), echo(second));
        assertEquals(1, requests.get());

        // setForceLoadAfterCache changes the shared builder. The request answers twice, first from
        // the cache and then from the network, so run waits for two afters and the server sees a
        // second request.
        Recorder forced = run(new NetRequestGet(news.setForceLoadAfterCache(true)), 2);
        assertEquals(Arrays.asList("before 6", "success true", "after 6", "success false", "after 6"), forced.events);
        assertEquals(2, requests.get());
    }

    @Test
    public void syncVariantReturnsTheParsedData() {
        // excute_sync returns its SyncResponse on the calling thread, so no looper pumping or
        // callback is needed.
        SyncResponse response = new NetRequestGet(new NetBuilder().setUrl(base + "/sync").setParams(PARAMS)
                .setParser(JSON)).excute_sync();
        assertFalse(response.isCache());
        assertEquals("q=nemo", ((JsonObject) response.getData()).get("query").getAsString());
    }
}
