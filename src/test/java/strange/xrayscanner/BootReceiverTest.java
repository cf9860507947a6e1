/*
 * Tests the boot receiver and SerAler against the feed file in stubs/, served through a loopback
 * proxy that accepts a CONNECT and then speaks TLS with a certificate keytool makes on each run.
 * HTTPS connections in this JVM trust that certificate and are routed to the proxy through system
 * properties. serve answers a feed GET only after fetch has counted the latch down, so the code
 * under test must return before the feed arrives. fetch then joins the threads the code started,
 * so notifications and request counts are settled before assertions run.
 */
package strange.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import prom.SerAler;

/**
 * The boot-time notification against the sample feed in stubs/, served over TLS on loopback
 * behind a tunnelling proxy. The feed is answered only once the receiver has returned.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BootReceiverTest {
    /**
     * Only a request whose first line begins with this path gets the feed; any other request is
     * closed unanswered.
     */
    private static final String GET = "GET /homeadsystem/notification/notification.xml ";
    private static final char[] PASSWORD = "feedpass".toCharArray();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counted down once the code under test has returned; serve waits on it up to five seconds per
     * request.
     */
    private final CountDownLatch returned = new CountDownLatch(1);
    private ServerSocket proxy;
    private SSLContext tls;
    private String feed;
    /**
     * volatile because serve's thread writes it and the test thread reads it.
     */
    private volatile int requests;

    @Before
    public void serveFeed() throws Exception {
        feed = new String(Files.readAllBytes(Paths.get("stubs/notification.xml")), StandardCharsets.UTF_8);
        // a throwaway certificate for the feed's host, trusted by this JVM's HTTPS connections
        File store = new File(Files.createTempDirectory("feed").toFile(), "feed.p12");
        // keytool writes a self-signed EC key pair into the .p12 store; waitFor keeps the store
        // from being loaded before the file is written.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-dname", "CN=notifyhost.example", "-ext", "SAN=dns:notifyhost.example",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        // The same store initialises trust, so connections trust the certificate this server
        // presents.
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Made the default so HTTPS connections opened by the code under test accept the generated
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Port 0 lets the system pick a free port.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
        // Through these standard properties, HTTPS requests tunnel through this proxy while
        // keeping the feed's host name for TLS.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void stopServer() throws IOException {
        proxy.close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void serve() {
        while (!proxy.isClosed()) {
            // Connections are handled one at a time; the CONNECT head is read and discarded,
            // whatever host it names.
            try (Socket tunnel = proxy.accept()) {
                head(tunnel.getInputStream());
                tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // The tunnel socket is wrapped as the server side of TLS, and the handshake runs
                // on the first read.
                Socket https = tls.getSocketFactory().createSocket(tunnel, null, false);
                // A GET that arrives before the latch opens waits; after five seconds without it,
                // nothing is sent.
                if (head(https.getInputStream()).startsWith(GET) && returned.await(5, TimeUnit.SECONDS)) {
                    requests++;
                    byte[] body = feed.getBytes(StandardCharsets.UTF_8);
                    // An exact Content-Length with Connection: close lets the client read the
                    // whole body and not reuse the connection.
                    https.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    https.getOutputStream().write(body);
                }
                https.close();
            } catch (IOException | InterruptedException e) {
                // a closed server or a client that went away
            }
        }
    }

    /**
     * Reads one byte at a time up to the blank line ending the headers, or the end of the stream,
     * so nothing past the head is consumed; each byte is taken as one char, which fits ASCII
     * heads.
     */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
            head.append((char) b);
        }
        return head.toString();
    }

    /** Runs the start, lets the feed answer once it has returned, and waits for the fetch it began. */
    private void fetch(Runnable start) throws InterruptedException {
        // Threads alive before start; any others seen afterwards are taken as started by it and
        // joined for up to ten seconds each.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        start.run();
        returned.countDown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                thread.join(10000);
            }
        }
    }

    private List<Notification> boot() throws InterruptedException {
        // The boot intent goes straight to onReceive with the application context.
        fetch(() -> new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void bootPostsTheFeedsNotification() throws InterruptedException {
        List<Notification> posted = boot();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // Title, text and market link are expected to come from the feed file, and the
        // notification must cancel itself when tapped.
        assertEquals("Bone Scanner", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Do you like our apps? Try new one! Bone Scanner. ad by: X-Ray Scanner",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=strange.bonescanner", open.getDataString());
    }

    @Test
    public void nothingIsPostedForAnInstalledPackageAFalseFlagOrNoServer() throws IOException, InterruptedException {
        // A feed naming this app's own package must post nothing.
        feed = feed.replace("strange.bonescanner</packagename>", "strange.xrayscanner</packagename>");
        assertEquals(0, boot().size());
        // A feed whose flag is false must post nothing, yet both attempts still reach the server,
        // giving two requests.
        feed = feed.replace("strange.xrayscanner</packagename>", "strange.bonescanner</packagename>")
                .replace(">true<", ">false<");
        assertEquals(0, boot().size());
        assertEquals(2, requests);
        feed = feed.replace(">false<", ">true<");
        // A port that has been opened and closed refuses connections, so the fetch fails and
        // nothing is posted.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertEquals(0, boot().size());
    }

    @Test
    public void prepareTwiceFetchesTheSameAddress() throws InterruptedException {
        // Two prepare calls on one instance each fetch the feed, giving two requests.
        SerAler serAler = new SerAler();
        fetch(() -> {
            serAler.prepare(context);
            serAler.prepare(context);
        });
        assertEquals(2, requests);
    }

    @Test
    public void theSpmListAsksAdMobForAnInterstitial() throws InterruptedException {
        boot();
        // Reads the head of the main looper's queue through its private field; its callback class
        // name is expected to be in the AdMob InterstitialAd class, because this package is on the
        // spm list.
        Message pending = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        assertTrue(pending.getCallback().getClass().getName().startsWith("com.google.android.gms.ads.InterstitialAd"));
    }
}
