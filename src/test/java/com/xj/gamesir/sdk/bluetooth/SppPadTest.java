/*
 * Drives an RFCOMM pad end to end under Robolectric and supplies helpers that BlePadTest reuses:
 * prepareHost, provideFloatWindowService and waitFor. init prepares the host with the pad as the
 * only bonded device, binds the float-window service and resumes an InputInterceptor. connect asks
 * for the SPP link and runs the GamesirService start the SDK requests, since Robolectric does not
 * run started services by itself. Tests write reports into the connected socket's input stream
 * feeder and compare the listener's strings, then end the link by destroying the service, by
 * failing every later read, or by closing the pad's end.
 */
package com.xj.gamesir.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.model.GamePadIndex;
import com.xj.gamesir.sdk.model.GamesirButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Job 11: a Gamesir pad over RFCOMM, its socket's input fed by the test. */
@RunWith(RobolectricTestRunner.class)
public class SppPadTest {
    /**
     * Strings hold a button's key code, action and pad index, a composite's name and action, or an
     * axis event's left X, left Y, R2 and hat values.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final IGameSirEventListener listener = new IGameSirEventListener() {
        public void onGamesirButtonEvent(ButtonEvent e) { events.add("button " + e.getKeyCode() + " " + e.getAction() + " p" + e.getGamepadIndex()); }
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) { events.add("composite " + e.getCompositeName() + " " + e.getAction()); }
        public void onGamesirAxisEvent(AxisEvent e) {
            events.add("axis p" + e.getGamepadIndex() + " " + e.getLeft3DX() + " " + e.getLeft3DY() + " " + e.getR2() + " " + e.getHatX() + "," + e.getHatY());
        }
    };
    Application app;
    InputInterceptor interceptor;
    BluetoothDevice pad;

    /** The adapter BluetoothInstance took when it was loaded. */
    public static BluetoothAdapter instanceAdapter() throws Exception {
        // The private static field is read by reflection, hence get(null); shadow settings must go
        // on this same adapter object for the SDK to see them.
        Field field = BluetoothInstance.class.getDeclaredField("adapter");
        field.setAccessible(true);
        return (BluetoothAdapter) field.get(null);
    }

