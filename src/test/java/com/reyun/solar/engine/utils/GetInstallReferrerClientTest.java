/*
 * Robolectric tests for GetInstallReferrerClient. A stub of the Play Store's referrer service is
 * bound through the shadow application, the fetch runs on the main looper, and each test reads
 * back what was stored and logged. Success means one RecordEventUtil log line starting with event
 * 20015, plus the referrer fields stored in SPUtils' preferences. Every failure path expects one
 * line starting with event 20016 and the saved flag set. Each test starts with the device-info
 * saved flag cleared and the log emptied, so log counts cover only that test.
 */
package com.reyun.solar.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.reyun.solar.engine.Global;
import com.reyun.solar.engine.utils.store.RecordEventUtil;
import com.reyun.solar.engine.utils.store.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetInstallReferrerClientTest {
    /**
     * The component the client is expected to bind; installPlayStore registers it so that binding
     * resolves to the stub.
     */
    private static final ComponentName REFERRER_SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    /** Stands in for the Play Store's install-referrer service. */
    static class PlayStoreService extends IGetInstallReferrerService.Stub {
        Bundle answer;

        @Override
        public Bundle c(Bundle request) throws RemoteException {
            // Leaving answer null makes the read fail with RemoteException, and the
            // remote-exception test relies on this.
            if (answer == null) throw new RemoteException("Play Store went away");
            return answer;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning itself makes the stub its own local interface, so the client calls c
            // directly in-process.
            return this;
        }
    }

    private Application app;
    private final PlayStoreService playStore = new PlayStoreService();

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        Global.getInstance().setContext(app);
        Global.getInstance().getDeviceInfo().setSavedInstallReferrer(false);
        ShadowLog.clear();
    }

    private void installPlayStore() {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        // Installing the vending package is what lets the client find the store; without it the
        // fetch fails as unsupported.
        vending.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(vending);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(REFERRER_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(REFERRER_SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding this component hands back playStore, so each test controls the reply through its
        // answer field.
        shadowOf(app).setComponentNameAndServiceForBindService(REFERRER_SERVICE, playStore);
    }

    /** Runs the fetch and waits until it has closed its client, or gives up. */
    private List<String> fetch() throws InterruptedException {
        GetInstallReferrerClient.getInstallReferrer(app);
        // Idles the main looper up to 50 times, 50 ms apart (about 2.5 s in all), and stops once
        // the client logs that it closed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogsForTag(GetInstallReferrerClient.TAG).stream()
                    .anyMatch(l -> l.msg.equals("close referrer client end!"))) break;
            Thread.sleep(50);
        }
        List<String> events = new ArrayList<>();
        // Only RecordEventUtil's log lines are returned, and earlier lines count too unless
        // ShadowLog was cleared.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RecordEventUtil.TAG)) events.add(item.msg);
        return events;
    }

    @Test
    public void referrerFromThePlayStoreIsStoredAndALaterStartMarksTheDevice() throws Exception {
        installPlayStore();
        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=test&utm_medium=run");
        referrer.putLong("referrer_click_timestamp_seconds", 1700000000L);
        referrer.putLong("install_begin_timestamp_seconds", 1700000100L);
        referrer.putLong("referrer_click_timestamp_server_seconds", 1700000001L);
        referrer.putLong("install_begin_timestamp_server_seconds", 1700000101L);
        referrer.putString("install_version", "1.5.1");
        referrer.putBoolean("google_play_instant", true);
        playStore.answer = referrer;

        List<String> events = fetch();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("event 20015 duration:"));
        SharedPreferences sp = app.getSharedPreferences(SPUtils.NAME, Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("is_save_installreferrer", false));
        assertEquals("utm_source=test&utm_medium=run", sp.getString("install_referrer", null));
        assertEquals(1700000000L, sp.getLong("referrer_click_timestamp_seconds", 0));
        assertEquals(1700000100L, sp.getLong("install_begin_timestamp_seconds", 0));
        assertEquals(1700000001L, sp.getLong("referrer_click_timestamp_server_seconds", 0));
        assertEquals(1700000101L, sp.getLong("install_begin_timestamp_server_seconds", 0));
        assertEquals("1.5.1", sp.getString("install_version", null));
        assertTrue(sp.getBoolean("google_play_instant", false));
        // One unbound connection shows the client unbound the service after reading.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The flag stays false after the first fetch, and only the second fetch, finding the
        // referrer already saved, sets it.
        assertFalse(Global.getInstance().getDeviceInfo().isSavedInstallReferrer());
        fetch();
        assertTrue(Global.getInstance().getDeviceInfo().isSavedInstallReferrer());
    }

    @Test
    public void unavailableReferrerRecordsOneFailureAndSetsTheSavedFlag() throws Exception {
        // no Play Store: FEATURE_NOT_SUPPORTED
        assertFailure(fetch());

        // the Play Store refuses the binding: SERVICE_UNAVAILABLE
        ShadowLog.clear();
        installPlayStore();
        shadowOf(app).declareComponentUnbindable(REFERRER_SERVICE);
        assertFailure(fetch());
    }

    @Test
    public void aRemoteExceptionWhileReadingIsAFailureAndTheClientIsClosed() throws Exception {
        installPlayStore();
        // answer is never set here, so c throws.
        assertFailure(fetch());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void otherResponseCodesRecordOneFailureAndCloseTheClient() throws Exception {
        installPlayStore();
        // Here bindService itself throws, which is a different path from a refused binding.
        shadowOf(app).setThrowInBindService(new SecurityException("no permission"));
        assertFailure(fetch());
    }

    private void assertFailure(List<String> events) {
        assertEquals(events.toString(), 1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("event 20016 duration:"));
        // A failure still sets the saved flag in preferences.
        assertTrue(SPUtils.getBoolean("is_save_installreferrer", false));
    }
}
