package com.fenritor.chatterboxxxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the backups in Chatterboxxxx_backup, where exportData writes and CloudSync downloads, and
 * imports the one tapped as one batch. Each row of the batch carries the batch id in its others
 * column, and the batch is added to the "importHistory" preferences that Lab reads.
 */
public class ImportData extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_data);
        TextView importHint = findViewById(R.id.importHint);
        LinearLayout fileList = findViewById(R.id.fileList);

        File[] files = new File(Environment.getExternalStorageDirectory(), "Chatterboxxxx_backup").listFiles();
        if (files == null || files.length == 0) {
            importHint.setText(R.string.import_no_file);
            return;
        }
        // The names carry the export time, so sorting by name lists them oldest first.
        Arrays.sort(files);
        for (final File file : files) {
            TextView row = new TextView(this);
            row.setText(file.getName());
            row.setTextSize(16);
            row.setPadding(20, 30, 20, 30);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importFile(file);
                }
            });
            fileList.addView(row);
        }
    }

    /**
     * Each line is price, category, date, time, type, notes, others as exportData writes them.
     * Notes may hold commas, so the first five fields and the last are fixed and notes is what
     * lies between.
     */
    private void importFile(File file) {
        OtherMethods otherMethods = new OtherMethods();
        Databases databases = new Databases();
        // Lab reads the id back with getDouble and deletes by its text, so others is that text.
        double id = System.currentTimeMillis();
        String batch = Double.toString(id);
        int num = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",", -1);
                if (fields.length < 7) {
                    continue;
                }
                String notes = String.join(",", Arrays.copyOfRange(fields, 5, fields.length - 1));
                databases.writeTransactions(fields[0], fields[1], fields[2], fields[3], fields[4], notes, batch);
                num++;
            }
            reader.close();

            SharedPreferences sharedPreferences = getSharedPreferences("importHistory", Context.MODE_PRIVATE);
            JSONObject history = new JSONObject(sharedPreferences.getString("history", "{\"data\":[]}"));
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("date", otherMethods.getDate().get(0) + "-" + otherMethods.getDate().get(1) + "-"
                    + otherMethods.getDate().get(2) + " " + otherMethods.getTime(0));
            entry.put("num", num);
            entry.put("type", "CSV");
            history.getJSONArray("data").put(entry);
            sharedPreferences.edit().putString("history", history.toString()).commit();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, getString(R.string.import_success) + " " + num, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(ImportData.this, NeoIndex2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
