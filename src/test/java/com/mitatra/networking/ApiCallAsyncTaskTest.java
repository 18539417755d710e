/*
 * Runs ApiCallAsyncTask against a local com.sun HttpServer that records each request and answers
 * it. call builds an AbstractApiModel with a URL, one query parameter, a JSON body and an
 * x-api-key header. It then starts the task and blocks until the delegate has stored the answer.
 * The tests compare the recorded request line, the answer text and the looper the delegate ran on.
 * Because call waits for answer to become non-null, each test clears answer before calling again.
 */
package com.mitatra.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.mitatra.StandIn;
import com.mitatra.model.MessageModel;
import com.mitatra.utils.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The HTTP call every AsyncTaskForRequest builder configures: method, headers, body, the answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallAsyncTaskTest {

    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    private String answer;
    private Looper answeredOn;

    @Before
    public void echoServer() throws Exception {
        // Port 0 lets the system pick a free port; call reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request becomes one line: method, URI with query, the x-api-key header and the
            // body. For example, "GET /get?verificationCode=1234 key=session-1 " has a trailing
            // space because the body is empty.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " key=" + exchange.getRequestHeaders().getFirst("x-api-key") + " " + body);
            byte[] out = exchange.getRequestURI().getPath().equals("/empty500") ? new byte[0] : "{\"type\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            // For /empty500 the length -1 tells HttpServer to send no body; a length of 0 would
            // mean a chunked body instead.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/empty500") ? 500 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void call(String path, int method) {
        call(server.getAddress().getPort(), path, method);
    }

    private void call(int port, String path, int method) {
        AbstractApiModel model = new AbstractApiModel();
        model.setRequestUrl("http://127.0.0.1:" + port + path);
        model.setParam("verificationCode", "1234");
        model.setPostJsonString("{\"a\":1}");
        HeaderData key = new HeaderData();
        key.setHeaderKey(AbstractApiModel.X_API_KEY);
        key.setHeaderValue("session-1");
        List<HeaderData> headers = new ArrayList<>();
        headers.add(key);
        model.setHeader(headers);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiCallAsyncTask task = new ApiCallAsyncTask(activity);
        task.setApiModel(model);
        task.setHttpMethod(method);
        task.setProgressBarVisible(false);
        task.setApiCallAsyncTaskDelegate(new ApiCallAsyncTaskDelegate() {
            @Override
            public void apiCallResult(String result) {
                answer = result;
                // Recorded so the test can check that the delegate ran on the main looper.
                answeredOn = Looper.myLooper();
            }
        });
        task.execute(task);
        // Blocks until apiCallResult has run; a leftover non-null answer would let this return at
        // once.
        StandIn.waitFor(() -> answer != null);
    }

    @Test
    public void methodCodesHeadersAndBodyReachTheServerAndTheAnswerComesBackOnTheMainThread() {
        call("/put", AppConstants.PUT_METHOD);
        // The parameter set with setParam goes into the query string even for PUT, alongside the
        // JSON body.
        assertEquals("PUT /put?verificationCode=1234 key=session-1 {\"a\":1}", seen.get(0));
        assertEquals("{\"type\":\"SUCCESS\"}", answer);
        assertSame(Looper.getMainLooper(), answeredOn);
        answer = null;
        call("/get", AppConstants.GET_METHOD);
        assertEquals("GET /get?verificationCode=1234 key=session-1 ", seen.get(1));
        answer = null;
        call("/delete", AppConstants.DELETE_METHOD);
        // Only the method is checked for DELETE.
        assertEquals("DELETE", seen.get(2).split(" ")[0]);
    }

    @Test
    public void failuresBecomeErrorAnswersThatTheParserReads() throws Exception {
        call("/empty500", AppConstants.POST_METHOD);
        // An empty 500 answer reaches the delegate as an ERROR message with SERVER_EXCEPTION
        // first, readable as a MessageModel.
        MessageModel error = new Gson().fromJson(answer, MessageModel.class);
        assertEquals("ERROR", error.getType());
        assertEquals(AppConstants.SERVER_EXCEPTION, error.getMessages()[0]);
        answer = null;
        int closedPort;
        // The socket is closed when the block ends, so nothing listens on that port when the task
        // connects.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        call(closedPort, "/gone", AppConstants.GET_METHOD);
        assertEquals("ERROR", new Gson().fromJson(answer, MessageModel.class).getType());
    }
}
