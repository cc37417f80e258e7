/*
 * Offers three language choices: the system locale, simplified Chinese and English. Each choice
 * applies its locale to the app's resources, saves a code under "lang" in the "settings"
 * preferences with commit(), and starts NeoIndex2 with CLEAR_TOP. All three listeners share one
 * editor, one Configuration, one DisplayMetrics and one Intent, all created in onCreate.
 */
package com.fenritor.chatterboxxxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class Language extends AppCompatActivity {
    // 语言选择
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        RelativeLayout lang_sys = findViewById(R.id.lang_sys);
        RelativeLayout lang_zh = findViewById(R.id.lang_zh);
        RelativeLayout lang_en = findViewById(R.id.lang_en);
        //创建editor
        SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        //获取设置需要的数据
        final Configuration configuration = getResources().getConfiguration();
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        //创建intent
        final Intent intent = new Intent(Language.this, NeoIndex2.class);
        // CLEAR_TOP makes NeoIndex2 come up with the activities above it cleared, so the screens
        // reload with the new locale.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        lang_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuration.setLocale(Locale.getDefault());
                getResources().updateConfiguration(configuration, dm);
                //存入数据
                editor.putString("lang", "");
                editor.commit();
                startActivity(intent);
            }
        });
        lang_zh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
                getResources().updateConfiguration(configuration, dm);
                //存入数据
                editor.putString("lang", "zh");
                editor.commit();
                startActivity(intent);
            }
        });
        lang_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuration.setLocale(Locale.ENGLISH);
                getResources().updateConfiguration(configuration, dm);
                //存入数据
                editor.putString("lang", "en");
                editor.commit();
                startActivity(intent);
            }
        });
    }
}
