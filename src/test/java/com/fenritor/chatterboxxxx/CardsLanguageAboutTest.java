/*
 * Robolectric tests that go from the home drawer into the settings, language, bank card, about,
 * open-source and help screens, and also test the date helpers. A language pick is checked three
 * ways: the resource locale, the saved "lang" setting, and a CLEAR_TOP restart of home. Each
 * bank-card save or delete restarts BankCards, so the helpers return the new instance from follow
 * and later steps must use it. The update check talks to a local MockWebServer whose URL is stored
 * in the "updateUrl" setting before About opens.
 */
package com.fenritor.chatterboxxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.LocalDate;
import java.util.Locale;

public class CardsLanguageAboutTest extends AppTest {

    /**
     * Opens the drawer through the home menu item, then clicks a row in the dialog that appears.
     */
    private void drawer(NeoIndex2 home, int row) {
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dialog().findViewById(row).performClick();
    }

    private static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static String cards(Activity b) {
        return texts(b.findViewById(R.id.cardContainer));
    }

    /**
     * The digits are appended one by one, so the field sees each change as it would during typing.
     * Saving restarts BankCards, and the returned instance replaces the old one.
     */
    private BankCards addCard(BankCards b, String number, String name) {
        b.findViewById(R.id.addCard).performClick();
        Dialog d = dialog();
        EditText num = d.findViewById(R.id.cardNum);
        for (char c : number.toCharArray()) {
            num.append(String.valueOf(c));
        }
        ((EditText) d.findViewById(R.id.cardName)).setText(name);
        d.findViewById(R.id.save).performClick();
        return follow(BankCards.class);
    }

    /**
     * A long press deletes the card. The restarted screen is returned.
     */
    private BankCards deleteCard(BankCards b, int index) {
        ((ViewGroup) b.findViewById(R.id.cardContainer)).getChildAt(index).performLongClick();
        return follow(BankCards.class);
    }

