/*
 * Tests the home screen's totals card, its seven-day bar chart and its list of newest
 * transactions, as well as the toolbar search, OtherMethods.analyseFindQuery and the drawer rows.
 * Dates come from getYesterday, so expectations follow the current day. Branches cover cases where
 * the start of the month changes which rows count.
 */
package com.fenritor.chatterboxxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeTest extends AppTest {
    private final OtherMethods om = new OtherMethods();

    @Test
    public void firstRunThenMonthAndDayTotalsChartAndNewestFive() {
        home();
        // The first home() leaves bookkeeping.db with 11 chatrecord rows and no bookkeeping rows,
        // and saves a category set of 12 names.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null)) {
            assertEquals(11, DatabaseUtils.queryNumEntries(db, "chatrecord"));
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "bookkeeping"));
        }
        Set<String> categories = app.getSharedPreferences("category", 0).getStringSet("list", null);
        assertTrue(categories.size() == 12 && categories.contains("Foods"));

        // month is the yyyy-mm- prefix, 8 characters. lastYear is the June of the previous year
        // without its day's last digit, so appending 5 and 4 gives two June days a year back.
        String today = om.getYesterday(0), yesterday = om.getYesterday(24), month = today.substring(0, 8);
        String lastYear = (Integer.parseInt(today.substring(0, 4)) - 1) + "-06-1";
        // another day of this month, outside the chart's seven days
        tran("4.5", "Rents", month + (today.compareTo(month + "08") >= 0 ? "01" : "28"), "07:00", "-", "rent");
        tran("12.50", "Foods", today, "09:00", "-", "lunch");
        tran("100.5", "Salary", today, "10:00", "+", "pay");
        tran("3.5", "Travel", yesterday, "08:00", "-", "bus");
        tran("5.5", "Books", lastYear + "5", "12:00", "-", "novel");
        tran("6.5", "Books", lastYear + "4", "12:00", "-", "oldest");
        NeoIndex2 home = home();

        // Expenses are rent 4.5 plus lunch 12.5, giving 17.0. Adding the 3.5 bus ride gives 20.5
        // when yesterday is in the same month. Last year's book rows don't count.
        String monthCard = "This month's expense\n$" + (yesterday.startsWith(month) ? "20.5" : "17.0") + "\nThis month's income\n$100.5\n";
        assertEquals(monthCard, texts(home.findViewById(R.id.inOutCard)));
        home.findViewById(R.id.swap).performClick();
        // Today only: lunch 12.5 and pay 100.5.
        assertEquals("Today's expense\n$12.5\nToday's income\n$100.5\n", texts(home.findViewById(R.id.inOutCard)));
        home.findViewById(R.id.swap).performClick();
        assertEquals(monthCard, texts(home.findViewById(R.id.inOutCard)));

        BarChart chart = home.findViewById(R.id.analysis);
        // Seven bars, oldest first: yesterday's 3.5 and today's 12.5. The rent day falls outside
        // the window.
        assertEquals("[0.0, 0.0, 0.0, 0.0, 0.0, 3.5, 12.5]", bars(chart));
        home.findViewById(R.id.analysis_switch).performClick();
        assertEquals("[0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 100.5]", bars(chart));
        assertEquals("Income in the last 7 days\nExpense\n", texts((ViewGroup) home.findViewById(R.id.analysisTitle).getParent()));

        ViewGroup latest = home.findViewById(R.id.latestTranContainer);
        String shown = texts(latest);
        // Only five of the six rows show. The row with the earliest date, note oldest, is the one
        // left out.
        assertEquals(5, latest.getChildCount());
        assertTrue(shown, shown.contains("+100.5\npay") && shown.contains("novel") && !shown.contains("oldest"));

        home.findViewById(R.id.analysisAll).performClick();
        assertEquals(Analysis.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.newTran).performClick();
        assertEquals(AddTransaction.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the Y value of each entry in the chart's first data set, in order.
     */
    private static String bars(BarChart chart) {
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : chart.getData().getDataSetByIndex(0).getValues()) {
            values.add(entry.getY());
        }
        return values.toString();
    }

    @Test
    public void toolbarSearchListsRowsWhoseNotesContainTheText() {
        home();
        tran("12.50", "Foods", "2025-03-05", "09:00", "-", "Lunch with Ann");
        tran("8.5", "Foods", "2025-03-06", "12:00", "-", "team lunch");
        tran("100", "Salary", "2025-03-07", "10:00", "+", "pay");
        shadowOf(home()).clickMenuItem(R.id.search);
        EditText query = dialog().findViewById(R.id.searchEdit);

        TransactionList found = search(query, "lunch");
        assertEquals("Search results", found.getSupportActionBar().getTitle());
        // Results come newest first under a totals header. The capitalised note still matches
        // lunch, and the income row pay is not listed.
        assertEquals("+$0\n-$21.0\nFoods\n-$8.5\nteam lunch\n3月6日\nFoods\n-$12.5\nLunch with Ann\n3月5日\n",
                texts(found.findViewById(R.id.scrollContainer)));
        assertEquals(0, ((ViewGroup) search(query, "coffee").findViewById(R.id.listContainer)).getChildCount());
    }

    /**
     * The IME search action submits the query and opens TransactionList.
     */
    private TransactionList search(EditText query, String text) {
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return follow(TransactionList.class);
    }

    @Test
    public void findQueryFiltersByCategoryNotesAndDateTokens() {
        home();
        tran("5", "Foods", "2025-03-05", "09:00", "-", "lunch");
        tran("6", "Foods", "2025-04-10", "19:00", "-", "O'Brien's dinner");
        tran("7", "Travel", "2025-03-20", "08:00", "-", "bus lunch");
        // Tokens are c: for category, n: for note and d: for date, and combined tokens must all
        // match. c:Food matches Foods, d:-20 matches the third row, and the apostrophe in
        // n:O'Brien is handled. A bare n or an x: prefix gives 0. n:lunch dinner still counts 2,
        // so the extra word doesn't change the result.
        String[] queries = {"c:Food", "n:lunch", "d:03", "c:Food n:lunch", "c:Food d:04", "n:lunch d:-20",
                "d:03 c:Foo n:lun", "n:O'Brien", "n", "x:lunch", "n:lunch dinner"};
        StringBuilder counts = new StringBuilder();
        for (String query : queries) {
            counts.append(query).append('=').append(om.analyseFindQuery(query, false, app)).append(' ');
        }
        assertEquals("c:Food=2 n:lunch=2 d:03=2 c:Food n:lunch=1 c:Food d:04=1 n:lunch d:-20=1 "
                + "d:03 c:Foo n:lun=1 n:O'Brien=1 n=0 x:lunch=0 n:lunch dinner=2 ", counts.toString());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndSupportSendsAlipayIntent() {
        shadowOf(home()).clickMenuItem(android.R.id.home);
        AlertDialog drawer = (AlertDialog) dialog();
        StringBuilder opened = new StringBuilder();
        // Each drawer row starts its screen. The class names are collected in click order.
        for (int row : new int[]{R.id.sync, R.id.setting, R.id.about, R.id.openSource, R.id.bankCard, R.id.help}) {
            drawer.findViewById(row).performClick();
            opened.append(shadowOf(app).getNextStartedActivity().getComponent().getShortClassName()).append(' ');
        }
        assertEquals(".CloudSync .Settings .About .OpenSource .BankCards .Help ", opened.toString());

        drawer.findViewById(R.id.support).performClick();
        AlertDialog support = (AlertDialog) dialog();
        // The support dialog's negative button opens the payment app through its package and qr
        // scheme.
        assertEquals("Alipay", support.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        support.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone alipayqr", pay.getPackage() + " " + pay.getScheme());
    }
}
