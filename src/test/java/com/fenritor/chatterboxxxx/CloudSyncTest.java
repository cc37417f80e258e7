/*
 * Tests WebDAV sync against a real rclone WebDAV server, run on a free local port and serving a
 * temporary folder. The remote folder starts with one old CSV. A sync with a wrong password must
 * fail. A sync with the right credentials must copy the old CSV into the local backup folder and
 * upload exactly one new export of the database. stopServer destroys the server process after the
 * test, and the TemporaryFolder rule removes the files.
 */
package com.fenritor.chatterboxxxx;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

public class CloudSyncTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started by serve and destroyed by stopServer.
     */
    private Process rclone;

    @After
    public void stopServer() {
        rclone.destroy();
    }

    @Test
    public void syncDownloadsNewestAndUploadsExport() throws Exception {
        // The served root holds a folder with the same name as the local backup folder, and the
        // test checks files in both.
        File remote = tmp.newFolder("Chatterboxxxx_backup");
        File old = new File(remote, "ChatterBoxxxx_backup_2020_01_01_08_00.csv");
        Files.writeString(old.toPath(), "7.5,Food,2020-01-01,08:00,-,old,Others\n");
        old.setLastModified(1577865600000L);
        String url = "http://127.0.0.1:" + serve();
        home();
        String today = new OtherMethods().getYesterday(0);
        tran("12.5", "Food", today, "08:00", "-", "tea, cake");
        tran("3000.25", "Salary", today, "09:00", "+", "May");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        CloudSync c = start(CloudSync.class);
        TextView sync = c.findViewById(R.id.davSubmit);

        // Uses a wrong password first and waits for the failure label before retrying with the
        // right one.
        settings(c, url, url + "/", "u", "wrong");
        sync.performClick();
        await(() -> sync.getText().toString().equals("同步失败"));

        settings(c, url, url + "/", "u", "p");
        // Confirming the dialog saves the address in the "webdav" preferences.
        assertEquals(url + "/", app.getSharedPreferences("webdav", 0).getString("address", null));
        sync.performClick();
        await(() -> sync.getText().toString().equals("同步成功"));
        File local = new File(Environment.getExternalStorageDirectory(), "Chatterboxxxx_backup");
        // The remote CSV now exists locally, line for line.
        assertEquals(Files.readAllLines(old.toPath()), Files.readAllLines(new File(local, old.getName()).toPath()));
        // Any file on the remote other than the old one must be the upload. There must be exactly
        // one, holding both rows in export format.
        File[] up = remote.listFiles((d, n) -> !n.equals(old.getName()));
        assertEquals(1, up.length);
        assertEquals(List.of("12.5,Food," + today + ",08:00,-,tea, cake,Others",
                "3000.25,Salary," + today + ",09:00,+,May,Others"), Files.readAllLines(up[0].toPath()));
        // The sync time shown on screen starts with today and matches the saved backupTime.
        String time = ((TextView) c.findViewById(R.id.backupTime)).getText().toString();
        assertTrue(time.startsWith(today + " "));
        assertEquals(time, app.getSharedPreferences("webdav", 0).getString("backupTime", null));

        // With storage denied, a sync click asks for the permission. The wait only checks that the
        // button has left its syncing label.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        sync.performClick();
        await(() -> !sync.getText().toString().equals("同步中..."));
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(c).getLastRequestedPermission().requestedPermissions);

        c.findViewById(R.id.jianguoyunHelp).performClick();
        follow(Help.class);
        c.findViewById(R.id.jianguoyun).performClick();
        assertEquals("https://www.jianguoyun.com/", view(shadowOf(app).getNextStartedActivity()));
        c.findViewById(R.id.teracloud).performClick();
        assertEquals("https://teracloud.jp/en/", view(shadowOf(app).getNextStartedActivity()));
    }

    /**
     * Binds port 0 to get a free port and releases it, then starts rclone on that port with user u
     * and pass p, discarding its output. It tries to connect every 100 ms and rethrows after 102
     * failed attempts, about ten seconds.
     */
    private int serve() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        rclone = new ProcessBuilder("rclone", "serve", "webdav", tmp.getRoot().getPath(),
                "--addr", "127.0.0.1:" + port, "--user", "u", "--pass", "p")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return port;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * Fills the WebDAV dialog and confirms. The username label on the screen confirms that the
     * values were applied.
     */
    private static void settings(CloudSync c, String host, String address, String user, String pass) {
        c.findViewById(R.id.webdav).performClick();
        AlertDialog d = (AlertDialog) dialog();
        ((TextView) d.findViewById(R.id.host)).setText(host);
        ((TextView) d.findViewById(R.id.address)).setText(address);
        ((TextView) d.findViewById(R.id.username)).setText(user);
        ((TextView) d.findViewById(R.id.passwd)).setText(pass);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(user, ((TextView) c.findViewById(R.id.davUsername)).getText().toString());
    }

    private static String view(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }
}
