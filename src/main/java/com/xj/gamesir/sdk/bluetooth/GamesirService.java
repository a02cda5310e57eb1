/*
 * An Android service that, for each start intent, asks BluetoothInstance to connect to the
 * FoundDevice passed as the SPP_DEVICE extra, and closes the live connection when it is destroyed.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.xj.gamesir.sdk.FoundDevice;

public class GamesirService extends Service {
	public static final String TAG = "GamesirListener";
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		Log.d(TAG, "GamesirService -->onCreate()");
	}

	@Override
	public int onStartCommand(Intent i, final int flags, final int sId) {
		Log.d(TAG, "GamesirService -->onStartCommand() id = "
				+ Thread.currentThread().getId());
		// The default return value lets the system restart the service with a null intent, which
		// is skipped here.
		if (i != null) {
			BluetoothInstance.getInstance().connectToSpp(context,
					(FoundDevice) i.getParcelableExtra("SPP_DEVICE"));
		}
		return super.onStartCommand(i, flags, sId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "dis--> 2 --> GamesirService -->onDestroy()");
		try {
			if (GamesirBTConnector.isConnected())
				BluetoothInstance.getInstance().getBTConnector()
						.closeConnectionWithHost();
		} catch (Exception e) {
		}
	}

}
