/*
 * Runs end-to-end tests of the HTTP daemon. One-time setup builds a temporary Gemini site, a
 * self-signed key pair made with openssl and a server built with Go, then starts that server and
 * the daemon on free local ports. Each test sends HTTP requests to the daemon and checks status
 * codes, headers and the HTML inside the content div. The static fields hold this shared state,
 * and settings changed through Gmitohtml's static setters are not reset between tests.
 */
package space.welnetor.gmitohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Browses through the daemon against the stand-in Gemini server in stubs/. */
public class DaemonTest {
    static Path dir;
    static Process server;
    static String gemini, daemon;

    /**
     * Binding port 0 lets the OS pick an unused port. The socket is closed on return, so only the
     * number is kept.
     */
    static String freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "" + s.getLocalPort();
        }
    }

    /**
     * Child output goes to the test log, and waitFor blocks until the tool exits. Any non-zero
     * exit code fails the setup.
     */
    static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @BeforeClass public static void start() throws Exception {
        dir = Files.createTempDirectory("gmitohtml");
        Files.createDirectories(dir.resolve("site/sub"));
        Files.createDirectories(dir.resolve("site/private"));
        Files.writeString(dir.resolve("site/index.gmi"), "# Home\n=> sub/ Sub\n");
        Files.writeString(dir.resolve("site/private/index.gmi"), "Secret\n");
        // Four bytes, so browsesGemini can check the proxied body length.
        Files.write(dir.resolve("site/pic.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Makes a one-day P-256 key and certificate. presentsClientCertificates later reuses the
        // same pair as a client certificate.
        run("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:P-256", "-nodes", "-days", "1",
                "-subj", "/CN=localhost", "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem");
        // The relative package path needs the project root as the working directory.
        run("go", "build", "-o", dir + "/server", "./stubs/geminiserver");
        String geminiPort = freePort(), daemonPort = freePort();
        gemini = "127.0.0.1:" + geminiPort;
        server = new ProcessBuilder(dir + "/server", gemini, dir + "/site", dir + "/cert.pem", dir + "/key.pem")
                .inheritIO().start();
        daemon = "http://127.0.0.1:" + daemonPort;
        Gmitohtml.startDaemon("127.0.0.1", daemonPort, false);
        // Polls the Gemini port up to 101 times, 100 ms apart (about ten seconds), then rethrows
        // the last connection error.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(geminiPort))) {
                break;
            } catch (java.io.IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass public static void stop() {
        server.destroy();
    }

    /**
     * A default HttpClient does not follow redirects, so tests can read the Location header of
     * redirect responses.
     */
    static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(daemon + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The body is the failure message, so a failed check prints the page. The content must match
     * the whole div exactly.
     */
    static void assertPage(int status, String content, HttpResponse<String> response) {
        assertEquals(status, response.statusCode());
        assertTrue(response.body(), response.body().contains("<div id=\"content\">" + content + "</div>"));
    }

    @Test public void browsesGemini() throws Exception {
        HttpResponse<String> home = get("/gemini/" + gemini + "/");
        assertPage(200, "<h1>Home</h1>\n<p><a href=\"/gemini/" + gemini + "/sub/\">Sub</a></p>\n", home);
        assertTrue(home.body().contains("<style>" + Gmitohtml.StyleCSS + "</style>"));
        assertTrue(home.body().contains("id=\"navigationaddress\" name=\"url\" value=\"gemini://" + gemini + "/\""));
        // The last request time is in seconds and must be within two seconds of now.
        assertTrue(Math.abs(Gmitohtml.lastRequestTime() - System.currentTimeMillis() / 1000) <= 2);
        // A directory path without a trailing slash is redirected to the slash form.
        assertEquals("/gemini/" + gemini + "/sub/", get("/gemini/" + gemini + "/sub").headers().firstValue("Location").get());
        // The Gemini status 51 and its meta line come back as an HTTP 502 page.
        assertPage(502, "51 Not found", get("/gemini/" + gemini + "/missing.gmi"));
        HttpResponse<String> image = get("/gemini/" + gemini + "/pic.png");
        assertEquals("image/png", image.headers().firstValue("Content-Type").get());
        assertEquals(4, image.body().length());
        // The ?url= form redirects to the /gemini/ path form.
        assertEquals("/gemini/" + gemini + "/sub/", get("/?url=gemini://" + gemini + "/sub/").headers().firstValue("Location").get());
        Gmitohtml.setErrInvalidURL(new Exception("Not <gemini>"));
        // A non-gemini URL gets 400 and the custom error text, HTML-escaped.
        assertPage(400, "Not &lt;gemini&gt;", get("/?url=http://" + gemini + "/"));
    }

    @Test public void servesHttps() throws Exception {
        String port = freePort();
        // A second daemon with TLS. The client accepts any server certificate, so only the status
        // is checked.
        Gmitohtml.startDaemon("localhost", port, true);
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {}
            public void checkServerTrusted(X509Certificate[] chain, String type) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        assertEquals(200, HttpClient.newBuilder().sslContext(trustAll).build().send(
                HttpRequest.newBuilder(URI.create("https://localhost:" + port + "/")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test public void listsBookmarks() throws Exception {
        Gmitohtml.addBookmark("gemini://a.example/", "A");
        Gmitohtml.addBookmark("http://b.example/", "B");
        Gmitohtml.addBookmark("gemini://c.example/x", "C");
        // Re-adding a URL replaces its label instead of adding a second entry, and the entry keeps
        // its first place.
        Gmitohtml.addBookmark("gemini://a.example/", "A <new>");
        Gmitohtml.removeBookmark("gemini://c.example/x");
        assertPage(200, "<p><a href=\"/gemini/a.example/\">A &lt;new&gt;</a></p>\n"
                + "<p><a href=\"http://b.example/\">B</a></p>\n", get("/"));
        // Removing every entry leaves the empty-list message.
        Gmitohtml.removeBookmark("gemini://a.example/");
        Gmitohtml.removeBookmark("http://b.example/");
        assertPage(200, "<p>No bookmarks.</p>\n", get("/"));
    }

    @Test public void presentsClientCertificates() throws Exception {
        String url = "gemini://" + gemini + "/private/";
        // Without a certificate, the server's status 60 shows as a 502 page.
        assertPage(502, "60 Client certificate required", get("/gemini/" + gemini + "/private/"));
        byte[] cert = Files.readAllBytes(dir.resolve("cert.pem")), key = Files.readAllBytes(dir.resolve("key.pem"));
        // Registers the pair in reversed order for the URL without its trailing slash; the request
        // below still succeeds with the pair set for the exact URL.
        Gmitohtml.setClientCertificate(url.substring(0, url.length() - 1), key, cert);
        Gmitohtml.setClientCertificate(url, cert, key);
        assertPage(200, "<p>Secret</p>\n", get("/gemini/" + gemini + "/private/"));
        // Replacing the working pair with key and key makes the next request fail with 502 and the
        // custom message, escaped.
        Gmitohtml.setClientCertificate(url, key, key);
        Gmitohtml.setErrInvalidCertificate(new Exception("Bad <pair>"));
        assertPage(502, "Bad &lt;pair&gt;", get("/gemini/" + gemini + "/private/"));
    }
}
