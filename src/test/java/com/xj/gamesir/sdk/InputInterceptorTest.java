/*
 * Tests InputInterceptor as the game's input filter. Key and motion events from InputDevices
 * registered with the shadow input manager go through dispatchKeyEvent and
 * dispatchGenericMotionEvent. The tests check both the boolean returned and what reaches the three
 * listener lists. Which devices count as the vendor's pads, and what happens to the rest, depends
 * on the support mode read from the gamesir_config preferences; init sets that mode to 2 with a
 * current timestamp. GamesirIndex hands out player numbers as devices send input, so init clears
 * the test ids first.
 */
package com.xj.gamesir.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.model.GamePadIndex;
import com.xj.gamesir.sdk.model.GamesirButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;

import java.util.ArrayList;
import java.util.List;

/** The game's side of jobs 9 and 10: pads made as InputDevices, their key and motion events. */
@RunWith(RobolectricTestRunner.class)
public class InputInterceptorTest {
    /**
     * Ids for the six devices that init registers; the tests refer to devices only through these
     * constants.
     */
    static final int G3S = 11, BY_IDS = 12, KEYBOARD = 13, VIRTUAL = 14, PAD3 = 15, PAD4 = 16;

    /**
     * Listener output in arrival order; each new test instance starts with these empty.
     */
    final List<ButtonEvent> buttons = new ArrayList<>();
    final List<CompositeButtonEvent> composites = new ArrayList<>();
    final List<AxisEvent> axes = new ArrayList<>();
    Application app;

