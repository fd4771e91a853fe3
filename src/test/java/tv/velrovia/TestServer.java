/*
 * Plays both of the app's servers with one MockWebServer on a fixed address. serve() fills a map
 * from path to response, and the dispatcher reads that map on the server's thread for each
 * request. That lets tests change answers after start(). hold() and release() put a latch in front
 * of every answer. waitFor is how tests let Retrofit's callbacks run: it pumps Robolectric's main
 * looper until a condition holds or ten seconds pass.
 */
package tv.velrovia;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both of the app's servers on 127.0.0.1:18080, the address in base_url_conf: each path answers
 * what the test set for it, any other 404.
 */
public class TestServer {

    /**
     * This base matches the fixed port that start() binds.
     */
    public static final String BASE = "http://127.0.0.1:18080/";

    private final MockWebServer server = new MockWebServer();
    /**
     * The keys are full request paths including the query string, for example
     * "/get_all_show_by_id?id=two".
     */
    private final Map<String, MockResponse> responses = new HashMap<>();
    /**
     * A latch with count 0 lets await() return at once, so answers are immediate unless hold()
     * replaced it.
     */
    private CountDownLatch held = new CountDownLatch(0);

    public TestServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // While held, every request blocks here on the server's thread until release().
                held.await();
                MockResponse response = responses.get(request.getPath());
                // A registered response is returned again for every repeated request, so two
                // activities both get the same config. An unregistered path gets a 404.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
    }

    public TestServer serve(String path, String body) {
        return serve(path, new MockResponse().setBody(body));
    }

    public TestServer serve(String path, MockResponse response) {
        responses.put(path, response);
        return this;
    }

    /** Holds every answer back until release(), as a slow network would. */
    public TestServer hold() {
        // This only affects requests that arrive after the call, so it belongs before start(). A
        // release() made earlier does not open the new latch.
        held = new CountDownLatch(1);
        return this;
    }

    public void release() {
        held.countDown();
    }

    public TestServer start() throws IOException {
        // The port is fixed, so only one server can run at a time, and each test has to shut its
        // server down.
        server.start(InetAddress.getByName("127.0.0.1"), 18080);
        return this;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds. The 20 ms sleep gives OkHttp's threads time to deliver
        // between looper runs.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // idle() runs every task already queued on the main looper, which is where Retrofit
            // posts its callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The test fails with "timed out" if the condition never held.
        fail("timed out");
    }
}
