/*
 * Builds the expanded floating panel that lets the user pick a controller connection mode. A row
 * of four equal columns (GCM, HID, SPP, hide) sits above a divider and a status row with a
 * Bluetooth-settings button. The constructor decodes the icons from app assets, wires each
 * column's click handler to the BluetoothInstance singleton, and asks HidConncetUtil for the
 * already-connected HID devices. updateConnectState then rewrites the column labels and status
 * text from the connection flags kept in static fields of MyWindowManager. Those flags, shared
 * with the rest of the SDK, are the only connection state this view reads.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class FloatWindowBigView extends LinearLayout {

    /**
     * Pixel size of the panel, written by every constructor run, so the most recently built
     * instance sets it for all readers.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Asset manager from the constructor's context, used only to open the icon images.
     */
    private AssetManager assets;

    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest by adding 0.5
     * before the int cast. With density 2.0, 360dp gives 720.5 and then 720. With density 0.75,
     * 1dp gives 1.25 and then 1, so thin lines never collapse to 0.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Builds the whole view tree and registers the click handlers, then starts Bluetooth
     * initialisation. If any step inside the try throws, such as a missing asset, the remaining
     * children and listeners are not added and the exception is only printed and logged. The size
     * fields, stream closing and initBluetooth still run after that.
     */
    public FloatWindowBigView(final Context context) {
        super(context);
        assets = context.getAssets();
        setOrientation(VERTICAL);

        // The panel is 360dp by 150dp; at density 3.0 that is 1080 by 450 pixels.
        int bigWindowWidth = dip2px(context, 360);
        int bigWindowHeight = dip2px(context, 150);

        LayoutParams params = new LayoutParams(bigWindowWidth, bigWindowHeight);

        // Declared outside the try so the cleanup after the catch can close whichever streams were
        // opened.
        InputStream hidStream = null;
        InputStream sppStream = null;
        InputStream helpStream = null;
        InputStream hideStream = null;
        InputStream settingStream = null;

        try {
            hidStream = assets.open("gamesir_conn_hid.png");
            sppStream = assets.open("gamesir_conn_spp.png");
            helpStream = assets.open("gamesir_conn_help.png");
            hideStream = assets.open("gamesir_conn_hide.png");
            settingStream = assets.open("gamesir_bluetoothsetting.png");
            // The panel's own LayoutParams are the same object later read into viewWidth and
            // viewHeight.
            setLayoutParams(params);
            GradientDrawable windowBackground = new GradientDrawable();
            windowBackground.setShape(GradientDrawable.RECTANGLE);
            // Partially transparent dark fill with a 20px rounded border, the same radius the
            // corner highlights below use so a pressed corner column follows the panel's outline.
            windowBackground.setColor(Color.parseColor("#C0211b1a"));
            windowBackground.setCornerRadius(20);
            windowBackground.setStroke(dip2px(context, 1), Color.parseColor("#FFEBEBEB"));
            this.setBackground(windowBackground);

            // Horizontal row holding the four mode columns and the three vertical dividers between
            // them.
            LinearLayout box = new LinearLayout(context);
            int boxHeight = dip2px(context, 100);
            // The button row takes 100dp of the window's 150dp height, and the divider and settings
            // row take the rest: 100 + 1 + 50 = 151dp, which is 1dp more than the window.
            LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, boxHeight);
            box.setOrientation(HORIZONTAL);
            box.setGravity(Gravity.CENTER);

            // Three pressed highlights share one colour and differ only in rounding: the first
            // column rounds its top-left corner to match the panel, and setCornerRadii takes x/y
            // pairs clockwise from top-left.
            GradientDrawable highlightTopLeft = new GradientDrawable();
            highlightTopLeft.setShape(GradientDrawable.RECTANGLE);
            highlightTopLeft.setCornerRadii(new float[]{20, 20, 0, 0, 0, 0, 0, 0});
            highlightTopLeft.setColor(Color.parseColor("#FFFD8900"));

            GradientDrawable highlight = new GradientDrawable();
            highlight.setShape(GradientDrawable.RECTANGLE);
            highlight.setColor(Color.parseColor("#FFFD8900"));

            GradientDrawable highlightTopRight = new GradientDrawable();
            highlightTopRight.setShape(GradientDrawable.RECTANGLE);
            // Only the top-right corner is rounded, for the last column. The middle columns use
            // highlight, which has square corners.
            highlightTopRight.setCornerRadii(new float[]{0, 0, 20, 20, 0, 0, 0, 0});
            highlightTopRight.setColor(Color.parseColor("#FFFD8900"));


            // Each state list adds only pressed, focused and selected entries and no default, so
            // an idle column draws no background and the panel fill shows through.
            StateListDrawable gcmStateList = new StateListDrawable();
            gcmStateList.addState(View.PRESSED_STATE_SET, highlightTopLeft);
            gcmStateList.addState(View.FOCUSED_STATE_SET, highlightTopLeft);
            gcmStateList.addState(View.SELECTED_STATE_SET, highlightTopLeft);

            StateListDrawable hidStateList = new StateListDrawable();
            hidStateList.addState(View.PRESSED_STATE_SET, highlight);
            hidStateList.addState(View.FOCUSED_STATE_SET, highlight);
            hidStateList.addState(View.SELECTED_STATE_SET, highlight);

            StateListDrawable sppStateList = new StateListDrawable();
            sppStateList.addState(View.PRESSED_STATE_SET, highlight);
            sppStateList.addState(View.FOCUSED_STATE_SET, highlight);
            sppStateList.addState(View.SELECTED_STATE_SET, highlight);

            StateListDrawable hideStateList = new StateListDrawable();
            hideStateList.addState(View.PRESSED_STATE_SET, highlightTopRight);
            hideStateList.addState(View.FOCUSED_STATE_SET, highlightTopRight);
            hideStateList.addState(View.SELECTED_STATE_SET, highlightTopRight);

            // Each weight-1 column has width 0 so the row's leftover space is split evenly. For a
            // 360dp row minus three 1dp dividers, that gives (360 - 3) / 4 = 89.25dp per column.
            LinearLayout gcmConn = new LinearLayout(context);
            LayoutParams gcmConnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            gcmConnParams.weight = 1;
            gcmConn.setGravity(Gravity.CENTER);
            gcmConn.setClickable(true);
            gcmConn.setOrientation(VERTICAL);
            gcmConn.setBackground(gcmStateList);

            TextView gcm_text = new TextView(context);
            LayoutParams gcm_textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            gcm_text.setTextColor(Color.WHITE);
            // A fixed id lets this label be found with findViewById on this view; the HID, SPP and
            // status labels get their own ids the same way.
            gcm_text.setId(10004);
            gcm_text.setText("连接");
            gcm_text.setGravity(Gravity.CENTER);

            ImageView gcm_icon = new ImageView(context);
            int iconGcmWidth = dip2px(context, 60);
            int iconGcmHeight = dip2px(context, 40);
            LayoutParams iconGcmParams = new LayoutParams(iconGcmWidth, iconGcmHeight);
            // The GCM column uses the help image as its icon.
            gcm_icon.setBackground(inputStream2Drawable(helpStream));

            // Without the Bluetooth LE system feature, the GCM column is disabled and labelled as
            // unsupported, and no badge is added.
            if (!context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                gcmConn.setEnabled(false);
                gcmConn.setGravity(Gravity.CENTER);
                gcm_text.setText("不支持GCM");
            } else {
                // With BLE present, GCM gets the red recommend badge and wins over the other
                // modes. The HID and SPP badge conditions below both require BLE to be absent.
                GradientDrawable hidRecommend = new GradientDrawable();
                hidRecommend.setShape(GradientDrawable.RECTANGLE);
                hidRecommend.setColor(Color.parseColor("#C0FF0000"));
                hidRecommend.setCornerRadius(20);
                TextView hid_recommend_text = new TextView(context);
                LayoutParams hid_recommend_textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                hid_recommend_textParams.gravity = Gravity.TOP | Gravity.RIGHT;
                hid_recommend_textParams.rightMargin = dip2px(context, 8);
                hid_recommend_textParams.topMargin = dip2px(context, 8);
                // The negative bottom margin pulls the icon up under the badge so badge, icon and
                // label fit in the 100dp row.
                hid_recommend_textParams.bottomMargin = dip2px(context, -5);
                hid_recommend_text.setTextColor(Color.WHITE);
                hid_recommend_text.setText("推荐");
                hid_recommend_text.setTextSize(10);
                hid_recommend_text.setPadding(15, 3, 15, 3);
                hid_recommend_text.setBackground(hidRecommend);
                // Horizontal-only gravity stacks badge, icon and label from the top. Columns
                // without a badge stay fully centred.
                gcmConn.setGravity(Gravity.CENTER_HORIZONTAL);
                gcmConn.addView(hid_recommend_text, hid_recommend_textParams);
            }
            gcmConn.addView(gcm_icon, iconGcmParams);
            gcmConn.addView(gcm_text, gcm_textParams);


            LinearLayout hid = new LinearLayout(context);
            LayoutParams hidParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            hidParams.weight = 1;
            // This gravity test is the exact negation of the HID badge condition below, so the
            // column is top-aligned only when it carries the badge.
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE) || !FloatWindowConfig.getRecommendHID() || !MyWindowManager.isHIDSupport) {
                hid.setGravity(Gravity.CENTER);
            } else {
                hid.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            hid.setClickable(true);
            hid.setOrientation(VERTICAL);
            hid.setBackground(hidStateList);

            TextView hid_text = new TextView(context);
            LayoutParams hid_textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            hid_text.setTextColor(Color.WHITE);
            hid_text.setId(10001);
            hid_text.setText("连接");
            hid_text.setGravity(Gravity.CENTER);

            ImageView hid_icon = new ImageView(context);
            int iconHidWidth = dip2px(context, 60);
            int iconHidHeight = dip2px(context, 40);
            LayoutParams iconHidParams = new LayoutParams(iconHidWidth, iconHidHeight);
            hid_icon.setBackground(inputStream2Drawable(hidStream));

            // HID is recommended only when BLE is absent, the config asks to recommend HID, and
            // MyWindowManager reports HID support. Checked case by case against the GCM and SPP
            // conditions, at most one column shows a badge.
            if (!context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE) && FloatWindowConfig.getRecommendHID() && MyWindowManager.isHIDSupport) {
                GradientDrawable hidRecommend = new GradientDrawable();
                hidRecommend.setShape(GradientDrawable.RECTANGLE);
                hidRecommend.setColor(Color.parseColor("#C0FF0000"));
                hidRecommend.setCornerRadius(20);
                TextView hid_recommend_text = new TextView(context);
                LayoutParams hid_recommend_textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                hid_recommend_textParams.gravity = Gravity.TOP | Gravity.RIGHT;
                hid_recommend_textParams.rightMargin = dip2px(context, 8);
                hid_recommend_textParams.topMargin = dip2px(context, 8);
                hid_recommend_textParams.bottomMargin = dip2px(context, -5);
                hid_recommend_text.setTextColor(Color.WHITE);
                hid_recommend_text.setText("推荐");
                hid_recommend_text.setTextSize(10);
                hid_recommend_text.setPadding(15, 3, 15, 3);
                hid_recommend_text.setBackground(hidRecommend);
                hid.addView(hid_recommend_text, hid_recommend_textParams);
            }

            hid.addView(hid_icon, iconHidParams);
            hid.addView(hid_text, hid_textParams);


            LinearLayout spp = new LinearLayout(context);
            LayoutParams sppParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            sppParams.weight = 1;
            // This gravity test is the negation of the SPP badge condition, in the same way as for
            // HID.
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE) || MyWindowManager.isHIDSupport) {
                spp.setGravity(Gravity.CENTER);
            } else {
                spp.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            spp.setClickable(true);
            spp.setOrientation(VERTICAL);
            spp.setBackground(sppStateList);

            TextView spp_text = new TextView(context);
            LayoutParams spp_textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            spp_text.setTextColor(Color.WHITE);
            spp_text.setId(10002);
            spp_text.setText("连接");
            spp_text.setGravity(Gravity.CENTER);

            ImageView spp_icon = new ImageView(context);
            int iconSppWidth = dip2px(context, 60);
            int iconSppHeight = dip2px(context, 40);
            LayoutParams iconSppParams = new LayoutParams(iconSppWidth, iconSppHeight);
            spp_icon.setBackground(inputStream2Drawable(sppStream));

            // SPP is recommended as the fallback when neither BLE nor HID is available.
            if (!context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE) && !MyWindowManager.isHIDSupport) {
                GradientDrawable sppRecommend = new GradientDrawable();
                sppRecommend.setShape(GradientDrawable.RECTANGLE);
                sppRecommend.setColor(Color.parseColor("#C0FF0000"));
                sppRecommend.setCornerRadius(20);
                TextView spp_recommend_text = new TextView(context);
                LayoutParams spp_recommend_textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                spp_recommend_textParams.gravity = Gravity.TOP | Gravity.RIGHT;
                spp_recommend_textParams.rightMargin = dip2px(context, 8);
                spp_recommend_textParams.topMargin = dip2px(context, 8);
                spp_recommend_textParams.bottomMargin = dip2px(context, -5);
                spp_recommend_text.setTextColor(Color.WHITE);
                spp_recommend_text.setText("推荐");
                spp_recommend_text.setTextSize(10);
                spp_recommend_text.setPadding(15, 3, 15, 3);
                spp_recommend_text.setBackground(sppRecommend);
                spp.addView(spp_recommend_text, spp_recommend_textParams);
            }

            spp.addView(spp_icon, iconSppParams);
            spp.addView(spp_text, spp_textParams);


            // The hide column has no badge or conditional layout and always stays centred.
            LinearLayout hide = new LinearLayout(context);
            LayoutParams hideParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            hideParams.weight = 1;
            hide.setGravity(Gravity.CENTER);
            hide.setClickable(true);
            hide.setOrientation(VERTICAL);
            hide.setBackground(hideStateList);

            TextView hide_text = new TextView(context);
            LayoutParams hide_textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            hide_text.setTextColor(Color.WHITE);
            hide_text.setText("隐藏");
            hide_text.setGravity(Gravity.CENTER);

            ImageView hide_icon = new ImageView(context);
            int iconHideWidth = dip2px(context, 60);
            int iconHideHeight = dip2px(context, 40);
            LayoutParams iconHideParams = new LayoutParams(iconHideWidth, iconHideHeight);
            hide_icon.setBackground(inputStream2Drawable(hideStream));

            hide.addView(hide_icon, iconHideParams);
            hide.addView(hide_text, hide_textParams);


            // Bottom 50dp row: a centred status/prompt label, with the settings button pinned 10dp
            // from the right edge and centred vertically.
            RelativeLayout setting = new RelativeLayout(context);
            int settingHeight = dip2px(context, 50);
            LayoutParams settingParams = new LayoutParams(LayoutParams.MATCH_PARENT, settingHeight);

            ImageButton imageButton = new ImageButton(context);
            int settingIconWidth = dip2px(context, 16);
            int settingIconHeight = dip2px(context, 16);
            RelativeLayout.LayoutParams settingIconParams = new RelativeLayout.LayoutParams(settingIconWidth, settingIconHeight);
            settingIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            settingIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            settingIconParams.rightMargin = dip2px(context, 10);
            imageButton.setBackground(inputStream2Drawable(settingStream));
            // Closes the panel before opening the system Bluetooth settings screen.
            imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWindowManager.removeBigWindow(context);
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    // Needed because the context may not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            setting.addView(imageButton, settingIconParams);

            TextView setting_text = new TextView(context);
            setting_text.setId(10003);
            setting_text.setText("请在上方选择手柄连接模式");
            setting_text.setTextColor(Color.WHITE);
            setting_text.setGravity(Gravity.CENTER);
            // The label fills the whole row and centres its text, so the settings button overlaps
            // its right end.
            RelativeLayout.LayoutParams setting_text_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setting_text_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setting.addView(setting_text, setting_text_params);

            // 1dp-wide, full-height separators between the columns.
            View divider1 = new View(context);
            int dividerWidth = dip2px(context, 1);
            LayoutParams dividerParams = new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
            divider1.setBackgroundColor(Color.parseColor("#38D9DED9"));
            divider1.setLayoutParams(dividerParams);

            View divider2 = new View(context);
            divider2.setBackgroundColor(Color.parseColor("#38D9DED9"));
            // This reuses dividerParams on purpose, since the dividers all need the same 1dp width
            // and full height.
            divider2.setLayoutParams(dividerParams);

            View divider3 = new View(context);
            divider3.setBackgroundColor(Color.parseColor("#38D9DED9"));
            divider3.setLayoutParams(dividerParams);

            // Horizontal 1dp line separating the mode row from the status row.
            View rowDivider = new View(context);
            int rowDividerHeight = dip2px(context, 1);
            LayoutParams rowDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowDividerHeight);
            rowDivider.setBackgroundColor(Color.parseColor("#38D9DED9"));
            rowDivider.setLayoutParams(rowDividerParams);

            // Children are added in display order, left to right and then top to bottom,
            // alternating columns with dividers.
            box.addView(gcmConn, gcmConnParams);
            box.addView(divider1);
            box.addView(hid, hidParams);
            box.addView(divider2);
            box.addView(spp, sppParams);
            box.addView(divider3);
            box.addView(hide, hideParams);
            this.addView(box, boxParams);
            this.addView(rowDivider);
            this.addView(setting, settingParams);


            // HID toggles on the shared flag: it disconnects if MyWindowManager says HID is
            // connected and auto-connects otherwise. When Bluetooth is off, it only starts
            // Bluetooth initialisation instead.
            hid.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View view) {
                    if (BluetoothInstance.getInstance().isOn()) {

                        if (MyWindowManager.isHIDConnnected) {
                            BluetoothInstance.getInstance().disConnectHID(context);
                        } else {
                            BluetoothInstance.getInstance().autoConnectToHID(context);
                        }
                    } else {
                        BluetoothInstance.getInstance().initBluetooth();
                    }
                }
            });

            // Same toggle as HID, driven by the SPP connection flag.
            spp.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View view) {
                    if (BluetoothInstance.getInstance().isOn()) {
                        if (MyWindowManager.isSPPConnnected) {
                            BluetoothInstance.getInstance().disConnectSPP(context);
                        } else {
                            BluetoothInstance.getInstance().autoConnectToSPP(context);
                        }
                    } else {
                        BluetoothInstance.getInstance().initBluetooth();
                    }
                }
            });

            // Toggles BLE on its flag without checking whether Bluetooth is on, unlike the HID and
            // SPP handlers.
            gcmConn.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View view) {
                    if (MyWindowManager.isBLEConnnected) {
                        BluetoothInstance.getInstance().disConnectBLE(context);
                    } else {
                        BluetoothInstance.getInstance().autoConnectToBLE(context);
                    }

                }
            });
            // Hiding always removes the panel, and the small floating icon replaces it only when
            // the config allows it.
            hide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyWindowManager.removeBigWindow(context);
                    if (FloatWindowConfig.displayConnectIcon) {
                        MyWindowManager.createSmallWindow(context);
                    }
                }
            });

            // Queries currently connected HID devices so the labels show an existing connection
            // when the panel opens.
            new HidConncetUtil(context.getApplicationContext()).getHidConncetList(new HidConncetUtil.GetHidConncetListListener() {
                @Override
                public void getSuccess(ArrayList<BluetoothDevice> deviceArrayList) {
                    for (BluetoothDevice bluetoothDevice : deviceArrayList) {
                        // Each device whose name passes the check sets the HID flag and overwrites
                        // the stored name, so with several matches the last one's name is shown.
                        if (GamesirUtil.checkHidDeviceName(bluetoothDevice.getName())) {
                            MyWindowManager.isHIDConnnected = true;
                            MyWindowManager.conn_dev_name = bluetoothDevice.getName();
                            updateConnectState(setting_text, hid_text, spp_text, gcm_text);
                        }
                    }
                    // After the scan, the input device list is refreshed and the labels are
                    // redrawn once more. This also covers an empty list, where no match triggered
                    // an update.
                    InputDeviceUtil.updateInputDeviceList(context);
                    updateConnectState(setting_text, hid_text, spp_text, gcm_text);
                }
            });

        } catch (Exception e) {
            // Exceptions are printed and also logged under the SDK's tag.
            e.printStackTrace();
            LogUtil.e(GamesirUtil.LOGTAG, e.toString());
        }
        // Read after the try block, from the params that setLayoutParams is given, so the static
        // size is recorded even when an asset fails to open and the catch runs.
        viewWidth = params.width;
        viewHeight = params.height;
        // Each close has its own try so one failure does not skip the rest. A stream still null
        // because an earlier open threw raises an exception here that is silently ignored.
        try {
            hidStream.close();
        } catch (Exception e) {
        }
        try {
            sppStream.close();
        } catch (Exception e) {
        }
        try {
            helpStream.close();
        } catch (Exception e) {
        }
        try {
            hideStream.close();
        } catch (Exception e) {
        }
        try {
            settingStream.close();
        } catch (Exception e) {
        }
        // Runs on every construction, whether or not building the view succeeded.
        BluetoothInstance.getInstance().initBluetooth();
    }

    /**
     * Decodes a stream into a Bitmap and then wraps it as a Drawable for use as a view background.
     */
    public Drawable inputStream2Drawable(InputStream inputStream) {
        return bitmap2Drawable(InputStream2Bitmap(inputStream));
    }

    /**
     * Wraps the bitmap using the constructor that takes no Resources.
     */
    public Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap); // 转Drawable
    }

    /**
     * BitmapFactory.decodeStream returns null when the data cannot be decoded.
     */
    public Bitmap InputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }


    /**
     * Sets each mode label to disconnect when its flag is set and to connect otherwise. GCM falls
     * back to the unsupported text on devices without BLE.
     */
    private void updateConnectState(TextView deviceState, TextView hid_text, TextView spp_text, TextView gcm_text) {
        if (MyWindowManager.isHIDConnnected) {
            hid_text.setText("断开");
        } else {
            hid_text.setText("连接");
        }
        if (MyWindowManager.isSPPConnnected) {
            spp_text.setText("断开");
        } else {
            spp_text.setText("连接");
        }
        if (MyWindowManager.isBLEConnnected) {
            gcm_text.setText("断开");
        } else {
            // Checked again here because the device's BLE feature is read fresh rather than kept
            // from the constructor.
            if (!getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                gcm_text.setText("不支持GCM");
            }else {
                gcm_text.setText("连接");
            }
        }

        // Each later check overwrites the status text, so precedence runs USB over BLE over SPP
        // over HID. With HID and USB both flagged, the USB text is shown. With no flag set, the
        // label keeps its previous text, such as the initial prompt.
        if (MyWindowManager.isHIDConnnected) {
            deviceState.setText(MyWindowManager.conn_dev_name + " HID模式已连接");
        }
        if (MyWindowManager.isSPPConnnected) {
            deviceState.setText(MyWindowManager.conn_dev_name + " SPP模式已连接");
        }
        if (MyWindowManager.isBLEConnnected) {
            deviceState.setText(MyWindowManager.conn_dev_name + " GCM模式已连接");
        }
        if (MyWindowManager.isUSBConnnected) {
            deviceState.setText(MyWindowManager.conn_dev_name + " 已连接");
        }
    }

}
