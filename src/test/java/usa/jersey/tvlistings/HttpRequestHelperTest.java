/*
 * Tests of HttpRequestHelper.doHttpRequest against a JDK HttpServer on a free loopback port that
 * answers every path with the status, body and optional Retry-After header the test has just set
 * in fields. They check that a body-less 204 yields an empty string, an error status throws
 * ConnectionDownException, and 503 throws DownForMaintenanceException carrying the Retry-After
 * text.
 */
package usa.jersey.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import se.calronor.tvapp.core.data.http.ConnectionDownException;
import se.calronor.tvapp.core.data.http.DownForMaintenanceException;
import se.calronor.tvapp.core.data.http.HttpRequestHelper;

/** Under every load: what the service's status and body make of a request. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {

    private HttpServer server;
    private String url;
    private int status;
    private String body = "";
    private String retryAfter;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, read back for the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read fully before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            if (retryAfter != null) {
                exchange.getResponseHeaders().set("Retry-After", retryAfter);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer no body follows, which a 204 answer needs.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/whatson/P100/0";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aResponseWithNoBodyIsAnEmptyAnswer() throws Exception {
        status = 204;
        assertEquals("", HttpRequestHelper.doHttpRequest(url));
    }

    @Test
    public void anErrorStatusIsAFailureAnd503IsMaintenanceUntilItsRetryAfter() throws Exception {
        status = 404;
        body = "<error>No such service</error>";
        try {
            HttpRequestHelper.doHttpRequest(url);
            fail("an error page is no answer");
        } catch (ConnectionDownException expected) {
        }

        status = 503;
        body = "<html>Back soon</html>";
        // The exception must hand back this header text unchanged.
        retryAfter = "Thu, 17 Dec 2026 04:00:00 GMT";
        try {
            HttpRequestHelper.doHttpRequest(url);
            fail("maintenance is no answer");
        } catch (DownForMaintenanceException e) {
            assertEquals(retryAfter, e.getEstimatedFinishTime());
        }
    }
}
