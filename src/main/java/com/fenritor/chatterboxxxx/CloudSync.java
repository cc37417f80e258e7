/*
 * Lets the user store WebDAV server settings and run a two-way backup sync against that server.
 * The settings live in the private webdav preferences file and are shown in the activity's text
 * views. They change only through the bottom dialog built by showDialog, which updates the views
 * and the preferences together. Tapping the sync view reads those views on the UI thread. A worker
 * thread then uses Sardine to make sure the remote backup folder exists, export local data,
 * download the newest remote backup into external storage and upload the new export, reporting
 * back through a Handler and storing the time of the last successful sync under backupTime.
 */
package com.fenritor.chatterboxxxx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CloudSync extends AppCompatActivity {
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync);
        OtherMethods methods = new OtherMethods();
        // Created on the main thread without a Looper argument, so it is bound to the main looper;
        // the worker thread posts every view change through it because views may only be touched
        // on that thread.
        Handler handler = new Handler();
        // Each key falls back to a fixed default until the dialog has been confirmed once;
        // backupTime keeps its default until the first sync succeeds.
        SharedPreferences preferences = getSharedPreferences("webdav", Context.MODE_PRIVATE);
        String h = preferences.getString("host", "https://dav.jianguoyun.com");
        String ad = preferences.getString("address", "https://dav.jianguoyun.com/dav/");
        String u = preferences.getString("username", "未填写");
        String p = preferences.getString("passwd", "未填写");
        String b = preferences.getString("backupTime", "未备份");

        TextView submit = findViewById(R.id.davSubmit);
        TextView address = findViewById(R.id.davAddress);
        TextView host = findViewById(R.id.davHost);
        TextView username = findViewById(R.id.davUsername);
        TextView passwd = findViewById(R.id.davPasswd);
        TextView backup = findViewById(R.id.backupTime);
        // The click handlers read the server settings from these views, not from preferences, so
        // an edit only takes effect for syncing once showDialog has written it into them.
        address.setText(ad);
        username.setText(u);
        host.setText(h);
        passwd.setText(p);
        backup.setText(b);

        submit.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                submit.setText("同步中...");
                submit.setTextColor(getColor(R.color.colorAccent));
                // Read here on the UI thread into final locals, so the worker thread never touches
                // the views.
                String addressStr = address.getText().toString();
                String usernameStr = username.getText().toString();
                String passwdStr = passwd.getText().toString();
                String hostStr = host.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Init an empty sardine
                        Sardine sardine = new OkHttpSardine();
                        // Every request failure from the calls below is an IOException and ends in
                        // the catch branch, which leaves the stored backupTime unchanged.
                        sardine.setCredentials(usernameStr, passwdStr);
                        try {
                            // The address is concatenated directly, so it must end with a slash,
                            // as the default does; without it the folder name is glued onto the
                            // last path segment.
                            if (sardine.exists(addressStr + "Chatterboxxxx_backup")) {
                                System.out.println("Folder exists");
                            } else {
                                sardine.createDirectory(addressStr + "Chatterboxxxx_backup");
                            }
                            // The export is made, and the folder is listed, before the new file is
                            // uploaded, so the file just exported can never be picked as the
                            // newest remote backup to download.
                            File latest = methods.exportData(CloudSync.this, CloudSync.this, 1);
                            List<DavResource> resources = sardine.list(addressStr + "Chatterboxxxx_backup");
                            // Index 0 is the backup folder itself; download the newest remote backup first
                            if (resources.size() > 1) {
                                // Scanning starts at the first real entry. For example, modified
                                // times of 100, 300 and 200 at indexes 1 to 3 end with
                                // latestTimestamp 300 and latestId 2; ties keep the earlier entry
                                // because the comparison is strict.
                                long latestTimestamp = resources.get(1).getModified().getTime();
                                int latestId = 1;
                                for (int i = 1; i < resources.size(); i++) {
                                    if (resources.get(i).getModified().getTime() > latestTimestamp) {
                                        latestTimestamp = resources.get(i).getModified().getTime();
                                        latestId = i;
                                    }
                                }
                                // Downloads go to a folder of this name at the root of external
                                // storage, not into app storage.
                                File csvPath = new File(Environment.getExternalStorageDirectory(), "Chatterboxxxx_backup");
                                String remoteName = resources.get(latestId).getName();
                                File localFile = new File(csvPath, remoteName);
                                // The file name comes from the server, so a name such as ../x that
                                // would resolve outside csvPath is refused before anything is
                                // written.
                                if (!isInsideFolder(csvPath, localFile)) {
                                    throw new IOException("Invalid backup file name: " + remoteName);
                                }
                                // getPath gives the resource path on the server, so it is appended
                                // to the host rather than to the address, which already contains a
                                // path.
                                InputStream is = sardine.get(hostStr + resources.get(latestId).getPath());
                                // mkdir() returns false when the folder already exists.
                                csvPath.mkdir();
                                // FileOutputStream truncates an existing local file of the same
                                // name, so a repeated sync replaces the earlier download.
                                writeToLocal(localFile.getAbsolutePath(), is);
                                is.close();
                            }
                            // The export is uploaded under its own file name; a WebDAV PUT to an
                            // existing name replaces that remote file.
                            sardine.put(addressStr + "Chatterboxxxx_backup/" + latest.getName(), latest, "text/csv");
                            // Built from the OtherMethods date parts joined by dashes, plus
                            // getTime(0). The same string is shown and stored, so the label
                            // matches preferences after a restart.
                            String time = methods.getDate().get(0) + "-" + methods.getDate().get(1) + "-" + methods.getDate().get(2) + " " + methods.getTime(0);
                            handler.post(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void run() {
                                    submit.setText("同步成功");
                                    submit.setTextColor(getColor(R.color.colorWeChat));
                                    backup.setText(time);
                                }
                            });
                            // Saved only after the upload has succeeded; commit blocks until
                            // written, which this worker thread can afford.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("backupTime", time);
                            editor.commit();
                        } catch (IOException e) {
                            // Any failure, including a refused file name, only changes the status
                            // text; the previous backupTime stays in the view and in preferences.
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void run() {
                                    submit.setText("同步失败");
                                    submit.setTextColor(getColor(R.color.colorRed));
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        LinearLayout webdav = findViewById(R.id.webdav);
        webdav.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                String addressStr = address.getText().toString();
                String usernameStr = username.getText().toString();
                String passwdStr = passwd.getText().toString();
                String hostStr = host.getText().toString();
                // The current view values prefill the dialog, and the views themselves are passed
                // in so that the confirm button can update them.
                showDialog(hostStr, addressStr, usernameStr, passwdStr, host, address, username, passwd);
            }
        });
        TextView help = findViewById(R.id.jianguoyunHelp);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudSync.this, Help.class);
                startActivity(intent);
            }
        });
        ImageView jianguoyun = findViewById(R.id.jianguoyun);
        jianguoyun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.jianguoyun.com/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ImageView teracloud = findViewById(R.id.teracloud);
        teracloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://teracloud.jp/en/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Edits the four WebDAV settings in a dialog anchored to the bottom of the screen. Cancel
     * leaves views and preferences untouched. Confirm copies each dialog field into the matching
     * activity view and writes all four keys in one commit, keeping the shown and stored settings
     * in step.
     */
    private void showDialog(String hostStr, String addressStr, String usernameStr, String passwdStr,
                            TextView host, TextView address, TextView username, TextView passwd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_webdav, null);
        builder.setView(view);
        builder.setCancelable(true);
        TextView h = view.findViewById(R.id.host);
        TextView a = view.findViewById(R.id.address);
        TextView u = view.findViewById(R.id.username);
        TextView p = view.findViewById(R.id.passwd);
        h.setText(hostStr);
        a.setText(addressStr);
        u.setText(usernameStr);
        p.setText(passwdStr);
        builder.setNegativeButton(R.string.filter_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton(R.string.filter_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                host.setText(h.getText());
                address.setText(a.getText());
                username.setText(u.getText());
                passwd.setText(p.getText());
                SharedPreferences preferences = getSharedPreferences("webdav", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("host", h.getText().toString());
                editor.putString("address", a.getText().toString());
                editor.putString("username", u.getText().toString());
                editor.putString("passwd", p.getText().toString());
                editor.commit();
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // Once the dialog is shown, its window width is set to the full display width, so the
        // bottom-anchored dialog spans the screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns true only when file resolves inside folder. Canonical paths resolve .. segments and
     * links. The trailing separator stops a sibling such as Chatterboxxxx_backup2/a from passing
     * the prefix test, and it also means the folder itself does not count as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies the stream into the given file, then closes both streams, also when copying fails.
     */
    private void writeToLocal(String fileName, InputStream in) throws IOException {
        int len = 0;
        byte[] buffer = new byte[1024];
        try (in; FileOutputStream out = new FileOutputStream(fileName)) {
            while ((len = in.read(buffer)) != -1) {
                // Each chunk is written with the length read, so a final partial buffer writes
                // only its valid bytes; a read of -1 marks the end of the stream.
                out.write(buffer, 0, len);
                out.flush();
            }
        }
    }
}
