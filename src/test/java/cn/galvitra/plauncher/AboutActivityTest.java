/*
 * Robolectric tests for AboutActivity that run the update check against a small HTTP server on the
 * loopback interface. aboutWithServer starts the server and stores its address as update_base_url
 * before building the activity, because checkForUpdates reads that preference on each tap. The
 * checkForUpdates helper then taps the button and idles the main looper until a toast or dialog
 * appears. tearDown stops any server a test started.
 */
package cn.galvitra.plauncher;

import static cn.galvitra.plauncher.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** AboutActivity: version, update check against a server on this machine, website. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Set only by aboutWithServer; it stays null in tests that need no server.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves update.json with the given status and body, and points the app at it. */
    private AboutActivity aboutWithServer(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update.json", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length given here is the exact body size, so the client reads a fixed-length
            // response.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        context().getSharedPreferences("UserSettings", Context.MODE_PRIVATE).edit()
                .putString("update_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /** Taps "check for updates" and waits for the answer to reach the screen. */
    private static void checkForUpdates(AboutActivity about) throws Exception {
        about.findViewById(R.id.btn_check_for_updates).performClick();
        // Polls at most 100 times at 50 ms, about 5 seconds. Idling the main looper runs the
        // callback work queued there by the network response.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsVersionAndOpensWebsite() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Expects the installed version name to contain "1.0".
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));
        about.findViewById(R.id.btn_open_official_website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(about.getString(R.string.about_www), web.getDataString());
    }

    @Test
    public void newerVersionShowsItsLogAndDownloadLink() throws Exception {
        // Serving "1.10" checks the numeric comparison, and the dialog's positive button must open
        // the served download link.
        AboutActivity about = aboutWithServer(200,
                "{\"latestVersion\":\"1.10\",\"downloadUrl\":\"http://127.0.0.1/app.apk\",\"updateLog\":\"Faster\"}");
        checkForUpdates(about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Faster", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/app.apk", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // An equal version gives the up-to-date toast rather than the dialog.
        checkForUpdates(aboutWithServer(200, "{\"latestVersion\":\"1.0\",\"downloadUrl\":\"x\",\"updateLog\":\"\"}"));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorSaysTheCheckFailed() throws Exception {
        // A 500 status makes response.isSuccessful() false, so the body is never parsed and the
        // failure toast shows.
        checkForUpdates(aboutWithServer(500, "oops"));
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
