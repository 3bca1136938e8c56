/*
 * Sends requests through HttpClient.enqueue to the local stub server and records the callbacks
 * each one gets, in order, with Recorder. Each test blocks on the recorder's latch, so an
 * assertion on calls runs only after onTaskFinish. The expected codes cover a refused connection,
 * an empty result, an HTTP failure, an unparsable body and an errno set in the parsed body.
 */
package com.pelrorex.club.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.test.LocalBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * The rules every network job rests on: the setting sends .example requests to the stand-in
 * backend, and RequestTask hands each outcome to the callback, onTaskFinish last.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Gson fills these by field name, so name and tag must match the keys in the tags response.
     */
    static class Tag {
        String name;
        long tag;
    }

    static class Tags {
        List<Tag> tags;
    }

    /** Records the callbacks in order and waits for onTaskFinish. */
    static class Recorder<DATA> extends NetCallback<DATA> {
        /**
         * calls keeps the order the callbacks arrive in; the latch count of one is released only
         * by onTaskFinish.
         */
        final List<String> calls = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        DATA data;

        @Override
        public void onTaskSucc(DATA data) {
            this.data = data;
            calls.add("succ");
        }

        @Override
        public void onTaskError(NetError error) {
            calls.add("error " + error.getErrorCode());
        }

        @Override
        public void onTaskFinish() {
            calls.add("finish");
            finished.countDown();
        }

        /**
         * Waits up to 20 s for onTaskFinish and fails the test otherwise; it returns this so calls
         * can be read in the same expression.
         */
        Recorder<DATA> await() throws InterruptedException {
            assertTrue(finished.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Runs once per class; LocalBackend.start returns the running server if one was already
     * started.
     */
    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    private static Request get(String url) {
        return new Request.Builder().url(url).build();
    }

    @Test
    public void exampleHostRequestReachesStandInServer() throws Exception {
        // The empty braces make an anonymous subclass, whose type argument Tags stays readable at
        // run time through its generic superclass, unlike a plain new Recorder<Tags>().
        Recorder<Tags> callback = new Recorder<Tags>() { };
        HttpClient.enqueue(get("https://api.example/base/tags"), callback);

        assertEquals(List.of("succ", "finish"), callback.await().calls);
        // Three tags, the first with tag 1, are what the stub server returns for this path.
        assertEquals(3, callback.data.tags.size());
        assertEquals(1, callback.data.tags.get(0).tag);
    }

    @Test
    public void localErrorCodesReachTheCallback() throws Exception {
        // HTTP not successful: 4
        Recorder<Tags> notFound = new Recorder<Tags>() { };
        HttpClient.enqueue(get("https://api.example/base/no-such-path"), notFound);
        assertEquals(List.of("error 4", "finish"), notFound.await().calls);

        // the body does not parse as the callback's DATA: 5
        Recorder<Integer> wrongType = new Recorder<Integer>() { };
        // Same body as the success case; only DATA differs, so the failure comes from parsing
        // alone.
        HttpClient.enqueue(get("https://api.example/base/tags"), wrongType);
        assertEquals(List.of("error 5", "finish"), wrongType.await().calls);

        // the callback makes no result of the body: 3
        Recorder<Tags> noResult = new Recorder<Tags>() {
            @Override
            public BaseNet<Tags> onLoadFinish(String result) {
                // Returning null instead of a parsed result is the case that gives code 3.
                return null;
            }
        };
        HttpClient.enqueue(get("https://api.example/base/tags"), noResult);
        assertEquals(List.of("error 3", "finish"), noResult.await().calls);

        // no connection: 1
        int closedPort;
        // The socket is closed when the try block ends, so at request time nothing should be
        // listening on that free port.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder<Tags> refused = new Recorder<Tags>() { };
        HttpClient.enqueue(get("http://localhost:" + closedPort + "/base/tags"), refused);
        assertEquals(List.of("error 1", "finish"), refused.await().calls);
    }

    @Test
    public void serverErrnoReachesTheCallbackWithItsMessage() throws Exception {
        final NetError[] seen = new NetError[1];
        Recorder<Tags> rejected = new Recorder<Tags>() {
            @Override
            public BaseNet<Tags> onLoadFinish(String result) throws Exception {
                // The body is parsed normally first, then the errno and message are set, making a
                // good response look like a server rejection.
                BaseNet<Tags> net = super.onLoadFinish(result);
                net.setErrno(10005);
                net.setMessage("token expired");
                return net;
            }

            @Override
            public void onTaskError(NetError error) {
                seen[0] = error;
                super.onTaskError(error);
            }
        };
        HttpClient.enqueue(get("https://api.example/base/tags"), rejected);
        assertEquals(List.of("error 10005", "finish"), rejected.await().calls);
        // The message set in onLoadFinish is expected to arrive unchanged in the NetError.
        assertEquals("token expired", seen[0].getErrorMessage());
    }
}
