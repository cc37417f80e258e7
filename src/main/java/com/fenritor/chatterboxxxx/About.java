/*
 * Shows the about screen with two actions: a row that opens a web page through a view intent, and
 * a button that checks for a newer release. The check runs on a background thread and fetches a
 * JSON document from the address stored under updateUrl in the settings preferences, falling back
 * to a built-in default. It compares that document's data.versionCode with the installed version
 * code. A Handler made on the main thread carries the result back, which either opens the update
 * dialogue from Dialogs or shows a Snackbar on the con layout.
 */
package com.fenritor.chatterboxxxx;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        RelativeLayout updateLogRelative = findViewById(R.id.updateLog);
        updateLogRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://docs.example/chatterboxxxx/update/2.x.x-geng-xin-ri-zhi");
                // ACTION_VIEW lets the system pick whichever installed app handles the page
                // address.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
        Button checkUpdate = findViewById(R.id.checkUpdate);
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The con layout anchors the Snackbar for every outcome of the check, including
                // failure.
                LinearLayout con = findViewById(R.id.con);

                    checkUpdate(con);
            }
        });
    }
    /**
     * Reads the installed versionCode from the package manager and returns 0 when the package
     * lookup fails, so any positive remote code then counts as newer.
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    private void checkUpdate(View container){
        // The Handler is created on the main thread inside the click handler, so posts from the
        // worker thread run on the UI thread, where dialogs and Snackbars must be shown.
        Handler handler = new Handler();
        Dialogs dialogs = new Dialogs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().get().url(getSharedPreferences("settings", MODE_PRIVATE).getString("updateUrl", "https://updates.example/Chatterboxxxx/master/Update.json")).build();
                    Call call = okHttpClient.newCall(request);
                    // execute() blocks until the response arrives, which is why the whole check
                    // sits on a new Thread instead of the main thread.
                    Response response = call.execute();
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // The response must hold a data object with versionCode, versionName and
                    // updateLog; a missing key throws a JSONException and lands in the catch
                    // below.
                    int getCode = jsonObject.getJSONObject("data" ).getInt("versionCode");
                    String versionName = jsonObject.getJSONObject("data").getString("versionName");
                    String updateLog = jsonObject.getJSONObject("data").getString("updateLog");
                    // Only a strictly greater remote code opens the update dialogue: for example,
                    // remote 13 against installed 12 opens it, while remote 12 against 12 falls to
                    // the else branch and its Snackbar.
                    if (getCode > getVersionCode()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogs.updateDialogue(About.this, versionName, updateLog);
                            }
                        });
                    } else
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(container,"\u60a8\u5f53\u524d\u7248\u672c\u4e3a\u6700\u65b0\u7248\u672c",Snackbar.LENGTH_LONG).show();
                            }
                        });
                }catch (Exception e) {
                    // Any failure ends here, whether from the network, an empty body or malformed
                    // JSON, and posts the second Snackbar message instead of letting the worker
                    // thread die silently.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(container, "\u68c0\u67e5\u66f4\u65b0\u5931\u8d25",Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
