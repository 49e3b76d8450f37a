/*
 * Exercises RTFDataProvider's request callbacks against real HTTP endpoints. These are the shared
 * StationServer, a JDK HttpServer that answers 5xx, a StationServer over a temporary folder
 * holding a broken project.json, a closed port, and a socket that accepts connections but never
 * answers. Each request reports into an Outcome, which records callbacks as strings in the order
 * they arrive. Tests compare that whole list, so they check both which callback fires and that
 * onFinallyError follows every error. Providers are built with Retrofit, OkHttp and Gson, with a
 * base URL and read timeout chosen per call.
 */
package com.zenbenex.multiradio.appimpl;

import com.sun.net.httpserver.HttpServer;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.domain.ApiError;
import com.zenbenex.multiradio.domain.DataListener;
import com.zenbenex.multiradio.domain.ErrorHandler;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.radio.domain.DataModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.server.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 3: RTFDataProvider.RTFCallback maps each outcome of a request onto the DataListener or the
 * ErrorHandler, with onFinallyError after every error and never after a success.
 */
@RunWith(RobolectricTestRunner.class)
public class RTFDataProviderTest {

    /** Records what a request reports, in order. */
    static class Outcome<T> implements DataListener<T>, ErrorHandler {
        /**
         * Synchronized because callbacks may arrive on another thread while await polls the list
         * from the test thread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Only onResponse sets this, so it stays null on every error path.
         */
        T result;

        @Override public void onResponse(T result) { this.result = result; calls.add("onResponse"); }
        @Override public void onAPIError(ApiError error) { calls.add("onAPIError: " + error.message); }
        @Override public void onConnectionError() { calls.add("onConnectionError"); }
        @Override public void onParseError() { calls.add("onParseError"); }
        @Override public void onServerError() { calls.add("onServerError"); }
        @Override public void onTimeoutError() { calls.add("onTimeoutError"); }
        @Override public void onUnknownError(String message) { calls.add("onUnknownError: " + message); }
        @Override public void onFinallyError() { calls.add("onFinallyError"); }

