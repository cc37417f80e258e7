/*
 * Settings screen that binds three switches to the boolean flags "s1", "s2" and "s3" in the
 * "settings" SharedPreferences, and links rows to other screens and dialogs. Each switch is first
 * set from checkStatus, then given a listener that reacts to the user and writes the new flag with
 * changeStatus. The first switch sends the user to the system notification-access page when that
 * access doesn't match the choice. The night-mode switch applies the theme and closes the screen.
 * Import, export, language and lab open their activities, while clearing data and the budget go
 * through Dialogs.
 */
package com.fenritor.chatterboxxxx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // One Dialogs instance serves both the clear-data and budget rows below.
        final Dialogs dialogs = new Dialogs();

        // Alipay & WeChat switch
        final Switch alipayWeChat = findViewById(R.id.alipayWeChat);
        // setChecked runs before the listener is attached, so loading the stored value doesn't
        // fire the toggle logic.
        alipayWeChat.setChecked(checkStatus("s1", this));
        alipayWeChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Turning the switch on while this app lacks notification access opens the
                    // system page to grant it. The flag is stored as on either way, whether or not
                    // the user grants access there.
                    if (!isMessageMonitorEnabled()) {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        Toast.makeText(getApplicationContext(), R.string.setting_aw_toast_1, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setting_aw_toast_2, Toast.LENGTH_SHORT).show();
                    }
                    changeStatus("s1", true, Settings.this);
                } else {
                    // Turning it off while access is still granted sends the user to the same page
                    // to revoke it.
                    if (isMessageMonitorEnabled()) {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        Toast.makeText(getApplicationContext(), R.string.setting_aw_toast_3, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setting_aw_toast_4, Toast.LENGTH_SHORT).show();
                    }
                    changeStatus("s1", false, Settings.this);
                }
            }
        });

        // Night mode
        final Switch nightMode = findViewById(R.id.nightMode);
        nightMode.setChecked(checkStatus("s2", this));
        nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // setDefaultNightMode applies to the whole app. s2 is written before finish()
                    // closes this screen, so the next visit shows the new state.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    Toast.makeText(getApplicationContext(), R.string.setting_night_mode_toast, Toast.LENGTH_SHORT).show();
                    changeStatus("s2", true, Settings.this);
                    finish();
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    Toast.makeText(getApplicationContext(), R.string.setting_daylight_mode_toast, Toast.LENGTH_SHORT).show();
                    changeStatus("s2", false, Settings.this);
                    finish();
                }
            }
        });

        // Fingerprint switch
        Switch fingerprint = findViewById(R.id.fingerprint);
        fingerprint.setChecked(checkStatus("s3", this));
        fingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning fingerprint on only opens the dialog, and this listener doesn't write s3
                // in that case. Turning it off writes false at once.
                if (b) {
                    Dialogs dialogs = new Dialogs();
                    dialogs.fingerprintDialogue(Settings.this,0);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.setting_fingerprint_toast, Toast.LENGTH_SHORT).show();
                    changeStatus("s3", false, Settings.this);
                }
            }
        });

        // Import data
        RelativeLayout importData = findViewById(R.id.importData);
        importData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.this, ImportData.class);
                startActivity(intent);

            }
        });

        // Export data
        RelativeLayout exportData = findViewById(R.id.exportData);
        exportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.this, ExportData.class);
                startActivity(intent);
            }
        });

        // Clear Data
        RelativeLayout clearData = findViewById(R.id.clearData);
        clearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.clearDataDialogue(Settings.this, false);
            }
        });

        // Language
        RelativeLayout switchLanguage = findViewById(R.id.switch_language);
        switchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.this, Language.class);
                startActivity(intent);
            }
        });

        // Budget
        RelativeLayout budget = findViewById(R.id.budget);
        budget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.budgetDialog(Settings.this);
            }
        });

        // Lab
        RelativeLayout goLab = findViewById(R.id.lab);
        goLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.this, Lab.class);
                startActivity(intent);
            }
        });

    }

    // Check if the app has the notice access
    private boolean isMessageMonitorEnabled() {
        // The secure setting holds enabled listeners as colon-separated flattened component names.
        // A match on the package name alone counts, whatever the service class.
        String pkgName = this.getPackageName();
        final String flat = android.provider.Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // unflattenFromString returns null for an entry without a slash, and such entries
                // are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Check settings status
    public boolean checkStatus(String type, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Keys that were never written read as false, so every switch starts off on a fresh
        // install.
        boolean flag = sharedPreferences.getBoolean(type, false);
        return flag;
    }

    // Change setting status
    public void changeStatus(String type, boolean value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(type,value);
        // commit writes synchronously, so the value is stored before the listener goes on to
        // finish() or show further UI.
        editor.commit();
    }

}
