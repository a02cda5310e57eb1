/*
 * Checks that building an InputInterceptor asks a local config server for the connect-model
 * settings and stores the answer in the gamesir_config preferences. It asks again only when the
 * stored copy is over an hour old and the stored reconnect limit is zero; a third test checks the
 * usage report sent when a HID pad connects. Each test calls serve, which starts the server and
 * points the static FloatWindowConfig.SERVER_URL at it, and stop puts that URL and the static HID
 * flags back so no state carries into other tests. Requests finish asynchronously, so tests poll
 * with waitFor or sleep before reading the server's request log.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;

import com.xj.gamesir.sdk.floatwindow.FloatWindowConfig;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.model.GamesirButton;
import com.xj.gamesir.standin.GamesirConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Job 15 against the vendor server's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class VendorConfigTest {
    /**
     * The pad list the server hands back; the first test expects it stored verbatim under
     * gamesir_gamesirlist.
     */
    static final String ONE_PAD = "[{\"driveName\":\"Gamesir-T1\",\"keyName\":\"T1\",\"vid\":\"3537\",\"pid\":\"1001\"}]";

    final List<ButtonEvent> buttons = new ArrayList<>();
    final IGameSirEventListener listener = new IGameSirEventListener() {
        public void onGamesirButtonEvent(ButtonEvent e) { buttons.add(e); }
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) { }
        public void onGamesirAxisEvent(AxisEvent e) { }
    };
    /**
     * Read before any serve call replaces it, so stop can restore the URL.
     */
    final String defaultUrl = FloatWindowConfig.SERVER_URL;
    Application app;
    SharedPreferences settings;
    GamesirConfigServer server;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS);
    }

    @After
    public void stop() {
        server.stop();
        FloatWindowConfig.SERVER_URL = defaultUrl;
        FloatWindowConfig.setRecommendHID(false);
        MyWindowManager.isHIDConnnected = false;
    }

    private void serve(int limit) throws Exception {
        // The server answers with both modes, with ONE_PAD, and with limit as the reconnect limit
        // the SDK stores as GAMESIR_CHECK_LIMIT; start returns the URL the SDK then uses.
        server = new GamesirConfigServer(0, new String[]{"spp", "hid"}, ONE_PAD, limit);
        FloatWindowConfig.SERVER_URL = server.start();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and returns quietly on timeout,
        // leaving the failure to the assertions that follow.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }

    @Test
    public void theConfigIsFetchedOnceAnHourStoredAndFollowed() throws Exception {
        serve(0);
        InputInterceptor ii = new InputInterceptor(app, listener);
        // GAMESIR_CHECK_LIMIT is written with the rest of the answer, so its presence marks the
        // fetch as stored.
        waitFor(() -> settings.contains("GAMESIR_CHECK_LIMIT"));
        Map<String, String> ask = server.requests().get(0);
        assertEquals("connectmodel", ask.get("action"));
        assertEquals("com.tellenor.basketking", ask.get("package"));
        assertEquals(Build.MODEL, ask.get("device"));
        // Mode 0 and HID support come from the server's answer; the defaults of 2 and false would
        // fail the checks if nothing had been stored.
        assertEquals(0, settings.getInt("gamesir_forbidden", 2));
        assertTrue(settings.getBoolean("gamesir_supportHID", false));
        assertTrue(FloatWindowConfig.getRecommendHID());
        assertEquals(ONE_PAD, settings.getString("gamesir_gamesirlist", null));
        assertEquals(0, settings.getInt("GAMESIR_CHECK_LIMIT", -1));

        // mode 0: any device's keys are taken
        assertTrue(ii.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0, 0, 77, 0)));
        // The event just dispatched came from device id 77; in mode 0 the interceptor still
        // consumes it and reports BUTTON_X.
        assertEquals(GamesirButton.BUTTON_X.value(), buttons.get(0).getKeyCode());

        // within the hour the stored config is used
        FloatWindowConfig.setRecommendHID(false);
        // HID was set to false just above, so finding it true again with no new request shows the
        // stored config was applied; the sleep gives a wrongly sent request time to show up.
        new InputInterceptor(app, listener);
        Thread.sleep(300);
        assertEquals(1, server.requests().size());
        assertTrue(FloatWindowConfig.getRecommendHID());

        // an hour later it is asked again
        settings.edit().putLong("gamesir_lastTime", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        // Moving the last fetch 61 minutes back makes the stored config stale, so this interceptor
        // asks again.
        new InputInterceptor(app, listener);
        waitFor(() -> server.requests().size() == 2);
        assertEquals(2, server.requests().size());
    }

    @Test
    public void aReconnectLimitAboveZeroStopsTheAsking() throws Exception {
        serve(3);
        new InputInterceptor(app, listener);
        // Once the limit of 3 is stored, a last-fetch time of 0 would make the config stale, yet
        // no second request follows.
        waitFor(() -> settings.getInt("GAMESIR_CHECK_LIMIT", 0) == 3);
        settings.edit().putLong("gamesir_lastTime", 0).commit();
        new InputInterceptor(app, listener);
        Thread.sleep(300);
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aConnectionReportsUsageWithThePadAndPhoneModels() throws Exception {
        serve(3);
        // A recent fetch time and isFirst false keep the interceptor from fetching config, so the
        // only request the server sees is the usage report.
        settings.edit().putBoolean("gamesir_isFirst", false).putLong("gamesir_lastTime", System.currentTimeMillis()).commit();
        InputInterceptor ii = new InputInterceptor(app, listener);
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        org.robolectric.Shadows.shadowOf(pad).setName("Gamesir-G3s");
        ii.onHidConnected(pad);
        waitFor(() -> server.requests().size() == 1);
        Map<String, String> report = server.requests().get(0);
        assertEquals("collect_joystick_active_sdk", report.get("action"));
        assertEquals("Gamesir-G3s", report.get("joystick_model"));
        assertEquals(Build.MODEL, report.get("device_model"));
        assertEquals(InputInterceptor.HID_CONNECT_MODEL, report.get("connect_model"));
        // The serial must begin with the package name and a bar; the message argument prints the
        // actual serial on failure.
        assertTrue(report.get("serial"), report.get("serial").startsWith("com.tellenor.basketking|"));
    }
}
