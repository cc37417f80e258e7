package com.fenritor.chatterboxxxx;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Writes every transaction to a CSV backup through OtherMethods.exportData and shows the file's
 * path. When the storage permission is missing, checkPermission asks for it with request code 1,
 * and the export runs again once it is granted.
 */
public class ExportData extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);
        Button exportButton = findViewById(R.id.exportButton);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
    }

    private void export() {
        File file = new OtherMethods().exportData(this, this, 0);
        // exportData may return null, or a file it could not write.
        if (file != null && file.exists()) {
            TextView exportPath = findViewById(R.id.exportPath);
            exportPath.setText(getString(R.string.export_path) + " " + file.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            export();
        }
    }
}
