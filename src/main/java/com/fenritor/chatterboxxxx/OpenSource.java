/*
 * Shows a static screen whose whole content comes from the activity_open_source layout, with no
 * other logic.
 */
package com.fenritor.chatterboxxxx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class OpenSource extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source);
    }
}