    final IGameSirEventListener listener = new IGameSirEventListener() {
        public void onGamesirButtonEvent(ButtonEvent e) { buttons.add(e); }
        public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) { composites.add(e); }
        public void onGamesirAxisEvent(AxisEvent e) { axes.add(e); }
    };

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        InputManager im = (InputManager) app.getSystemService(Context.INPUT_SERVICE);
        // G3S carries a vendor pad name, and BY_IDS a generic name with its own vendor and product
        // ids. The keyboard and Virtual share ids but differ by name, and PAD3 and PAD4 give two
        // more players.
        addDevice(im, G3S, "Gamesir-G3s", 0x1234, 0x5678);
        addDevice(im, BY_IDS, "Bluetooth Gamepad", 0x05ac, 0x055b);
        addDevice(im, KEYBOARD, "USB Keyboard", 0x04d9, 0x1503);
        addDevice(im, VIRTUAL, "Virtual", 0x04d9, 0x1503);
        addDevice(im, PAD3, "Gamesir-G4", 1, 1);
        addDevice(im, PAD4, "Gamesir-G5", 1, 1);
        // GamesirIndex keeps player slots through static methods, so each test id is released
        // first and numbering starts again at 1.
        for (int id = G3S; id <= PAD4; id++) GamesirIndex.removeGamapadIndex(id);
        // Mode 2 unless a test sets another.
        setMode(2);
    }

    private static void addDevice(InputManager im, int id, String name, int vendor, int product) {
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(id).setName(name).setVendorId(vendor)
                .setProductId(product).setSources(InputDevice.SOURCE_GAMEPAD).build());
    }

    /** The support mode as the vendor config stored it, within the hour so nothing is fetched. */
    private void setMode(int mode) {
        app.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS).edit()
                .putInt("gamesir_forbidden", mode).putBoolean("gamesir_isFirst", false)
                .putLong("gamesir_lastTime", System.currentTimeMillis()).commit();
    }

    /** Robolectric hands an event its device only when told to. */
    static <T extends InputEvent> T from(int device, T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(device));
        return event;
    }

    static KeyEvent key(int device, int action, int code) {
        // Times, repeat count, meta state and scan code are all 0; the device id goes into the
        // event as well as through from().
        return from(device, new KeyEvent(0, 0, action, code, 0, 0, device, 0));
    }

    /**
     * axisValues alternates an axis constant and its value; for example AXIS_X, 0.5f sets x to
     * 0.5. Axes that are not named stay 0.
     */
    static MotionEvent motion(int device, int action, float... axisValues) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axisValues.length; i += 2) coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        // A single pointer at event time 5, with a joystick source as game controllers send.
        return from(device, MotionEvent.obtain(0, 5, action, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, device, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    private boolean press(InputInterceptor ii, int device, int code) {
        boolean down = ii.dispatchKeyEvent(key(device, KeyEvent.ACTION_DOWN, code));
        boolean up = ii.dispatchKeyEvent(key(device, KeyEvent.ACTION_UP, code));
        // Both halves are dispatched even if the down is not consumed; the press counts as
        // consumed only if both were.
        return down && up;
    }

    @Test
    public void gamesirPadKeysReachTheGameWithThePlayerNumber() {
        InputInterceptor ii = new InputInterceptor(app, listener);
        assertTrue(press(ii, G3S, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(press(ii, BY_IDS, KeyEvent.KEYCODE_BUTTON_A));
        // Each press gives two events, down then up. G3S becomes player 1 and BY_IDS player 2, in
        // the order they first send input.
        assertEquals(4, buttons.size());
        int[] players = {1, 1, 2, 2};
        for (int i = 0; i < 4; i++) {
            // Android's BUTTON_A keycode is translated to the SDK's BUTTON_A value.
            assertEquals(GamesirButton.BUTTON_A.value(), buttons.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, buttons.get(i).getAction());
            assertEquals(players[i], buttons.get(i).getGamepadIndex());
        }
    }

    @Test
    public void gamesirPadMotionReachesTheGameWithDeadZoneAndTriggers() {
        InputInterceptor ii = new InputInterceptor(app, listener);
        // A stick move is not consumed: false comes back while the event still reaches the
        // listener.
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE,
                MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, 0.003f, MotionEvent.AXIS_Z, -1f, MotionEvent.AXIS_RZ, 0.25f,
                MotionEvent.AXIS_BRAKE, 0.75f, MotionEvent.AXIS_GAS, 1f)));
        AxisEvent e = axes.get(0);
        assertEquals(1, e.getGamepadIndex());
        assertEquals(0.5f, e.getLeft3DX(), 0f);
        // 0.003 on Y falls inside the dead zone and arrives as 0; BRAKE and GAS become L2 and R2.
        assertEquals(0f, e.getLeft3DY(), 0f);
        assertEquals(-1f, e.getRight3DZ(), 0f);
        assertEquals(0.25f, e.getRight3DRZ(), 0f);
        assertEquals(0.75f, e.getL2(), 0f);
        assertEquals(1f, e.getR2(), 0f);
    }

    @Test
    public void otherDevicesAndSystemKeysArePassedOnAsTheModeSays() {
        InputInterceptor ii = new InputInterceptor(app, listener);
        // In mode 2, keys from the keyboard are consumed with no event reported, while the same
        // ids under the name Virtual are passed on.
        assertTrue(press(ii, KEYBOARD, KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(ii.dispatchKeyEvent(key(VIRTUAL, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        InputInterceptor.InputDeviceInfo virtual = ii.new InputDeviceInfo();
        virtual.name = "virtual-keys";
        // The two-argument overload takes the device info from the caller, so this event needs no
        // device of its own.
        assertTrue(ii.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A), virtual));
        // Back, menu and volume keys from the vendor pad are passed on by both overloads, so
        // Android still handles them.
        for (int code : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            assertFalse(ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, code)));
            assertFalse(ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, code), null));
        }
        // Motion from the keyboard is consumed too, with no axis event.
        assertTrue(ii.dispatchGenericMotionEvent(motion(KEYBOARD, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_X, 1f)));
        assertTrue(buttons.isEmpty() && axes.isEmpty());

        // the answer for a device is kept: a list that names the keyboard later changes nothing
        app.getSharedPreferences("gamesir_config", Context.MODE_MULTI_PROCESS).edit()
                .putString("gamesir_gamesirlist", "[{\"driveName\":\"USB Keyboard\",\"vid\":\"1\",\"pid\":\"1\"}]").commit();
        assertTrue(press(ii, KEYBOARD, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(buttons.isEmpty());
        // while a new interceptor reads it
        assertTrue(press(new InputInterceptor(app, listener), KEYBOARD, KeyEvent.KEYCODE_BUTTON_A));
        // Two button events: the new interceptor treats the keyboard as a pad.
        assertEquals(2, buttons.size());
    }

    @Test
    public void supportModesZeroAndOne() {
        setMode(0);
        InputInterceptor ii = new InputInterceptor(app, listener);
        // Mode 0 treats even the keyboard as a pad: its gamepad buttons and stick reach the
        // listener, but a letter key is passed on.
        assertTrue(press(ii, KEYBOARD, KeyEvent.KEYCODE_BUTTON_B));
        assertFalse(ii.dispatchKeyEvent(key(KEYBOARD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        ii.dispatchGenericMotionEvent(motion(KEYBOARD, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_X, 1f));
        assertEquals(2, buttons.size());
        assertEquals(1, axes.size());

        // In mode 1, the vendor pad's press and motion are consumed and nothing is reported, so
        // the counts stay at 2 and 1. BACK is still passed on.
        setMode(1);
        ii = new InputInterceptor(app, listener);
        assertTrue(press(ii, G3S, KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_X, 1f)));
        assertEquals(2, buttons.size());
        assertEquals(1, axes.size());
    }

    @Test
    public void compositeButtonsRegisterModifyAndUnregister() {
        InputInterceptor ii = new InputInterceptor(app, listener);
        // names arrive from the game's scripts as new strings on every call
        assertTrue(ii.registerCompositeButtons(GamePadIndex.GAMEPAD_ONE, "shoot", GamesirButton.BUTTON_L1, GamesirButton.BUTTON_R1));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1));
        assertTrue(composites.isEmpty());
        // The composite goes down when its second button goes down and up when either is released;
        // the L1 release afterwards adds nothing.
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L1));
        assertEquals(2, composites.size());
        assertEquals("shoot", composites.get(0).getCompositeName());
        assertEquals(KeyEvent.ACTION_DOWN, composites.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, composites.get(1).getAction());
        assertEquals(1, composites.get(0).getGamepadIndex());

        // Modifying replaces the buttons stored under the same name for that player.
        assertTrue(ii.modifyCompositeButtons(GamePadIndex.GAMEPAD_ONE, new String("shoot"), GamesirButton.BUTTON_A, GamesirButton.BUTTON_B));
        composites.clear();
        // L1 pressed alone, then both in either order, must now produce nothing.
        press(ii, G3S, KeyEvent.KEYCODE_BUTTON_L1); // L1 and R1 no longer make it
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L1));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1));
        assertTrue(composites.isEmpty());
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        // A then B down gives one composite down.
        assertEquals(1, composites.size());
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));

        ii.unregisterCompositeButtons(GamePadIndex.GAMEPAD_ONE, new String("shoot"));
        composites.clear();
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertTrue(composites.isEmpty());
        // Modifying fails for player two, which holds no composite by that name.
        assertFalse(ii.modifyCompositeButtons(GamePadIndex.GAMEPAD_TWO, "shoot", GamesirButton.BUTTON_A));
    }

    @Test
    public void compositesForAllPlayersKeepEachPlayersButtonsApart() {
        InputInterceptor ii = new InputInterceptor(app, listener);
        // Without a player index the composite is registered for every player, so the same name on
        // player four is refused.
        assertTrue(ii.registerCompositeButtons("jump", GamesirButton.BUTTON_X, GamesirButton.BUTTON_Y));
        assertFalse(ii.registerCompositeButtons(GamePadIndex.GAMEPAD_FOUR, new String("jump"), GamesirButton.BUTTON_A));
        // Pressing START on each device in this order takes players 1 to 4, so PAD4 is player 4.
        for (int device : new int[]{G3S, BY_IDS, PAD3, PAD4}) press(ii, device, KeyEvent.KEYCODE_BUTTON_START);
        ii.dispatchKeyEvent(key(G3S, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        ii.dispatchKeyEvent(key(PAD4, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        // X on player 1 and Y on player 4 do not combine across players.
        assertTrue(composites.isEmpty());
        ii.dispatchKeyEvent(key(PAD4, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(1, composites.size());
        assertEquals(4, composites.get(0).getGamepadIndex());
    }

    @Test
    public void hatAndStickReturnsFollowAxisKeyEvent() {
        InputInterceptor ii = new InputInterceptor(app, listener);
        // Hat and stick values arrive in one event, and the call returns false.
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE,
                MotionEvent.AXIS_HAT_X, -1f, MotionEvent.AXIS_HAT_Y, 1f, MotionEvent.AXIS_X, 0.5f)));
        assertEquals(-1f, axes.get(0).getHatX(), 0f);
        assertEquals(1f, axes.get(0).getHatY(), 0f);
        // A near-zero stick still yields an event, so the events are the hat, this one, the
        // triggers, RTRIGGER and the move below, at indexes 0 to 4.
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_X, 0.003f)));
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_LTRIGGER, 0.5f,
                MotionEvent.AXIS_THROTTLE, 0.25f)));
        // LTRIGGER becomes L2 and THROTTLE becomes R2; RTRIGGER alone fills R2 too.
        assertEquals(0.5f, axes.get(2).getL2(), 0f);
        assertEquals(0.25f, axes.get(2).getR2(), 0f);
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_RTRIGGER, 0.5f)));
        assertEquals(0.5f, axes.get(3).getR2(), 0f);
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_Y, -1f)));
        // A hover move gives no axis event, which is why six calls made five events.
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_HOVER_MOVE, MotionEvent.AXIS_Y, -1f)));
        assertEquals(5, axes.size());

        // After disableRockerWithDpad, a left-stick move is consumed while hat and RZ moves are
        // not. All three still reach the listener, bringing the count to 8.
        ii.disableRockerWithDpad();
        assertTrue(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_Y, -1f), null));
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_HAT_X, 1f), null));
        assertFalse(ii.dispatchGenericMotionEvent(motion(G3S, MotionEvent.ACTION_MOVE, MotionEvent.AXIS_RZ, 1f), null));
        assertEquals(8, axes.size());
    }
}
