/*
 * Draggable icon view shown as the small floating window. The constructor sizes a 30 dp icon and
 * publishes that size through the static viewWidth/viewHeight, which MyWindowManager uses for the
 * window's params. It then asks for connected HID devices so a matching one can be marked
 * connected and the right image chosen. Touch handling moves the window with the finger, treats a
 * press that moved under 15 px as a tap that swaps in the big window, and snaps the window to an
 * edge on release. setParams must be called before any drag, because updatePosition writes into
 * those params.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;

import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class FloatWindowSmallView extends LinearLayout {

    /**
     * Static because MyWindowManager reads it right after constructing the view to size the
     * window; each new instance overwrites it with the same pixel size.
     */
    public static int viewWidth;

    public static int viewHeight;
    
    /**
     * Rounds to nearest by adding 0.5 before truncating: 30 dp at density 2.75 gives 82.5 + 0.5,
     * which truncates to 83 px.
     */
    public int dip2px(Context context, float dpValue) {   
        final float scale = context.getResources().getDisplayMetrics().density;   
        return (int) (dpValue * scale + 0.5f);   
    }

    private float xInScreen;

    private float yInScreen;//屏幕坐标点

    private float xDownInScreen;

    private float yDownInScreen;//方便判断是否点击

    private float xInView;

    private float yInView;//在小悬浮窗View中的坐标

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private ImageView iconView;
    
    private AssetManager assets;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assets = context.getAssets();

        iconView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(dip2px(context, 30), dip2px(context, 30));

        iconView.setLayoutParams(layoutParams);
        viewWidth = iconView.getLayoutParams().width;
        viewHeight = iconView.getLayoutParams().height;
        addView(iconView);
        
        // For each device passed to getSuccess whose name passes checkHidDeviceName, the static
        // HID flag and device name in MyWindowManager are set. With several matches, the last
        // one's name remains.
        HidConncetUtil hidConncetUtil = new HidConncetUtil(context.getApplicationContext());
        hidConncetUtil.getHidConncetList(new HidConncetUtil.GetHidConncetListListener() {
			@Override
			public void getSuccess(ArrayList<BluetoothDevice> devices) {
				for (BluetoothDevice d : devices) {
					if (GamesirUtil.checkHidDeviceName(d.getName())) {
						MyWindowManager.isHIDConnnected = true;
						MyWindowManager.conn_dev_name = d.getName();
						setIconBitmap();
					}
				}
				
				// After the loop the input device list is refreshed and the icon redrawn, even
				// when no device matched.
				InputDeviceUtil.updateInputDeviceList(context);
            	setIconBitmap();
			}
		});
        
        // When BluetoothInstance reports not on, the icon is refreshed directly from the input
        // device list.
        if(!BluetoothInstance.getInstance().isOn()){
        	InputDeviceUtil.updateInputDeviceList(context);
        	setIconBitmap();	
        }
        
    }
    
     /**
     * 根据当前的连接状态切换显示图片
     */
    public void setIconBitmap() {    	
        // Both asset streams are opened on each call, but only one is decoded, chosen by
        // MyWindowManager.isHandleConnected, which is true if any of the BLE, HID, SPP or USB
        // flags is set. If opening or decoding fails, bitmap stays null and the current image is
        // kept.
        Bitmap bitmap = null;
        InputStream connectedStream = null;
        InputStream disconnectedStream = null;

        try {
        	connectedStream = assets.open("gamesir_icon_conn.png");
            disconnectedStream = assets.open("gamesir_icon_disconn.png");

            if (MyWindowManager.isHandleConnected()) {
            	bitmap = BitmapFactory.decodeStream(connectedStream);
            }
            else{
            	bitmap = BitmapFactory.decodeStream(disconnectedStream);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iconView != null && bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
            try {
            	connectedStream.close();
                disconnectedStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN records the touch offset inside the view (getX/getY) and the press point on
        // screen. ACTION_MOVE then places the window so that offset stays under the finger.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within 15 px of the press on both axes, measured from the
                // last MOVE position. For example, a press at (100,200) with a last move at
                // (110,212) differs by 10 and 12, so it opens the big window.
                if (Math.abs(xDownInScreen - xInScreen) < 15 && Math.abs(yDownInScreen - yInScreen) < 15) {
                    openBigWindow();
                }
                else{
	                // 求左右贴边的坐标
                	if(event.getRawX() >= MyWindowManager.getWindowManager(getContext()).getDefaultDisplay().getWidth() / 2){
	         			xInScreen = MyWindowManager.getWindowManager(getContext()).getDefaultDisplay().getWidth();
		 			}
		 			else{
		 				xInScreen = 0;
		 			}
                	
                	// 求上下贴边的坐标
		 			if (MyWindowManager.getWindowManager(getContext()).getDefaultDisplay().getHeight() - yInScreen <= viewHeight + 30) { // 贴底部
		 				xInScreen = event.getRawX();
	         			yInScreen = MyWindowManager.getWindowManager(getContext()).getDefaultDisplay().getHeight();
	         		}
		 			else if (yInScreen <= viewHeight + 30) { // 贴顶部
		 				xInScreen = event.getRawX();
		         		yInScreen = 0;
		         	}
		 			updatePosition();
                }
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updatePosition() {
        // Subtracting the in-view offset puts the window's top-left where the touched point stays
        // under the finger. layoutParams is the same object MyWindowManager keeps, so the new x/y
        // carry over when the small window is created again.
        layoutParams.x = (int) (xInScreen - xInView);
        layoutParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 打开大悬浮窗，同时关闭小悬浮窗。
     */
    private void openBigWindow() {
        // While the big window shows, isWindowShowing stays true, so the service's timer does not
        // bring the small window back.
        MyWindowManager.createBigWindow(getContext());
        MyWindowManager.removeSmallWindow(getContext());

    }
}
