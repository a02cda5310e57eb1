/*
 * Builds MainActivity through create, start and resume under the zh-rCN resource qualifier, then
 * checks that the static GetCurrentRegionName reports that locale's country, CN.
 */
package com.tellenor.basketking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void regionIsTheCountryOfTheCurrentLocale() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("CN", MainActivity.GetCurrentRegionName());
    }
}
