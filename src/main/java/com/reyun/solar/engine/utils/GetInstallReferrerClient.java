/*
 * Reads the Google Play install referrer once and stores its details in shared preferences,
 * recording success, failure or setup errors as log events 20015, 20016 and 20017.
 * getInstallReferrer hands off to connectGoogleInstallReferrerClient, which builds a client and
 * starts an asynchronous connection. The connection callback moves its work to a single-thread
 * executor, switches on the response code, saves or reports the result, and always ends the
 * connection through closeReferrerClient. The "is_save_installreferrer" preference is set true
 * after both success and failure, and a stored true only flags DeviceInfo at the next connect.
 */
package com.reyun.solar.engine.utils;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.reyun.solar.engine.Global;
import com.reyun.solar.engine.infos.DeviceInfo;
import com.reyun.solar.engine.utils.store.RecordEventUtil;
import com.reyun.solar.engine.utils.store.SPUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetInstallReferrerClient {
    public final static String TAG = "SolarEngineSDK.GetInstallReferrerClient";
    /**
     * A null context returns silently here, before the debug log, so the null check inside
     * connectGoogleInstallReferrerClient is only reached by direct callers.
     */
    public static void getInstallReferrer(Context context) {
        if(Objects.isNull(context)) return;
        Global.getInstance().getLogger().logDebug(TAG, "start get Google install referrer!");
        connectGoogleInstallReferrerClient(context);
    }

    /**
     * Returns as soon as the connection is started; the referrer data is stored later on another
     * thread, so callers cannot read it right after this call.
     */
    public static void connectGoogleInstallReferrerClient(Context context) {

        if(Objects.isNull(context)){
            Global.getInstance().getLogger().logDebug(TAG, "connectGoogleInstallReferrerClient failed, context is invalid!");
            return;
        }

        try {
            // Captured before the client is built, so each logged duration covers building,
            // connecting and fetching; a start of 1000 and an end of 1350 logs "duration:350".
            long startTime = System.currentTimeMillis();
            DeviceInfo deviceInfo = Global.getInstance().getDeviceInfo();
            boolean is_save_installreferrer = SPUtils.getBoolean("is_save_installreferrer", false);
            Global.getInstance().getLogger().logDebug(TAG, "isSaveInstallReferrer：" + is_save_installreferrer);

            // The saved flag only marks DeviceInfo; it does not skip the connection below, so the
            // referrer is fetched and stored again on every call.
            if (is_save_installreferrer) {
                deviceInfo.setSavedInstallReferrer(true);
            }

            Global.getInstance().getLogger().logDebug(TAG, "start get InstallReferrerClient!");
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            Global.getInstance().getLogger().logDebug(TAG, "get InstallReferrerClient end!");

            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {

                    // A new single-thread executor is created per callback, so the blocking
                    // getInstallReferrer call and SharedPreferences writes leave the callback
                    // thread; it is shut down once its one task has run.
                    ExecutorService singleService = Executors.newSingleThreadExecutor();
                    singleService.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Response codes other than OK record one failure and close the
                            // connection.
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    Global.getInstance().getLogger().logDebug(TAG, "InstallReferrerClient.InstallReferrerResponse.OK!");
                                    // Connection established.
                                    try {
                                        Global.getInstance().getLogger().logDebug(TAG, "start get referrerDetails！");
                                        // This call can throw RemoteException, which takes the
                                        // same failure path as a null result.
                                        ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                                        long endTime = System.currentTimeMillis();
                                        // A null details object is recorded once, through
                                        // sendInstallReferrerFailed below.
                                        if (!Objects.isNull(referrerDetails)) {
                                            RecordEventUtil.composeRecordLogEvent(20015, "duration:" + (endTime - startTime), null, TAG, "onInstallReferrerSetupFinished()", 0);
                                            Global.getInstance().getLogger().logDebug(TAG, "get referrerDetails success！");

                                            // Each value goes under its own preference key, so
                                            // readers get the fields one by one rather than as a
                                            // single object.
                                            SPUtils.putBoolean("is_save_installreferrer", true);
                                            SPUtils.putString("install_referrer", referrerDetails.getInstallReferrer());
                                            SPUtils.putLong("referrer_click_timestamp_seconds", referrerDetails.getReferrerClickTimestampSeconds());
                                            SPUtils.putLong("install_begin_timestamp_seconds", referrerDetails.getInstallBeginTimestampSeconds());
                                            SPUtils.putLong("referrer_click_timestamp_server_seconds", referrerDetails.getReferrerClickTimestampServerSeconds());
                                            SPUtils.putLong("install_begin_timestamp_server_seconds", referrerDetails.getInstallBeginTimestampServerSeconds());
                                            SPUtils.putString("install_version", referrerDetails.getInstallVersion());
                                            SPUtils.putBoolean("google_play_instant", referrerDetails.getGooglePlayInstantParam());

                                        } else {

                                            Global.getInstance().getLogger().logDebug(TAG,"get referrerDetails failed！");
                                            sendInstallReferrerFailed(startTime);
                                        }
                                    } catch (RemoteException e) {
                                        sendInstallReferrerFailed(startTime);
                                    }finally {
                                        // InstallReferrer connection must be closed.
                                        closeReferrerClient(referrerClient);
                                    }
                                    break;
                                // FEATURE_NOT_SUPPORTED logs this message and the next one, then
                                // reaches the default branch.
                                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                    Global.getInstance().getLogger().logDebug(TAG, "InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED!");
                                    // falls through
                                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                    // With no break, SERVICE_UNAVAILABLE continues into default,
                                    // so every non-OK code records one 20016 event and closes the
                                    // client.
                                    Global.getInstance().getLogger().logDebug(TAG, "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE!");
                                default:
                                    // Connection couldn't be established.
                                    sendInstallReferrerFailed(startTime);
                                    // InstallReferrer connection must be closed.
                                    closeReferrerClient(referrerClient);
                                    break;

                            }
                        }
                    });
                    // shutdown still lets the already submitted task run; it only refuses new
                    // tasks, so the thread ends after that one task.
                    singleService.shutdown();

                }

                // A disconnect does nothing here: there is no reconnect and no event is recorded.
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }catch (Exception e){
            // Only catches exceptions thrown on this thread while reading preferences, building
            // the client or starting the connection; the work inside the executor task is not
            // covered here.
            RecordEventUtil.composeRecordLogEvent(20017, e.toString(), null, TAG, "connectInstallReferrerClient()", 0);
        }
    }

    /**
     * A null client is skipped, though the start message is still logged.
     */
    public static void closeReferrerClient(InstallReferrerClient referrerClient){
        Global.getInstance().getLogger().logDebug(TAG, "start close referrer client!");
        if(Objects.isNotNull(referrerClient)){
            referrerClient.endConnection();
            Global.getInstance().getLogger().logDebug(TAG, "close referrer client end!");
        }
    }
    /**
     * Sets the saved flag even on failure, so DeviceInfo will be marked as saved on the next
     * connect although no referrer values were stored.
     */
    public static void sendInstallReferrerFailed(long startTime) {
        SPUtils.putBoolean("is_save_installreferrer", true);
        long endTime = System.currentTimeMillis();
        RecordEventUtil.composeRecordLogEvent(20016, "duration:" + (endTime - startTime), null, TAG, "sendInstallReferrerFailed()", 0);
    }
}