        /** Waits until the request has reported (a response, or an error and onFinallyError). */
        List<String> await() throws Exception {
            // The first wait ends at a success or at onFinallyError, which is the last call of an
            // error path.
            AppDriver.waitFor(() -> calls.contains("onResponse") || calls.contains("onFinallyError"), 5000);
            // This 100 ms wait never sees its condition hold, so it always runs out. That gives
            // late callbacks time to land, so a stray call after onResponse or a second error
            // shows up in the compared list.
            AppDriver.waitFor(() -> false, 100);
            return calls;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** The provider as ApiModule builds it, at another base URL and with the given read timeout. */
    private static RTFDataProvider provider(String baseUrl, long readTimeoutMs) {
        // The read timeout decides how long a server that never answers is waited on, so it must
        // stay well below the 5000 ms await.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS).build();
        return new RTFDataProvider(new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build(), "1");
    }

    private static RTFDataProvider provider(String baseUrl) {
        return provider(baseUrl, 5000);
    }

    private static String get(RTFDataProvider provider, boolean projectInfo) throws Exception {
        Outcome<DataModel.StationInfoData> outcome = new Outcome<>();
        if (projectInfo) {
            provider.getProjectInfo(outcome, outcome);
        } else {
            // Channel "99" is one the shared server does not hold, which produces the error-body
            // case.
            provider.getChannel("99", outcome, outcome);
        }
        // The list comes back as text such as "[onServerError, onFinallyError]", so callers
        // compare a whole sequence in one assertion.
        return outcome.await().toString();
    }

    @Test
    public void successReachesTheListenerOnly() throws Exception {
        Outcome<DataModel.StationInfoData> station = new Outcome<>();
        provider(AppDriver.server.baseUrl()).getProjectInfo(station, station);
        assertEquals(Arrays.asList("onResponse"), station.await());
        assertEquals("Stand-in Radio", station.result.name);

        Outcome<java.util.Map<String, String>> strings = new Outcome<>();
        provider(AppDriver.server.baseUrl()).getLocalization("en", strings, strings);
        assertEquals(Arrays.asList("onResponse"), strings.await());
        assertEquals("Live radio", strings.result.get("section_radio"));
    }

    @Test
    public void failuresMapOntoTheErrorHandler() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // An error body: its message goes to onAPIError.
        assertEquals("[onAPIError: Channel 99 not found, onFinallyError]", get(provider(AppDriver.server.baseUrl()), false));

        // A 5xx answer without a body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // HttpServer picks the longest matching context prefix, so "/" takes every path that is
        // not under "/text/".
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 503 status with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        // A 5xx answer whose body is JSON of another shape.
        failing.createContext("/text/", exchange -> {
            // The body is a JSON string rather than an object. The expected outcome is still
            // onServerError, so the 5xx status decides here, not the body.
            byte[] page = "\"Server error\"".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failing.start();
        try {
            assertEquals("[onServerError, onFinallyError]", get(provider("http://127.0.0.1:" + failing.getAddress().getPort() + "/"), true));
            assertEquals("[onServerError, onFinallyError]", get(provider("http://127.0.0.1:" + failing.getAddress().getPort() + "/text/"), true));
        } finally {
            failing.stop(0);
        }

        // A 2xx body that is not JSON, and one that is JSON of another shape.
        Path data = Files.createTempDirectory("bad-station");
        StationServer bad = serve(data);
        try {
            // An unclosed object is not valid JSON, and a 2xx response carrying it ends in
            // onParseError.
            Files.write(data.resolve("project.json"), "{station".getBytes(StandardCharsets.UTF_8));
            assertEquals("[onParseError, onFinallyError]", get(provider(bad.baseUrl()), true));
            // Valid JSON of the wrong shape in a 2xx response is reported as onServerError, not
            // onParseError.
            Files.write(data.resolve("project.json"), "\"a station\"".getBytes(StandardCharsets.UTF_8));
            assertEquals("[onServerError, onFinallyError]", get(provider(bad.baseUrl()), true));
        } finally {
            bad.stop();
            Files.delete(data.resolve("project.json"));
            Files.delete(data);
        }

        // No server, and a server that never answers: I/O failures count as connection errors.
        int closed;
        // The socket is closed when the try ends, leaving a port where connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
            closed = socket.getLocalPort();
        }
        assertEquals("[onConnectionError, onFinallyError]", get(provider("http://127.0.0.1:" + closed + "/"), true));
        try (ServerSocket silent = new ServerSocket(0, 1, loopback)) {
            // The socket accepts connections into its backlog but never reads or answers, so the
            // 300 ms read timeout runs out. That timeout is reported through onConnectionError,
            // not onTimeoutError.
            assertEquals("[onConnectionError, onFinallyError]", get(provider("http://127.0.0.1:" + silent.getLocalPort() + "/", 300), true));
        }
    }

    @Test
    public void cancelledRequestReportsNothing() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Outcome<DataModel.StationInfoData> outcome = new Outcome<>();
            ProviderRequest request = provider("http://127.0.0.1:" + silent.getLocalPort() + "/").getProjectInfo(outcome, outcome);
            // The request is cancelled right after it starts, and the 500 ms wait gives any late
            // callback time to arrive. The list must stay empty, so a cancelled request reports
            // neither an error nor onFinallyError.
            request.cancel();
            AppDriver.waitFor(() -> false, 500);
            assertTrue(outcome.calls.toString(), outcome.calls.isEmpty());
        }
    }

    private static StationServer serve(Path data) throws Exception {
        // Only the data folder is passed here, and it is cleared in finally so no later server
        // start picks it up.
        System.setProperty("stubs.server.data", data.toString());
        try {
            return StationServer.start();
        } finally {
            System.clearProperty("stubs.server.data");
        }
    }
}
