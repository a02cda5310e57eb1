/*
 * Android service that keeps the floating icon in step with whether the host app is in the
 * foreground. From onCreate a Timer runs a check every 200 ms on its own thread. The check only
 * reads state and posts every window change to the Handler created with the service, so
 * MyWindowManager's static views are changed on the thread that built the service. Bound clients
 * reach the instance through MyBinder and call openDialog or closeDialog, which post the same way.
 * Unbinding posts removal of both windows, and onDestroy stops the timer and removes them
 * directly.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    private Handler handler = new Handler();
    /**
     * 定时器，定时进行检测当前应该创建还是移除悬浮窗。
     */
    private Timer timer;
    private MyBinder binder = new MyBinder();
    
    /**
     * Local binder: a client in the same process casts the IBinder from onBind to MyBinder and
     * calls getService to use openDialog and closeDialog directly.
     */
    public class MyBinder extends Binder {
    	public FloatWindowService getService() {
            return FloatWindowService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
    	LogUtil.d(GamesirUtil.LOGTAG,"FloatWindowService onBind");

    	if(binder != null){
    		return binder;
    	}
    	else
    		return null;

    }
    
    /**
     * Posted rather than run inline, so callers on any thread can use it. createBigWindow does
     * nothing if the big window already exists.
     */
    public void openDialog(){
    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
				MyWindowManager.createBigWindow(getApplicationContext());
			}
		});

    }
    
    /**
     * Posted for the same reason as openDialog; removal does nothing when no big window exists.
     */
    public void closeDialog(){
    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
				MyWindowManager.removeBigWindow(getApplicationContext());
			}
		});
    	
    }

    @Override
    public void onCreate() {
    	LogUtil.d(GamesirUtil.LOGTAG,"FloatWindowService onCreate");
    	
        super.onCreate();
        // 开启定时器，每隔0.2秒检测一次
        if (timer == null) {
            timer = new Timer();
            // A delay of 0 runs the first check immediately, and fixed-rate scheduling repeats it
            // every 200 milliseconds until cancel.
            timer.scheduleAtFixedRate(new WindowCheckTask(), 0, 200);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
		LogUtil.d(GamesirUtil.LOGTAG,"FloatWindowService onUnbind  ");
		// Removal runs on the handler thread like the creates. The timer itself keeps running
		// until onDestroy.
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyWindowManager.removeSmallWindow(getApplicationContext());
				MyWindowManager.removeBigWindow(getApplicationContext());
			}
		});

		return super.onUnbind(intent);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(GamesirUtil.LOGTAG, "FloatWindowService onDestroy  ");
        // Service被终止的同时也停止定时器继续运行
        timer.cancel();
        // Clearing the field is what the posted create in WindowCheckTask tests, so a create that
        // runs after this line does nothing.
        timer = null;
        // A create queued by a check just before the timer stopped may have run after onUnbind's
        // removal.
        MyWindowManager.removeSmallWindow(getApplicationContext());
        MyWindowManager.removeBigWindow(getApplicationContext());
    }

    /**
     * Runs on the Timer's thread every 200 ms and picks one of three cases. In the foreground with
     * no window and the icon allowed, it creates the small window. In the foreground with a window
     * and the icon disabled, it removes both windows. In the background with a window, it also
     * removes both. In the foreground with a window and the icon allowed, nothing happens. Each
     * condition queries isAppInForeground afresh.
     */
    class WindowCheckTask extends TimerTask {

		@Override
		public void run() {
        	// 应用在前台、没有悬浮窗显示且允许显示图标，则创建小悬浮窗。
            if (isAppInForeground() && !MyWindowManager.isWindowShowing() && FloatWindowConfig.displayConnectIcon) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Not once the service is destroyed: nothing would remove it then.
                        if (timer != null)
                            MyWindowManager.createSmallWindow(getApplicationContext());
                    }
                });
            } else if (isAppInForeground() && MyWindowManager.isWindowShowing() && !FloatWindowConfig.displayConnectIcon) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.removeSmallWindow(getApplicationContext());
                        MyWindowManager.removeBigWindow(getApplicationContext());
                    }
                });
            }
            else if (!isAppInForeground() && MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.removeSmallWindow(getApplicationContext());
                        MyWindowManager.removeBigWindow(getApplicationContext());
                    }
                });
			}
            
		}
    }

    /**
     * 判断当前界面是否是应用界面
     *
     * @return 当前界面是应用界面返回true，否则返回false
     */
    private boolean isAppInForeground() {
        // Scans running processes for one named exactly like the package and returns true when its
        // importance is FOREGROUND or VISIBLE. A null list, no match, or any other importance
        // gives false.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess.processName.equals(getPackageName())) {
                    if (runningAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE || runningAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
