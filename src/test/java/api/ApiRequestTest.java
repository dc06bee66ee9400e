package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellavia.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.health.model.ServiceEntry;
import standin.StandInServer;

/**
 * The handlers' result and error codes against the stand-in server (each test its own path).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private Context context;
    private StandInServer server;
    private String base;

    /** Records the one callback a request ends in. */
    static final class Recorder implements AppsRequest.AppsListener, PatientTokenHandler.PatientTokenCallback,
            AutoAppointmentTokenHandler.AutoTokenCallback, TaskRequest.TaskListener, VirtualCardBarcodeHandler.BarcodeCallback {
        /**
         * Holds the text of the latest callback; null means none has arrived yet, which is the
         * condition await waits on.
         */
        final AtomicReference<String> event = new AtomicReference<>();
        ArrayList<?> items;

        @Override public void onApps(ArrayList items) { this.items = items; event.set("apps"); }
        @Override public void onTokenLoaded(String token) { event.set("token " + token); }
        @Override public void onSuccess() { event.set("success"); }
        @Override public void onTasks(ArrayList tasks) { event.set("tasks"); }
        @Override public void onBarcodeLoaded(String barcode) { event.set("barcode " + barcode); }
        @Override public void onNoNetwork() { event.set("no network"); }
        @Override public void onFailure(int requestCode, String errorCode, String errorMessage) {
            event.set("failure " + requestCode + " " + errorCode + " " + errorMessage);
        }

        /**
         * At most 500 rounds of 10 ms bound the wait to roughly five seconds. Each round first
         * runs pending main-looper work so posted callbacks get delivered, and a timeout returns
         * null, which fails the caller's assertion.
         */
        String await() throws InterruptedException {
            for (int i = 0; i < 500 && event.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return event.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        base = context.getString(R.string.health_service_base_url);
    }

    @Test
    public void serviceReplyReachesTheListenerWithTheServiceHeader() throws Exception {
        AtomicReference<String> auth = new AtomicReference<>();
        // Captures the Authorization header so the test can later check that it starts with "token
        // ".
        server.route("GET", "/EllaViaMovil.svc/ApiRequestTest/apps", request -> {
            auth.set(request.header("Authorization"));
            // The second entry has only Codigo, so the size check of 2 shows that an entry with
            // missing fields is still listed.
            return StandInServer.Reply.json("{\"Result\":\"0\",\"Apps\":[{\"Codigo\":\"01/2\",\"Activa\":true,\"Nombre\":\"Gripe\",\"Url\":\"u\"},{\"Codigo\":\"01/3\"}]}");
        });
        Recorder recorder = new Recorder();
        AppsRequest request = new AppsRequest(context);
        request.listener = recorder;
        request.requestCode = 312;
        // The assignment inside the call stores the URL on the request and passes the same string
        // to executeGet.
        request.executeGet(request.url = base + "EllaViaMovil.svc/ApiRequestTest/apps");

        assertEquals("apps", recorder.await());
        assertEquals(2, recorder.items.size());
        ServiceEntry first = (ServiceEntry) recorder.items.get(0);
        assertTrue(first.active);
        assertEquals("01/2", first.code);
        assertTrue(auth.get().startsWith("token "));

        // a reply without its Result: a failure reaches the listener (after the one resend)
        server.route(null, "/EllaViaMovil.svc/ApiRequestTest/noResult", reply -> StandInServer.Reply.json("{\"Apps\":[]}"));
        Recorder failed = new Recorder();
        AppsRequest again = new AppsRequest(context);
        again.listener = failed;
        again.requestCode = 312;
        again.executeGet(again.url = base + "EllaViaMovil.svc/ApiRequestTest/noResult");
        // Only the request code is checked; the error code and message for a missing Result are
        // not pinned.
        assertTrue(String.valueOf(failed.await()).startsWith("failure 312 "));
    }

    @Test
    public void otherStatusIsRetriedOnceThenReportedAsMinus2() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Counts the sends, so the test can show that one retry follows the first attempt.
        server.route("GET", "/ApiRequestTest/token500", request -> {
            hits.incrementAndGet();
            return StandInServer.Reply.status(500, "down");
        });
        Recorder recorder = new Recorder();
        PatientTokenHandler handler = new PatientTokenHandler(context);
        handler.listener = recorder;
        handler.requestCode = 601;
        handler.executeGet(handler.url = base + "ApiRequestTest/token500");

        // A non-success status is reported as "-2" with a null message, and 2 hits means one first
        // send plus one resend.
        assertEquals("failure 601 -2 null", recorder.await());
        assertEquals(2, hits.get());
    }

    @Test
    public void postSendsJsonAndABodyThatIsNoObjectEndsInMinus1() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        AtomicReference<String> sent = new AtomicReference<>();
        server.route("POST", "/ApiRequestTest/task", request -> {
            hits.incrementAndGet();
            sent.set(request.header("Content-Type") + " " + request.body);
            // "[]" is valid JSON but an array, not an object.
            return StandInServer.Reply.json("[]");
        });
        Recorder recorder = new Recorder();
        TaskRequest request = new TaskRequest(context);
        request.listener = recorder;
        request.requestCode = 309;
        request.body = "{\"Cipa\":\"AB1\"}";
        // The same body is kept on the request and passed to execute as the POST payload.
        request.execute(ApiRequest.HttpTask.TYPE_POST, request.url = base + "ApiRequestTest/task", request.body);

        assertEquals("failure 309 -1 null", recorder.await());
        assertEquals(2, hits.get());
        // Content-Type is checked only by its prefix, so a charset suffix still passes.
        assertTrue(sent.get(), sent.get().startsWith("application/json"));
        assertTrue(sent.get(), sent.get().endsWith(" {\"Cipa\":\"AB1\"}"));

        // the card code handler takes the same retry and "-1" for such a body
        server.route("GET", "/ApiRequestTest/barcode", barcode -> {
            hits.incrementAndGet();
            return StandInServer.Reply.json("[]");
        });
        Recorder card = new Recorder();
        VirtualCardBarcodeHandler handler = new VirtualCardBarcodeHandler(context);
        handler.listener = card;
        handler.requestCode = 313;
        handler.executeGet(handler.url = base + "ApiRequestTest/barcode");
        assertEquals("failure 313 -1 null", card.await());
        // hits is shared by both routes, so 4 means each handler sent its request twice.
        assertEquals(4, hits.get());
    }

    @Test
    public void unreachableServerIsMinus3() throws Exception {
        Recorder recorder = new Recorder();
        PatientTokenHandler handler = new PatientTokenHandler(context);
        handler.listener = recorder;
        handler.requestCode = 601;
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        handler.executeGet(handler.url = "http://localhost:" + closed + "/COVI/api/obtenerToken");

        // A connection failure is reported as "-3" with a null message.
        assertEquals("failure 601 -3 null", recorder.await());
    }
}
