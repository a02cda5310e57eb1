/*
 * Unity host activity that also offers a static lookup of the device's configured country code for
 * the game side to call.
 */
package com.tellenor.basketking;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static String GetCurrentRegionName()
    {
        Configuration configuration = UnityPlayer.currentActivity.getResources().getConfiguration();
        // Reads the primary locale from the resource configuration; getCountry gives its region
        // code, such as "US", or an empty string when the locale has none.
        Locale locale = configuration.locale;
// 获取国家信息
        String countryCode = locale.getCountry();
        Log.d("MainActivity","Country Code: "+countryCode);
        return countryCode;
    }
}