    /** Android's part: the bound float-window service the SDK asks for. */
    public static FloatWindowService provideFloatWindowService(Application app) {
        // create runs the service's onCreate, and its onBind binder is what a bindService for its
        // intent receives.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FloatWindowService.class),
                new ComponentName(app, FloatWindowService.class), service.onBind(null));
        return service;
    }

    /**
     * The user's grants, the vendor config stored within the hour (mode 2, nothing fetched), and
     * Bluetooth on; returns BluetoothInstance's adapter.
     */
    public static BluetoothAdapter prepareHost(Application app) throws Exception {
        // Grants every permission the app's manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // commit writes synchronously, so the values are in place before any interceptor reads
        // them.
        app.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS).edit().putInt("gamesir_forbidden", 2)
                .putBoolean("gamesir_isFirst", false).putLong("gamesir_lastTime", System.currentTimeMillis()).commit();
        BluetoothAdapter adapter = instanceAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 passes of 10 ms, about two seconds, idling the main looper each pass so work
        // posted there runs; it returns quietly on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void init() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = prepareHost(app);
        pad = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(pad).setName("Gamesir-G3s");
        // The pad is the only bonded device the shadow adapter reports.
        shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
        provideFloatWindowService(app);
        interceptor = new InputInterceptor(app, listener);
        interceptor.onResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void done() {
        interceptor.OnDestory();
        // The flag is static, so it is cleared by hand between tests.
        MyWindowManager.isSPPConnnected = false;
    }

    /** autoConnectToSPP, with Android's part: starting GamesirService. */
    ServiceController<GamesirService> connect() throws Exception {
        BluetoothInstance.getInstance().autoConnectToSPP(app);
        // Started-service intents come out in order; others are skipped until the GamesirService
        // one appears.
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(GamesirService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Runs the service with that intent, flags 0 and start id 1, then waits for the SDK to
        // report the link.
        ServiceController<GamesirService> service = Robolectric.buildService(GamesirService.class, start).create().startCommand(0, 1);
        waitFor(() -> MyWindowManager.isSPPConnnected);
        return service;
    }

    /**
     * Twelve bytes: header 0xA1 0xC4, left stick X and Y, right stick fixed at 0x80, R2 at byte 7,
     * buttons at byte 8 and d-pad at byte 10; for example report(0xFF, 0x00, 0xFF, 0x01, 2) is
     * expected to read as left X 1.0, left Y -1.0, R2 1.0 and hat 1.0, -1.0.
     */
    static byte[] report(int lx, int ly, int rt, int buttons8, int dpad) {
        return new byte[]{(byte) 0xA1, (byte) 0xC4, (byte) lx, (byte) ly, (byte) 0x80, (byte) 0x80, 0, (byte) rt, (byte) buttons8, 0, (byte) dpad, 0};
    }

    /**
     * expectedEvents counts all events so far, because the list is never cleared within a test.
     */
    void feed(OutputStream pad, byte[] report, int expectedEvents) throws Exception {
        pad.write(report);
        pad.flush();
        waitFor(() -> events.size() >= expectedEvents);
    }

    @Test
    public void sppPadConnectsReportsAndDisconnects() throws Exception {
        ServiceController<GamesirService> service = connect();
        assertTrue(InputInterceptor.gamesirSppConnected);
        BluetoothSocket socket = BluetoothInstance.getInstance().getBTConnector().getSocket();
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // The dash composite needs A, UP and RIGHT on pad one; in the expected list it is pressed
        // between keys 1 and 8 and released before any key.
        interceptor.registerCompositeButtons(GamePadIndex.GAMEPAD_ONE, "dash", GamesirButton.BUTTON_A, GamesirButton.BUTTON_UP, GamesirButton.BUTTON_RIGHT);

        // Each expected count is cumulative: 2, then 6, 7 and 13.
        feed(feeder, report(0x80, 0x80, 0, 0x01, 0), 2);               // A
        feed(feeder, report(0x80, 0x80, 0, 0x01, 2), 6);               // A with up-right
        feed(feeder, report(0xFF, 0x00, 0xFF, 0x01, 2), 7);            // left stick right and up, R2
        // Values 0x7E, 0x82 and 0x81 all read 0.0, so small offsets near the rest point give no
        // motion.
        feed(feeder, report(0x7E, 0x82, 0x81, 0, 0), 13);              // all released, sticks and R2 in their dead zones
        assertEquals(List.of(
                "button 16 0 p1", "axis p1 0.0 0.0 0.0 0.0,0.0",
                "button 1 0 p1", "composite dash 0", "button 8 0 p1", "axis p1 0.0 0.0 0.0 1.0,-1.0",
                "axis p1 1.0 -1.0 1.0 1.0,-1.0",
                "composite dash 1", "button 16 1 p1", "button 1 1 p1", "button 8 1 p1", "axis p1 0.0 0.0 0.0 0.0,0.0"),
                new ArrayList<>(events));

        // Destroying the service ends the link; the SDK's flags and connection state must then
        // clear.
        service.destroy();
        waitFor(() -> !MyWindowManager.isSPPConnnected);
        assertFalse(InputInterceptor.gamesirSppConnected);
        assertFalse(BluetoothInstance.getInstance().isConnected(pad.getAddress()));
        // The entry for 12345 resolves to pad 1 and is then removed so it does not carry into
        // other tests.
        assertEquals(1, GamesirIndex.getGamapadIndex(12345));
        GamesirIndex.removeGamapadIndex(12345);
    }

    @Test
    public void aLinkThatBreaksIsReportedDisconnectedAfterElevenFailedReads() throws Exception {
        connect();
        BluetoothSocket socket = BluetoothInstance.getInstance().getBTConnector().getSocket();
        // the pad's side writes once, and goes away once its report has reached the game:
        // every read after that fails
        CountDownLatch delivered = new CountDownLatch(1);
        // The thread writes one report and blocks on the latch until the test has seen its events,
        // then ends.
        Thread padSide = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write(report(0x80, 0x80, 0, 0x01, 0));
                delivered.await();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        padSide.start();
        waitFor(() -> events.size() >= 2);
        delivered.countDown();
        padSide.join();
        assertEquals("button 16 0 p1", events.get(0));
        // Up to ten waits of about two seconds each, since the disconnect is reported only after
        // repeated failed reads.
        for (int i = 0; i < 10 && MyWindowManager.isSPPConnnected; i++) waitFor(() -> !MyWindowManager.isSPPConnnected);
        assertFalse(InputInterceptor.gamesirSppConnected);
        assertFalse(BluetoothInstance.getInstance().isConnected(pad.getAddress()));
        assertEquals(1, GamesirIndex.getGamapadIndex(12345));
        GamesirIndex.removeGamapadIndex(12345);
    }

    @Test
    public void aPadThatClosesItsEndIsReportedDisconnected() throws Exception {
        connect();
        // Closing the feeder ends the socket's input stream from the pad's side.
        shadowOf(BluetoothInstance.getInstance().getBTConnector().getSocket()).getInputStreamFeeder().close();
        for (int i = 0; i < 10 && MyWindowManager.isSPPConnnected; i++) waitFor(() -> !MyWindowManager.isSPPConnnected);
        assertFalse(InputInterceptor.gamesirSppConnected);
        assertFalse(BluetoothInstance.getInstance().isConnected(pad.getAddress()));
    }
}
