/*
 * Drives LoadingActivity under Robolectric against a local HTTP server that serves the ad
 * settings, with "status" and "link" held in the in-memory database. Each test writes a status and
 * launches the activity from the launcher intent. It then runs the main looper until the expected
 * dialog or activity start appears. Status "1" is expected to show an update dialog. Status "0" is
 * expected to fetch and store the settings, show the interstitial and open MainActivity.
 */
package com.bf.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.securepreferences.SecurePreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private HttpServer server;
    /**
     * The server thread counts requests and the test thread reads them, so the counter is atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * The handler reads this and settings on each request, so a test must set them before launch.
     */
    private int status = 200;
    private String settings = "[{\"b\":\"x\",\"i\":\"unit-1\",\"r\":\"y\",\"n\":\"z\"}]";
    /**
     * stop destroys the activity through this; it is null once a test has destroyed it itself.
     */
    private ActivityController<LoadingActivity> controller;

    @Before
    public void startSettingsServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/admob.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = settings.getBytes(StandardCharsets.UTF_8);
            // The body is sent with whatever status the test chose, so a 500 reply still carries
            // the settings text.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // NativeCaller.admobUrl reads this property, so the activity fetches from this server
        // rather than the default address.
        System.setProperty("admob.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/admob.json");
        // The update dialog's positive button is expected to open this link.
        FirebaseDatabase.getInstance().getReference("link").setValue("https://example.org/update");
    }

    @After
    public void stop() {
        if (controller != null) controller.destroy();
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    // Starts the app as the launcher does, with the given status in the database
    private LoadingActivity launch(String status) throws Exception {
        // DatabaseReference delivers its current value to each listener it adds, so writing the
        // status first means the activity hears it on start.
        FirebaseDatabase.getInstance().getReference("status").setValue(status);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bf.free.vpn");
        // Confirms that the manifest makes LoadingActivity the launcher entry.
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        return controller.get();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 5000 ms in 10 ms steps. Sleeping lets the server thread answer, and
        // idling runs posted main-thread work such as database and ad callbacks. On timeout it
        // returns false, and the caller's next assertion fails.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    private static Intent nextStarted(LoadingActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the array keeps it to hand
        // back.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void genuinePackageStartsOnTheLoadingLayout() throws Exception {
        LoadingActivity activity = launch("1");
        assertFalse(activity.isFinishing());
        // A single child under the content view shows that a layout was set.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void updateYesOpensTheLink() throws Exception {
        LoadingActivity activity = launch("1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/update", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNoFinishesWithNothingStarted() throws Exception {
        LoadingActivity activity = launch("1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherStatusStoresSettingsAndOpensMainThroughTheInterstitial() throws Exception {
        LoadingActivity activity = launch("0");
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SecurePreferences sp = new SecurePreferences(activity);
        assertEquals("x|unit-1|y|z", sp.getString("b", null) + "|" + sp.getString("i", null) + "|"
                + sp.getString("r", null) + "|" + sp.getString("n", null));
        // The interstitial's show logs "show " followed by its ad unit id.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.equals("show unit-1")));
    }

    @Test
    public void settingsWithoutAdUnitStillOpenMain() throws Exception {
        settings = "[{\"b\":\"x\",\"r\":\"y\",\"n\":\"z\"}]";
        LoadingActivity activity = launch("0");
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Without "i" the ad unit id is null, so the load fails and nothing is shown, yet
        // MainActivity still opens.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void settingsServerErrorStillOpensMain() throws Exception {
        status = 500;
        LoadingActivity activity = launch("0");
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Exactly one request is expected, so the failed fetch is not repeated.
        assertEquals(1, requests.get());
    }

    @Test
    public void statusChangeRepeatsTheCheckUntilDestroyed() throws Exception {
        LoadingActivity activity = launch("1");
        // The update dialog is kept so the test can later check that no new dialog replaces it.
        android.app.Dialog update = ShadowDialog.getLatestDialog();
        FirebaseDatabase.getInstance().getReference("status").setValue("0");
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        controller.destroy();
        controller = null;
        FirebaseDatabase.getInstance().getReference("status").setValue("1");
        // Flushes any delivery of the new value; the same dialog must still be latest once the
        // activity is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(update, ShadowDialog.getLatestDialog());
    }
}
