/*
 * Robolectric tests for the backup screens. Export writes every bookkeeping row to a timestamped
 * CSV in an external-storage folder. Import reads a listed file back as one batch and records it
 * in the "importHistory" preferences. The Lab history dialog deletes a batch's rows after the
 * snackbar delay unless the delete is undone. The helpers chain together: exportThenClear leaves
 * one file and an empty database, importFirst clicks that single file, and rows() and history()
 * read back the table and the preference JSON. Tests link rows to history entries through the
 * batch id, compared in Double.toString form.
 */
package com.fenritor.chatterboxxxx;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackupTest extends AppTest {
    /**
     * Computed once per test instance. dateHelpers shows that getYesterday(0) equals today's ISO
     * date, so rows and file lines can be built from it.
     */
    private final String today = new OtherMethods().getYesterday(0);

    @Test
    public void exportAsksPermissionThenWritesEveryRow() throws Exception {
        home();
        tran("12.5", "Food", today, "08:00", "-", "tea, cake");
        ExportData e = open(start(Settings.class), R.id.exportData, ExportData.class);
        e.findViewById(R.id.exportButton).performClick();
        // The first click only asks for storage permission, with request code 1. The file is
        // written once the result callback arrives.
        PermissionsRequest asked = shadowOf(e).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals("[" + WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(asked.requestedPermissions));

        // This row is added after the click but before the grant. Finding both rows in the file
        // shows that the rows are read when the permission result comes in, not when the button is
        // pressed.
        tran("3000.25", "Salary", today, "09:00", "+", "May");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The callback is called directly with the same code and a granted result, as the system
        // would do after its dialog closes.
        e.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] files = folder().listFiles();
        // The file name holds the year, month, day, hour and minute, zero-padded. Sorting by path
        // therefore puts the newest export last when the folder holds several.
        Arrays.sort(files);
        File file = files[files.length - 1];
        assertTrue(file.getName().matches("ChatterBoxxxx_backup_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.csv"));
        // The note is written as it is, comma included, and each line gets Others as its last
        // field.
        assertEquals(List.of("12.5,Food," + today + ",08:00,-,tea, cake,Others",
                "3000.25,Salary," + today + ",09:00,+,May,Others"), Files.readAllLines(file.toPath()));
        // The path label is the export_path string, a space, then the absolute path of the written
        // file.
        assertEquals(app.getString(R.string.export_path) + " " + file.getAbsolutePath(),
                ((TextView) e.findViewById(R.id.exportPath)).getText().toString());
        assertEquals(app.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importRestoresExportAsOneBatch() throws Exception {
        home();
        Settings s = start(Settings.class);
        // No export exists yet in this test, so the screen shows the no-file hint and an empty
        // list.
        ImportData none = open(s, R.id.importData, ImportData.class);
        assertEquals(app.getString(R.string.import_no_file), ((TextView) none.findViewById(R.id.importHint)).getText().toString());
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.fileList)).getChildCount());

        tran("12.5", "Food", today, "08:00", "-", "tea, cake");
        tran("3000.25", "Salary", today, "09:00", "+", "May");
        exportThenClear();
        importFirst(open(s, R.id.importData, ImportData.class));
        // The id is stored as a JSON number and read as a double. In Double.toString form it
        // matches the last column of each imported row.
        JSONObject batch = history().getJSONObject(0);
        String id = Double.toString(batch.getDouble("id"));
        // Imported rows keep the exported fields, but the last column holds the batch id in place
        // of Others.
        assertEquals(List.of("12.5|Food|" + today + "|08:00|-|tea, cake|" + id,
                "3000.25|Salary|" + today + "|09:00|+|May|" + id), rows());
        // The history entry counts the two rows, is typed CSV, and has today's date followed by a
        // space and a time.
        assertEquals(2, batch.getInt("num"));
        assertEquals("CSV", batch.getString("type"));
        assertTrue(batch.getString("date").startsWith(today + " "));
        assertEquals(app.getString(R.string.import_success) + " 2", ShadowToast.getTextOfLatestToast());
        toHome(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void labDeletesOnlyTheBatchUnlessUndone() throws Exception {
        home();
        tran("12.5", "Food", today, "08:00", "-", "tea, cake");
        exportThenClear();
        importFirst(start(ImportData.class));
        // The pause makes the second import happen at a later moment than the first.
        Thread.sleep(5);
        importFirst(start(ImportData.class));
        // A row entered by hand belongs to no batch and must survive every batch delete.
        tran("4", "Bus", today, "10:00", "-", "ticket");
        List<String> all = rows();
        // Entry 0 is the first import. The delete below removes the card at index 2, and this id
        // must remain.
        String kept = Double.toString(history().getJSONObject(0).getDouble("id"));

        Lab lab = open(start(Settings.class), R.id.lab, Lab.class);
        lab.findViewById(R.id.importHistory).performClick();
        ViewGroup cards = dialog().findViewById(R.id.history);
        // The dialog has one child more than there are history entries. Index 1 is entry 0's card
        // and index 2 is entry 1's, as the row checks below show.
        assertEquals(3, cards.getChildCount());
        // Expected text of the first entry card: the type and backup label, then the all label,
        // the count and its unit, then the import-time label and date.
        String card = "CSV " + app.getString(R.string.backup) + "\n" + app.getString(R.string.all) + " 1 "
                + app.getString(R.string.tiao) + "\n" + app.getString(R.string.import_time) + " " + today;
        assertTrue(texts(cards).startsWith(card));

        delete(cards, 2);
        // Pressing the snackbar action undoes the delete, so the cards, rows and history stay
        // unchanged.
        dialog().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(3, cards.getChildCount());
        assertEquals(all, rows());
        assertEquals(2, history().length());

        delete(cards, 2);
        assertEquals(app.getString(R.string.deleted), ((TextView) dialog().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Without an undo, the delete happens once the main looper has run past the snackbar's
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only the second import's row (index 1) is gone. The first import's row and the
        // hand-entered row remain, in order.
        assertEquals(List.of(all.get(0), all.get(2)), rows());
        assertTrue(rows().get(0).endsWith("|" + kept));
        assertEquals(1, history().length());
        assertEquals(kept, Double.toString(history().getJSONObject(0).getDouble("id")));
        toHome(shadowOf(app).getNextStartedActivity());

        // The neoIndex row in Lab also returns home with CLEAR_TOP.
        lab.findViewById(R.id.neoIndex).performClick();
        toHome(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void labDeletesTwoBatchesInOneDialogAndSkipsABrokenEntry() throws Exception {
        home();
        tran("12.5", "Food", today, "08:00", "-", "tea");
        exportThenClear();
        // Three imports of the same one-row file create three batches, each with its own id.
        for (int i = 0; i < 3; i++) {
            importFirst(start(ImportData.class));
            Thread.sleep(5);
        }
        // The last batch is the one the two deletes below must leave.
        String third = Double.toString(history().getJSONObject(2).getDouble("id"));
        Lab lab = open(start(Settings.class), R.id.lab, Lab.class);
        lab.findViewById(R.id.importHistory).performClick();
        ViewGroup cards = dialog().findViewById(R.id.history);
        // Two clicks at index 1 delete the first batch and then the card that moves into index 1,
        // the second batch. Both deletes are pending in the same dialog before the delay runs.
        delete(cards, 1);
        delete(cards, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, history().length());
        assertEquals(third, Double.toString(history().getJSONObject(0).getDouble("id")));
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).endsWith("|" + third));

        // A second entry without a type is written into the history by hand.
        app.getSharedPreferences("importHistory", 0).edit().putString("history", "{\"data\":[{\"id\":1,\"date\":\""
                + today + "\",\"num\":2,\"type\":\"CSV\"},{\"id\":2,\"date\":\"" + today + "\",\"num\":1}]}").commit();
        lab.findViewById(R.id.importHistory).performClick();
        // There is one child more than the cards shown, so two children means only the well-formed
        // entry got a card.
        assertEquals(2, ((ViewGroup) dialog().findViewById(R.id.history)).getChildCount());
    }

    /**
     * Clicks a settings row and returns the screen it started, typed as the caller expects.
     */
    private <T extends android.app.Activity> T open(Settings s, int row, Class<T> screen) {
        s.findViewById(row).performClick();
        return follow(screen);
    }

    /**
     * Granting storage first makes the export click write at once, with no permission round trip.
     * The data is then cleared, so an import has rows to restore.
     */
    private void exportThenClear() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start(ExportData.class).findViewById(R.id.exportButton).performClick();
        new Databases().clearData();
    }

    /**
     * Expects exactly one CSV in the list, so a test must make only one export before calling
     * this.
     */
    private void importFirst(ImportData screen) {
        ViewGroup list = screen.findViewById(R.id.fileList);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
    }

    /**
     * The card's last child acts as its delete control. Idling afterwards lets the snackbar
     * appear.
     */
    private static void delete(ViewGroup cards, int card) {
        ViewGroup row = (ViewGroup) cards.getChildAt(card);
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
    }

    private static void toHome(Intent i) {
        assertEquals(NeoIndex2.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Chatterboxxxx_backup");
    }

    private JSONArray history() throws Exception {
        return new JSONObject(app.getSharedPreferences("importHistory", 0).getString("history", "")).getJSONArray("data");
    }

    /**
     * readTransactions fills one id list and seven column lists in parallel. Each row's seven
     * columns are joined with '|', and the id list serves only as the row count.
     */
    private static List<String> rows() {
        ArrayList<Integer> id = new ArrayList<>();
        List<ArrayList<String>> c = new ArrayList<>();
        for (int i = 0; i < 7; i++) c.add(new ArrayList<>());
        new Databases().readTransactions("SELECT * FROM bookkeeping", id, c.get(0), c.get(1), c.get(2), c.get(3), c.get(4), c.get(5), c.get(6));
        List<String> out = new ArrayList<>();
        for (int r = 0; r < id.size(); r++) {
            StringBuilder b = new StringBuilder(c.get(0).get(r));
            for (int i = 1; i < 7; i++) b.append('|').append(c.get(i).get(r));
            out.add(b.toString());
        }
        return out;
    }
}
