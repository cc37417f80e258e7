package com.fenritor.chatterboxxxx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows only the activity_help layout: how to use the app and how to fill in the WebDAV settings.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
