/*
 * Drives SplashActivity's first-start consent dialog from the launcher intent and checks each of
 * its three exits: OK stores consent and opens MainActivity, a policy link opens a web page, and
 * cancel closes the splash. Robolectric gives each test a fresh application, so every test begins
 * with no stored consent. Only the first test launches twice, to see the stored answer skip the
 * dialog.
 */
package com.tellenor.basketking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String CONSENT = "HJW_Permission_umtsdk_ov";

    /**
     * Starts the splash with the intent a home screen would send, set up through resume so any
     * dialog it shows is already up.
     */
    private SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksConsentOkOpensGameAndLaterStartsSkipTheDialog() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Until the user answers, nothing has been started behind the dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.okbtn).performClick();
        assertFalse(dialog.isShowing());
        // Consent is read back through SplashActivity.getObject under CONSENT and must be exactly
        // Boolean TRUE.
        assertEquals(Boolean.TRUE, SplashActivity.getObject(splash, CONSENT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clears the recorded dialogs, so a null latest dialog below proves the second launch
        // showed none.
        ShadowDialog.reset();
        SplashActivity second = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPolicyLinkOpensItsPage() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.children_privacy).performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(splash.getString(R.string.children_privacy_url), view.getData().toString());
    }

    @Test
    public void cancelClosesWithoutStoringConsent() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.nobtn).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Null rather than false: cancelling writes nothing under the consent key.
        assertNull(SplashActivity.getObject(splash, CONSENT));
    }
}
