/*
 * Robolectric tests of the Settings screen: the alipayWeChat switch and its notification-listener
 * access, the fingerprint lock that guards NeoIndex2, the language and night-mode options, and
 * clearing all data after two confirmations. Each test starts activities and reads dialogs through
 * AppTest helpers, then checks toasts, the next started intent, and the booleans s1, s2 and s3
 * stored in the "settings" shared preferences. The private helpers at the end each tap one control
 * and assert what follows, so every test is a chain of tap-then-check steps.
 */
package com.fenritor.chatterboxxxx;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

public class SettingsTest extends AppTest {
    /**
     * Intent action of the system screen that grants notification-listener access; s1 expects
     * exactly this action whenever a tap of the alipayWeChat switch must send the user there, and
     * null otherwise.
     */
    private static final String LISTENERS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Night mode set through AppCompatDelegate is static, process-wide state, so without this
     * reset the MODE_NIGHT_YES left by switchesStoreStateAndOpenScreens would stay in force for
     * later tests.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void switchesStoreStateAndOpenScreens() {
        Settings s = start(Settings.class);
        // Without listener access, turning the switch on opens the listener settings with the
        // first toast, and turning it off opens nothing and shows the fourth.
        s1(s, true, LISTENERS, R.string.setting_aw_toast_1);
        s1(s, false, null, R.string.setting_aw_toast_4);
        // Listing NotificationMonitorService's flattened component name in
        // enabled_notification_listeners grants access, which reverses the cases: on now opens
        // nothing (second toast), off opens the listener settings (third toast).
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        s1(s, true, null, R.string.setting_aw_toast_2);
        s1(s, false, LISTENERS, R.string.setting_aw_toast_3);

        // This test sets up no fingerprint hardware, unlike fingerprintGatesHomeAndSetsLock; the
        // first tap still shows the dialog with its hint, but after Cancel the next tap only gives
        // the fingerprint toast.
        s.findViewById(R.id.fingerprint).performClick();
        assertEquals(app.getString(R.string.fingerprint_dialog_hint), text(R.id.fingerText));
        dialog().findViewById(R.id.fingerCancel).performClick();
        s.findViewById(R.id.fingerprint).performClick();
        assertEquals(app.getString(R.string.setting_fingerprint_toast), ShadowToast.getTextOfLatestToast());
        // The fallback is true, so this passes only if s3 was actually stored as false.
        assertFalse(pref("s3", true));

        s.findViewById(R.id.switch_language).performClick();
        follow(Language.class);

        // Night mode sets the global default to MODE_NIGHT_YES, stores s2 as true and finishes
        // Settings.
        s.findViewById(R.id.nightMode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(pref("s2", false));
        assertTrue(s.isFinishing());
    }

    @Test
    public void fingerprintGatesHomeAndSetsLock() {
        // Marking the hardware detected and the fingerprint feature present lets the fingerprint
        // option start authentication, which the shadow then fails or passes on command.
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        Settings s = start(Settings.class);
        s.findViewById(R.id.fingerprint).performClick();
        // A failed attempt only swaps the dialog text to the error string; s3 stays stored false
        // until a success.
        fp.authenticationFails();
        assertEquals(app.getString(R.string.fingerprint_dialog_error), text(R.id.fingerText));
        assertFalse(pref("s3", true));
        fp.authenticationSucceeds();
        assertTrue(pref("s3", false));

        // With s3 now true, opening home raises the fingerprint lock dialog; a success closes it
        // and home stays open.
        NeoIndex2 h = home();
        AlertDialog lock = (AlertDialog) dialog();
        assertEquals(app.getString(R.string.fingerprint_dialog_hint), text(R.id.fingerText));
        fp.authenticationSucceeds();
        // The dialog is checked only after the main looper has advanced 600 ms, so a dismissal
        // posted with a delay on success has had time to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(lock.isShowing());
        assertFalse(h.isFinishing());

        h = home();
        // Cancelling the lock finishes home and leaves no authentication waiting in the shadow's
        // static pendingCallback field.
        dialog().findViewById(R.id.fingerCancel).performClick();
        assertTrue(h.isFinishing());
        assertNull(ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));

        h = home();
        // An error delivered straight to the pending callback, read by reflection, also finishes
        // home.
        ReflectionHelpers.<FingerprintManager.AuthenticationCallback>getStaticField(
                ShadowFingerprintManager.class, "pendingCallback").onAuthenticationError(7, "locked out");
        assertTrue(h.isFinishing());
    }

    @Test
    public void clearDataAfterTwoConfirmations() {
        home();
        tran("8.5", "Food", new OtherMethods().getYesterday(0), "12:00", "-", "noodles");
        tran("900", "Salary", new OtherMethods().getYesterday(0), "09:00", "+", "pay");
        Settings s = start(Settings.class);
        // Declining the first dialog, or accepting it and declining the second, must keep both
        // rows and start no activity.
        clear(s, BUTTON_NEGATIVE);
        clear(s, BUTTON_POSITIVE, BUTTON_NEGATIVE);
        assertEquals(2, rows().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only two confirmations empty both the bookkeeping table and the chatrecord table.
        clear(s, BUTTON_POSITIVE, BUTTON_POSITIVE);
        assertEquals(0, rows().size());
        // The chat table is read straight from the database file, because rows() reads only
        // bookkeeping.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null, 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "chatrecord"));
        db.close();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(NeoIndex2.class.getName(), i.getComponent().getClassName());
        // Comparing the whole flag set means CLEAR_TOP is the only flag on the intent back to
        // NeoIndex2.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
        // A row written after the clear gets id 1.
        tran("1", "Food", "2026-01-01", "10:00", "-", "x");
        assertEquals("[1]", rows().toString());
    }

    /**
     * Taps the alipayWeChat switch once and checks the started intent's action (null when none was
     * started), the latest toast and the stored s1.
     */
    private void s1(Settings s, boolean on, String opens, int toast) {
        s.findViewById(R.id.alipayWeChat).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(opens, i == null ? null : i.getAction());
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        // The fallback is the opposite of the expected value, so the assertion fails if s1 was
        // never written.
        assertEquals(on, pref("s1", !on));
    }

    /**
     * Opens the clear-data confirmation and answers the dialogs in order with the given buttons,
     * checking that each one has the clear-data title and idling after every click so the next
     * dialog or the clearing can run.
     */
    private void clear(Settings s, int... buttons) {
        s.findViewById(R.id.clearData).performClick();
        for (int b : buttons) {
            AlertDialog d = (AlertDialog) dialog();
            assertEquals(app.getString(R.string.setting_clear_data_title), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
            d.getButton(b).performClick();
            idle();
        }
    }

    private boolean pref(String key, boolean fallback) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("settings", 0).getBoolean(key, fallback);
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * Only the ids are returned, so a single list takes all seven string columns and their mixed
     * contents are ignored.
     */
    private static ArrayList<Integer> rows() {
        ArrayList<Integer> id = new ArrayList<>();
        ArrayList<String> s = new ArrayList<>();
        new Databases().readTransactions("SELECT * FROM bookkeeping", id, s, s, s, s, s, s, s);
        return id;
    }
}
