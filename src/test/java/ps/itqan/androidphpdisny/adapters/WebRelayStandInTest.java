package ps.itqan.androidphpdisny.adapters;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.StandIn;

/** The web relay's device id check, through QueryExecution and JSONParser as ExportImportAcc calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebRelayStandInTest {
    private StandIn server;
    private String url;
    private final List<String> vars = Arrays.asList("type", "table", "user");

    @Before
    public void setUp() throws Exception {
        server = new StandIn(-1, -1, 0);
        url = "http://127.0.0.1:" + server.httpPort + "/webtransfer/web.php";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Asks the relay with GetA for what is queued for the given device; the user value joins the
     * device id, an empty field and 1 with SEPD2.
     */
    private String poll(String device) throws Exception {
        return (String) new QueryExecution(RuntimeEnvironment.getApplication(), url, vars)
                .execute("GetA", "Any", device + AndVars.SEPD2 + AndVars.SEPD2 + "1").get();
    }

    @Test
    public void unknownDeviceIsDeniedAndKnownDeviceGetsWhatItAskedFor() throws Exception {
        // the exact text ExportImportAcc treats as "access denied"
        assertEquals("H4sIAAAAAAAEAFNWVgYAuCeE2QMAAAA=\n", poll("NOT-KNOWN"));

        assertEquals("", poll("DEV-1"));
        // A SetA from DEV-1 carrying All1 plus SEPD2 as its data puts something on the relay, so
        // the next poll is not empty.
        String done = (String) new QueryExecution(RuntimeEnvironment.getApplication(), url,
                Arrays.asList("type", "table", "data", "user")).execute("SetA", "Any", "All1" + AndVars.SEPD2,
                "DEV-1" + AndVars.SEPD2 + AndVars.SEPD2 + "1" + AndVars.SEPAMB + "1").get();
        assertEquals("done", done);
        String payload = poll("DEV-1");
        assertEquals("H4sI", payload.substring(0, 4));
        // The queued payload is handed over once; asking again gives an empty reply.
        assertEquals("", poll("DEV-1"));
    }
}
