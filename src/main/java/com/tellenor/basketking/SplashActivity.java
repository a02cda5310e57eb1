/*
 * Gates app start on a one-time privacy consent. On create it tries to read a serialized object
 * back from a private app file: if one comes back it goes straight to MainActivity, otherwise it
 * shows a dialog with four policy links. Accepting writes true to that file and starts
 * MainActivity, while declining only finishes the splash. The save and read helpers use Java
 * object serialization over the app's private file storage and log failures instead of throwing.
 */
package com.tellenor.basketking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

public class SplashActivity extends Activity {

    /**
     * Dialog held so DestroyDialog can dismiss it later; it stays null until SetDialog is called.
     */
    AlertDialog curDialog=null;



            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Decides on every create whether to skip ahead to MainActivity or to prompt for
                // consent.
                InitPermissionDialog();

            }


    /**
     * Builds the consent dialog from the dialog3 layout, sized to the dialog_width dimension,
     * centered, and with the screen behind it dimmed by half.
     */
    private void showPrivacyDialog() {
        Dialog dialog = new Dialog(this);
        // Clears the default window background so only the inflated layout draws; requireNonNull
        // fails at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawableResource(
                        android.R.color.transparent);
        View dialogView =
                LayoutInflater.from(this)
                        .inflate(
                                R.layout.dialog3,null);
        dialog.setContentView(dialogView);
        // Not cancelable, so neither back nor an outside touch closes it and the user must pick
        // one of the two buttons.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width =
                getResources()
                        .getDimensionPixelSize(R.dimen.dialog_width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        // setLayout applies the same width and height straight to the window after the attributes
        // are set.
        dialog.getWindow().setLayout(params.width,params.height);

        TextView tv_user_agreement =
                dialogView.findViewById(R.id.user_agreement);
        TextView tv_privacy_policy =
                dialogView.findViewById(R.id.privacy_policy);
        TextView tv_children_privacy =
                dialogView.findViewById(R.id.children_privacy);
        TextView tv_third_party_list =
                dialogView.findViewById(R.id.third_party_list);

        // Each link view carries its target URL in its tag
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must hold a String URL for this cast to work, and nothing in this class
                // sets it.
                String url= (String) view.getTag();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }
        };
        tv_user_agreement.setOnClickListener(onClickListener);
        tv_privacy_policy.setOnClickListener(onClickListener);
        tv_children_privacy.setOnClickListener(onClickListener);
        tv_third_party_list.setOnClickListener(onClickListener);
        dialogView
                .findViewById(R.id.okbtn)
                .setOnClickListener(
                        v -> {
                            dialog.dismiss();
                            // Stores Boolean true under the consent file name;
                            // InitPermissionDialog only checks that some object reads back, not
                            // what it is.
                            saveObject(
                                    SplashActivity.this,
                                    "HJW_Permission_umtsdk_ov",
                                    true);
                            StartMainActivity();
                        });
        dialogView
                .findViewById(R.id.nobtn)
                .setOnClickListener(
                        v -> {
                            dialog.dismiss();
                            // Declining stores nothing and does not start MainActivity, so the
                            // dialog appears again on the next launch.
                            finish();
                        });
        dialog.show();
    }


    public void StartMainActivity(){
        Log.d("SplashActivity", "StartMainActivity: ");
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    /**
     * Serializes obj into an app-private file and replaces any earlier contents, since
     * MODE_PRIVATE does not append. Every failure is logged and swallowed, so callers get no sign
     * that the write failed.
     */
    public static void saveObject(Context context, String fileName, Object obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception e) {
            Log.e("TAG", "Error description", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("TAG", "Error description", e);
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    Log.e("TAG", "Error description", e);
                }
            }
        }
    }

    /**
     * Deserializes the first object in the named private file. It returns null when the file is
     * missing, unreadable or not a valid object stream, because every exception is caught and
     * printed.
     */
    public static Object getObject(Context context, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // 读取对象
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("TAG", "Error description", e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.e("TAG", "Error description", e);
                }
            }
        }
        // Reached only when opening or reading threw.
        return null;
    }

    public void InitPermissionDialog() {
        // Skip the privacy dialog once consent has been stored
        Object object = getObject(SplashActivity.this, "HJW_Permission_umtsdk_ov");
        // Any object that reads back counts as consent, whatever its type or value.
        if (object != null) {
            StartMainActivity();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Keeps the given dialog; a later call replaces the reference without dismissing the earlier
     * dialog.
     */
    public void SetDialog(AlertDialog alertDialog)
    {
        curDialog=alertDialog;
    }

    public void DestroyDialog()
    {
        // Does nothing when no dialog was set; the reference is kept after dismissing.
        if(curDialog!=null)
            curDialog.dismiss();
    }

}
