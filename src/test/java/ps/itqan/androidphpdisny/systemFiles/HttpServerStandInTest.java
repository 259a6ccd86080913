package ps.itqan.androidphpdisny.systemFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ps.itqan.androidphpdisny.StandIn;

/** The HTTP server decides the licence; its stand-in refuses, and the reply reaches the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerStandInTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn(-1, -1, 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void licenceRequestIsRefusedOnTheMainThread() throws Exception {
        HttpHolder h = new HttpHolder();
        h.CustomerId = "LIC-1";
        h.HttpOperationType = HttpOperationType.AND_IMPORT;
        h.Data = "All1";
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<Thread> on = new AtomicReference<>();
        HttpRequestHelper.post(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.httpPort + "/http",
                "d=" + new Gson().toJson(h), new HttpRequestHelper.Callback() {
                    @Override
                    public void onResponse(String response) {
                        reply.set(response);
                        on.set(Thread.currentThread());
                    }

                    @Override
                    public void onError(Exception e) {
                        reply.set("error " + e);
                    }
                });
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(reply.get());
        HttpHolder back = new Gson().fromJson(reply.get(), HttpHolder.class);
        assertEquals(HttpOperationType.REJECTED, back.HttpOperationType);
        assertEquals("LIC-1", back.CustomerId);
        assertTrue(on.get() == Looper.getMainLooper().getThread());
    }
}
