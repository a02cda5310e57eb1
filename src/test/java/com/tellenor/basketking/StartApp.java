/*
 * Runs the whole start-up path in one Robolectric test and prints what it sees instead of
 * asserting. Permissions are granted, the splash consent is accepted, and MainActivity is started
 * from the splash's next intent. Then the WeChat helper, the gamepad SDK's float window service
 * and input interceptor, and the FD gamepad are each called in turn. MainActivity is built before
 * the helper and both gamepad SDKs receive it as their context, and the server address and service
 * binding are put in place before the interceptor resumes. Everything started is torn down at the
 * end, with the server stopped last.
 */
package com.tellenor.basketking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tormeren.sdk.android.FDGamepad;
import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.floatwindow.FloatWindowConfig;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.standin.GamesirConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric from its launcher intent and plays the host's part: the user
 * accepts the consent dialog, and the game's scripts make their first calls once the player runs.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user grants what the manifest asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);

        // Uses the same intent the launcher would send. The activity is taken through resume, so
        // its consent dialog is already showing.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints each policy link's text and the tag stored on its view; nothing is clicked or
        // opened here.
        for (int id : new int[]{R.id.user_agreement, R.id.privacy_policy, R.id.children_privacy, R.id.third_party_list}) {
            TextView link = dialog.findViewById(id);
            System.out.println("dialog link: " + link.getText() + " -> " + link.getTag());
        }
        TextView ok = dialog.findViewById(R.id.okbtn);
        TextView no = dialog.findViewById(R.id.nobtn);
        System.out.println("dialog buttons: " + no.getText() + " / " + ok.getText());
        // Accepting is what makes the splash start its next activity; without this click,
        // getNextStartedActivity below would be null.
        ok.performClick();
        System.out.println("pressed " + ok.getText());

        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the exact intent the splash fired, not from a new one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("started " + main.getClass().getSimpleName());

        // the game's scripts, once the player runs
        System.out.println("GetCurrentRegionName: " + MainActivity.GetCurrentRegionName());
        // Calls the helper as the game's scripts would; WechatInit takes the running MainActivity
        // as its context.
        UmintonSDKWxUnityHelper helper = new UmintonSDKWxUnityHelper();
        System.out.println("TestAndroidAPI: " + helper.TestAndroidAPI());
        helper.WechatInit("wx0000000000start", main);
        System.out.println("IsWechatInstalled: " + helper.IsWechatInstalled());

        // the vendor's config server: its stand-in on this machine
        GamesirConfigServer configServer = new GamesirConfigServer(2, new String[]{"spp"},
                FloatWindowConfig.GAMESIR_GAMESIRLIST_DEFAULT, 0);
        // The address returned by start is stored in the static SERVER_URL before the interceptor
        // resumes below.
        FloatWindowConfig.SERVER_URL = configServer.start();
        // Android creates the bound service for the SDK's bindService
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // Registers the service's own binder for its component, so a bindService call for
        // FloatWindowService is answered with that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatWindowService.class), service.onBind(null));
        InputInterceptor interceptor = new InputInterceptor(main, new IGameSirEventListener() {
            @Override
            public void onGamesirButtonEvent(ButtonEvent event) {
                System.out.println("gamesir: " + event);
            }

            @Override
            public void onGamesirCompositeButtonEvent(CompositeButtonEvent event) {
                System.out.println("gamesir: " + event);
            }

            @Override
            public void onGamesirAxisEvent(AxisEvent event) {
                System.out.println("gamesir: " + event);
            }
        });
        // Resumes the interceptor with the service binding and server address already in place;
        // the loop after it waits for the floating window.
        interceptor.onResume();
        // Polls at most ten times, each time sleeping 100 ms of real time and then idling the main
        // looper, so the wait ends after about a second even if the window never shows.
        for (int i = 0; i < 10 && !MyWindowManager.isWindowShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("floating connect icon shown: " + MyWindowManager.isWindowShowing()
                + ", pad connected: " + MyWindowManager.isHandleConnected());

        // The FD pad's handlers only print what they receive.
        FDGamepad fdGamepad = new FDGamepad(main);
        fdGamepad.valueChangedHandler = connected -> System.out.println("FD pad connected: " + connected);
        fdGamepad.buttonEventHandler = (button, value, pressed) -> System.out.println("FD button " + button.code + " " + pressed);
        fdGamepad.axisEventHandler = (pad, x, y) -> System.out.println("FD stick " + pad.code + " " + x + "," + y);
        fdGamepad.connectGamepad();
        // Runs whatever connectGamepad posted to the main looper before teardown starts.
        shadowOf(Looper.getMainLooper()).idle();

        // The SDK users are stopped before the service they bind to and the server they read from.
        interceptor.OnDestory();
        fdGamepad.onDestroy();
        service.onDestroy();
        configServer.stop();
    }
}