    /**
     * After a pick, checks the configuration locale and the saved lang value. The next started
     * activity must have CLEAR_TOP among its flags.
     */
    private NeoIndex2 pick(Language l, int row, String saved, Locale locale) {
        l.findViewById(row).performClick();
        assertEquals(locale, l.getResources().getConfiguration().getLocales().get(0));
        assertEquals(saved, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", null));
        assertTrue((shadowOf(app).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return follow(NeoIndex2.class);
    }

    @Test
    public void languageSwitchesTextsAndDates() {
        NeoIndex2 h = home();
        tran("12", "Food", "2024-03-05", "10:00", "-", "lunch");
        drawer(h, R.id.setting);
        follow(Settings.class).findViewById(R.id.switch_language).performClick();
        Language l = follow(Language.class);
        // The same dated row shows in the Chinese month-day format and in the English
        // abbreviated-month format.
        String zh = screen(pick(l, R.id.lang_zh, "zh", Locale.SIMPLIFIED_CHINESE));
        assertTrue(zh, zh.contains("本月支出") && zh.contains("3月5日 10:00"));
        String en = screen(pick(l, R.id.lang_en, "en", Locale.ENGLISH));
        assertTrue(en, en.contains("This month's expense") && en.contains("Mar 05 10:00"));
        // The system choice stores a blank lang and uses Locale.getDefault(), which gives the
        // English text in this run.
        String sys = screen(pick(l, R.id.lang_sys, "", Locale.getDefault()));
        assertTrue(sys, sys.contains("This month's expense"));
    }

    @Test
    public void chartSwitchWorksInTheChosenLanguage() {
        // The language is set before home is created, so the chart title and switch label must
        // come out in Chinese from the start.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", "zh").commit();
        NeoIndex2 h = home();
        h.findViewById(R.id.analysis_switch).performClick();
        assertEquals("近7日收入", ((TextView) h.findViewById(R.id.analysisTitle)).getText().toString());
        assertEquals("支出", ((TextView) h.findViewById(R.id.analysis_switch)).getText().toString());
    }

    @Test
    public void bankCardsAddCopyAndDelete() {
        drawer(home(), R.id.bankCard);
        BankCards b = addCard(follow(BankCards.class), "62220212345678901", "ICBC");
        b = addCard(b, "", "");
        // A card saved without number or name shows a default name and Empty. Numbers are shown in
        // groups of four.
        assertEquals("ICBC\n6222 0212 3456 7890 1\nDelete\n银行卡\nEmpty\nDelete\n", cards(b));
        ((ViewGroup) b.findViewById(R.id.cardContainer)).getChildAt(0).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("62220212345678901", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        b = deleteCard(b, 1);
        assertEquals("ICBC\n6222 0212 3456 7890 1\nDelete\n", cards(b));
    }

    @Test
    public void deletingMiddleCardKeepsNumbersAndNamesAligned() {
        drawer(home(), R.id.bankCard);
        BankCards b = addCard(follow(BankCards.class), "1111", "A");
        b = addCard(b, "2222", "B");
        b = deleteCard(addCard(b, "3333", "C"), 1);
        assertEquals("A\n1111\nDelete\nC\n3333\nDelete\n", cards(b));
        b = addCard(b, "4444", "D");
        assertEquals("A\n1111\nDelete\nC\n3333\nDelete\nD\n4444\nDelete\n", cards(b));
    }

    @Test
    public void aboutChecksForUpdates() throws Exception {
        MockWebServer server = new MockWebServer();
        // Replies are served in queue order, one per click. The versionCode 20 reply, the cut-off
        // JSON and the versionCode 21 reply each lead to a different result, so each click waits
        // for its result before the next.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"versionCode\":20,\"versionName\":\"2.0\",\"updateLog\":\"x\"}}"));
        server.enqueue(new MockResponse().setBody("{\"data\":{\"versionCode\":"));
        server.enqueue(new MockResponse().setBody("{\"data\":{\"versionCode\":21,\"versionName\":\"2.1\",\"updateLog\":\"Faster charts\"}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("updateUrl", server.url("/Update.json").toString()).commit();
        drawer(home(), R.id.about);
        About a = follow(About.class);
        View check = a.findViewById(R.id.checkUpdate);
        check.performClick();
        await(() -> screen(a).contains("\u60a8\u5f53\u524d\u7248\u672c\u4e3a\u6700\u65b0\u7248\u672c"));
        check.performClick();
        await(() -> screen(a).contains("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25"));
        check.performClick();
        // Only the versionCode 21 reply opens a dialog, showing the version name and the update
        // log.
        await(() -> texts(dialog().getWindow().getDecorView()).contains("新版本 2.1\nFaster charts"));
        // takeRequest returns the first recorded request. Its path shows the configured URL is
        // used as given.
        assertEquals("/Update.json", server.takeRequest().getPath());
        server.shutdown();

        // The update-log row opens a VIEW intent for an https page.
        a.findViewById(R.id.updateLog).performClick();
        Intent log = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, log.getAction());
        assertTrue(log.getDataString().startsWith("https://"));
    }

    @Test
    public void openSourceAndHelpPages() {
        NeoIndex2 h = home();
        drawer(h, R.id.openSource);
        assertTrue(screen(follow(OpenSource.class)).contains("MPAndroidChart (Apache License 2.0)"));
        dialog().findViewById(R.id.help).performClick();
        String help = screen(follow(Help.class));
        assertTrue(help, help.contains("How to use") && help.contains("WebDAV sync"));
    }

    @Test
    public void dateHelpers() {
        OtherMethods om = new OtherMethods();
        assertEquals(LocalDate.now().toString(), om.getYesterday(0));
        assertEquals(LocalDate.now().minusDays(1).toString(), om.getYesterday(24));
        assertEquals(LocalDate.now().minusDays(6).toString(), om.getYesterday(144));
        assertEquals("Mar 05", om.displayDate("2024-03-05", 0));
        assertEquals("3月5日", om.displayDate("2024-03-05", 1));
        assertEquals("Dec 31", om.displayDate("2025-12-31", 0));
        assertEquals("12月31日", om.displayDate("2025-12-31", 1));
    }
}
