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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import prom.SerAler;

/** The boot-time notification (J7) against the sample feed in stubs/, served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private static final String PATH = "/homeadsystem/notification/notification.xml";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String feed;
    private int requests;

    @Before
    public void serveFeed() throws Exception {
        feed = new String(Files.readAllBytes(Paths.get("stubs/notification.xml")), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            requests++;
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private List<Notification> boot() {
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void bootPostsTheFeedsNotification() {
        List<Notification> posted = boot();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Bone Scanner", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Do you like our apps? Try new one! Bone Scanner. ad by: X-Ray Scanner",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=strange.bonescanner", open.getDataString());
    }

    @Test
    public void nothingIsPostedForAnInstalledPackageAFalseFlagOrNoServer() throws IOException {
        feed = feed.replace("strange.bonescanner</packagename>", "strange.xrayscanner</packagename>");
        assertEquals(0, boot().size());
        feed = feed.replace("strange.xrayscanner</packagename>", "strange.bonescanner</packagename>")
                .replace(">true<", ">false<");
        assertEquals(0, boot().size());
        assertEquals(2, requests);
        feed = feed.replace(">false<", ">true<");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertEquals(0, boot().size());
    }

    @Test
    public void prepareTwiceFetchesTheSameAddress() {
        SerAler serAler = new SerAler();
        serAler.prepare(context);
        serAler.prepare(context);
        assertEquals(2, requests);
    }

    @Test
    public void theSpmListAsksAdMobForAnInterstitial() {
        boot();
        Message pending = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        assertTrue(pending.getCallback().getClass().getName().startsWith("com.google.android.gms.ads.InterstitialAd"));
    }
}
