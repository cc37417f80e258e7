/*
 * Robolectric tests of the Analysis and AnalysisYear screens and of the Databases sums behind
 * them, over rows written straight into the database. Screen checks read the shown totals, the
 * category rows under the container, the pie labels with values cut to whole numbers, and the
 * monthly bar heights.
 */
package com.fenritor.chatterboxxxx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalysisJobsTest extends AppTest {
    private final OtherMethods om = new OtherMethods();

    private Analysis analysis(NeoIndex2 home) {
        home.findViewById(R.id.analysisAll).performClick();
        return follow(Analysis.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rows(Activity a) {
        return texts(a.findViewById(R.id.container));
    }

    /**
     * Values are cast to int, so a 66.9 share reads as 66.
     */
    private static String pie(Activity a) {
        StringBuilder s = new StringBuilder();
        for (PieEntry e : ((PieChart) a.findViewById(R.id.pieChart)).getData().getDataSet().getValues()) {
            s.append(e.getLabel()).append('=').append((int) e.getValue()).append(' ');
        }
        return s.toString().trim();
    }

    private static List<Float> bars(Activity a) {
        List<Float> out = new ArrayList<>();
        for (BarEntry e : ((BarChart) a.findViewById(R.id.analysis)).getData().getDataSetByIndex(0).getValues()) {
            out.add(e.getY());
        }
        return out;
    }

    /**
     * Child 24 of the month strip is taken as the current month: 23 is last month and 25 the next,
     * as the checks after each tap show.
     */
    private static void tapMonth(Activity a, int offset) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.monthView)).getChildAt(0)).getChildAt(24 + offset).performClick();
    }

    @Test
    public void monthAnalysis() {
        NeoIndex2 h = home();
        String today = om.getYesterday(0);
        tran("30.5", "Food", today, "10:00", "-", "a");
        tran("10", "Food", today, "11:00", "-", "b");
        tran("20", "Bus", today, "12:00", "-", "c");
        tran("100", "Salary", today, "09:00", "+", "d");
        // Dated the last day of the previous month, so it stays out of this month's totals:
        // expense 30.5 + 10 + 20 = 60.5.
        tran("7", "Bus", LocalDate.now().withDayOfMonth(1).minusDays(1).toString(), "09:00", "-", "e");
        Analysis a = analysis(h);
        assertEquals("$60.5", text(a, R.id.expense));
        assertEquals("$100", text(a, R.id.income));
        // Shares of 60.5: Food 40.5 is 66.9% and Bus 20 is 33.1%.
        assertEquals("Food (2)\n66.9%\nBus (1)\n33.1%\n", rows(a));
        assertEquals("Food=66 Bus=33", pie(a));

        a.findViewById(R.id.incomeLayout).performClick();
        assertEquals("Salary (1)\n100.0%\n", rows(a));
        ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0).performClick();
        // Tapping a category row started TransactionList with that row's title and the notes of
        // its transactions.
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(TransactionList.class.getName(), list.getComponent().getClassName());
        assertEquals("Salary (1)", list.getStringExtra("title"));
        assertEquals(Arrays.asList("d"), list.getStringArrayListExtra("notes"));

        tapMonth(a, -1);
        assertEquals("$7", text(a, R.id.expense));
        assertEquals("Bus (1)\n100.0%\n", rows(a));
        // The next month has no rows, so the expense shows $0.0 and the list and pie are empty.
        tapMonth(a, 1);
        assertEquals("$0.0", text(a, R.id.expense));
        assertEquals("", rows(a));
        assertEquals("", pie(a));
    }

    @Test
    public void yearAnalysis() {
        NeoIndex2 h = home();
        int y = LocalDate.now().getYear();
        tran("10", "Food", y + "-02-10", "10:00", "-", "a");
        tran("20", "Food", y + "-02-11", "10:00", "-", "b");
        tran("30", "Rent", y + "-07-05", "10:00", "-", "c");
        tran("500", "Salary", y + "-07-06", "10:00", "+", "d");
        // Last year's row is left out: this year's expense is 10 + 20 + 30 = 60, split Food 30 and
        // Rent 30.
        tran("99", "Food", (y - 1) + "-07-05", "10:00", "-", "e");
        Analysis month = analysis(h);
        shadowOf(month).clickMenuItem(R.id.year);
        AnalysisYear a = follow(AnalysisYear.class);
        assertEquals("$60", text(a, R.id.expense));
        assertEquals("$500", text(a, R.id.income));
        assertEquals("Food (2)\n50.0%\nRent (1)\n50.0%\n", rows(a));
        assertEquals("Food=50 Rent=50", pie(a));
        // One bar per month from January: February holds 10 + 20 and July holds 30.
        assertEquals(Arrays.asList(0f, 30f, 0f, 0f, 0f, 0f, 30f, 0f, 0f, 0f, 0f, 0f), bars(a));

        a.findViewById(R.id.incomeLayout).performClick();
        assertEquals("Salary (1)\n100.0%\n", rows(a));
        assertEquals("Salary=100", pie(a));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 500f, 0f, 0f, 0f, 0f, 0f), bars(a));
    }

    @Test
    public void sevenDaySumsSkipEmptyDays() {
        home();
        // Seven daily expense sums, oldest first with today last: hours 144, 72 and 24 back land
        // at indexes 0, 3 and 5, the two rows on one day add up to 5, and the row 168 hours back
        // falls outside.
        tran("1.5", "Food", om.getYesterday(144), "10:00", "-", "");
        tran("2", "Food", om.getYesterday(72), "10:00", "-", "");
        tran("3", "Bus", om.getYesterday(72), "11:00", "-", "");
        tran("4", "Food", om.getYesterday(24), "10:00", "-", "");
        tran("8", "Food", om.getYesterday(168), "10:00", "-", "");
        tran("9", "Salary", om.getYesterday(0), "10:00", "+", "");
        Databases db = new Databases();
        assertEquals(Arrays.asList(1.5f, 0f, 0f, 5f, 0f, 4f, 0f), db.preTransactions("-"));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 9f), db.preTransactions("+"));
        // A type matching no row gives seven zeros.
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f), db.preTransactions("x"));
    }

    @Test
    public void monthSumsAndCategoryTotals() {
        home();
        tran("1", "Food", "2025-01-31", "10:00", "-", "");
        tran("2", "Food", "2025-03-01", "10:00", "-", "");
        tran("4.5", "Bus", "2025-03-20", "10:00", "-", "");
        tran("8", "Food", "2025-11-02", "10:00", "-", "");
        tran("16", "Food", "2024-03-02", "10:00", "-", "");
        tran("32", "Pay", "2025-12-31", "10:00", "+", "");
        Databases db = new Databases();
        // Month sums for one year: March adds 2 + 4.5 = 6.5, and the 2024 row is left out.
        assertEquals(Arrays.asList(1f, 0f, 6.5f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 8f, 0f), db.monthTransactions("-", "2025"));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 32f), db.monthTransactions("+", "2025"));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f), db.monthTransactions("-", "2023"));
        // calculateMoney returns sum and count; a null month covers the whole year, so Food gives
        // 1 + 2 + 8 = 11 over 3 rows, and all takes every category.
        assertEquals("[11.0, 3.0]", Arrays.toString(db.calculateMoney("Food", "-", "2025", null)));
        assertEquals("[6.5, 2.0]", Arrays.toString(db.calculateMoney("all", "-", "2025", "03")));
        assertEquals("[4.5, 1.0]", Arrays.toString(db.calculateMoney("Bus", "-", "2025", "03")));
        assertEquals("[0.0, 0.0]", Arrays.toString(db.calculateMoney("all", "+", "2025", "02")));
    }
}
