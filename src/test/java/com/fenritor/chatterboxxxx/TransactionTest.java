/*
 * Robolectric tests of the transaction details screen, the all-transactions list and its filter
 * dialog, run over five rows seeded into the bookkeeping table today, yesterday and on the 15th of
 * last month. homeWithRows writes the rows and opens home, rows() renders table contents as
 * pipe-separated lines for exact comparison, and filter() drives the filter dialog and renders the
 * list it opens. Screens are checked by comparing their full text from texts() with expected
 * strings, so changes to labels or view order break these tests.
 */
package com.fenritor.chatterboxxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TransactionTest extends AppTest {
    /**
     * Today's date string, in the same form the tests write into rows and read back through
     * rows().
     */
    private final String today = new OtherMethods().getYesterday(0);

    /** Today an expense and an income (others "batch7"), yesterday a fare, two rows last month. */
    private NeoIndex2 homeWithRows() {
        home();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Fixing the day at the 15th keeps the old rows inside last month whatever today is: from
        // March 31, add gives a day in February, and the pattern turns it into the 15th.
        String old = new SimpleDateFormat("yyyy-MM-15").format(lastMonth.getTime());
        tran("12.50", "食物", today, "09:00", "-", "lunch");
        // Written through Databases directly so this row's others column holds batch7, which the
        // save test expects to survive an edit.
        new Databases().writeTransactions("100.5", "工资", today, "10:00", "+", "pay", "batch7");
        tran("3.5", "交通", new OtherMethods().getYesterday(24), "08:00", "-", "bus");
        tran("7.5", "食物", old, "12:00", "-", "old food");
        tran("50.5", "奖金", old, "12:00", "+", "bonus");
        // Home is started again after the writes, and that instance is returned.
        return home();
    }

    /**
     * Renders each matching row as price|category|date|time|type|notes|others; the price goes
     * through Double, so 12.50 prints as 12.5 and 100.5 stays 100.5.
     */
    private static String rows(String where) {
        ArrayList<Integer> id = new ArrayList<>();
        ArrayList<String> p = new ArrayList<>(), c = new ArrayList<>(), d = new ArrayList<>(), t = new ArrayList<>(),
                ty = new ArrayList<>(), n = new ArrayList<>(), o = new ArrayList<>();
        new Databases().readTransactions("SELECT * FROM bookkeeping " + where, id, p, c, d, t, ty, n, o);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < id.size(); i++) {
            out.append(String.join("|", String.valueOf(Double.valueOf(p.get(i))), c.get(i), d.get(i), t.get(i), ty.get(i), n.get(i), o.get(i))).append('\n');
        }
        return out.toString();
    }

    private Details openNewestCard(NeoIndex2 home) {
        ((ViewGroup) home.findViewById(R.id.latestTranContainer)).getChildAt(0).performClick();
        return follow(Details.class);
    }

    private void assertHomeStartedOnTop() {
        // Peeks rather than takes the intent, so a later follow(NeoIndex2.class) can still consume
        // it; CLEAR_TOP is checked by mask, so other flags may be set too.
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(NeoIndex2.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void detailsFromHomeSavesEditsKeepingOthersThenDeletes() {
        Details details = openNewestCard(homeWithRows());
        String date = new OtherMethods().displayDate(today, 1);
        // The screen text runs sign, amount, field labels and values, note, then the buttons; the
        // date shows in displayDate form, not as stored.
        assertEquals("+\n100.5\nCategory\n工资\nDate\n" + date + "\nTime\n10:00\npay\nSave\nDelete\n",
                texts(details.findViewById(android.R.id.content)));

        ((EditText) details.findViewById(R.id.money)).setText("");
        // Emptying the amount, switching the type and changing the note must save price 0.0, type
        // - and notes refund, while category, date, time and batch7 stay as they were.
        details.findViewById(R.id.changeType).performClick();
        ((EditText) details.findViewById(R.id.note)).setText("refund");
        details.findViewById(R.id.save).performClick();
        assertEquals("0.0|工资|" + today + "|10:00|-|refund|batch7\n", rows("WHERE category='工资'"));
        assertHomeStartedOnTop();

        details = openNewestCard(follow(NeoIndex2.class));
        // After the confirmation four of the five seeded rows remain, the details screen finishes
        // and home is started on top again.
        details.findViewById(R.id.delete).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", rows("WHERE notes='refund'"));
        assertEquals(4, rows("").split("\n").length);
        assertTrue(details.isFinishing());
        assertHomeStartedOnTop();
    }

    /** Runs the list's filter dialog and returns the result list's title, totals and rows (without dates). */
    private String filter(TransactionList from, int incomeTaps, String category, boolean byMonth, boolean earlier) {
        shadowOf(from).clickMenuItem(R.id.filter);
        AlertDialog dialog = (AlertDialog) dialog();
        // Each tap toggles the type, which starts on expenses as the expected results show: 0 or 2
        // taps list expenses, 1 tap lists income.
        for (int i = 0; i < incomeTaps; i++) {
            dialog.findViewById(R.id.income).performClick();
        }
        if (category != null) {
            dialog.findViewById(R.id.category).performClick();
            ListView list = dialog().findViewById(R.id.categoryList);
            // Clicks the row whose item equals the category in the list dialog opened on top of
            // the filter dialog.
            for (int i = 0; i < list.getCount(); i++) {
                if (category.equals(list.getItemAtPosition(i))) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
            idle();
        }
        if (byMonth) {
            // Tapping byDay switches the picker to months, whose cells then sit in monthView
            // instead of calendarView.
            dialog.findViewById(R.id.byDay).performClick();
        }
        if (earlier) { // taps the cell before the selected one: yesterday or last month
            ViewGroup strip = (ViewGroup) ((ViewGroup) dialog.findViewById(byMonth ? R.id.monthView : R.id.calendarView)).getChildAt(0);
            // Starts at the second cell, so nothing is tapped when the first cell is the selected
            // one.
            for (int i = 1; i < strip.getChildCount(); i++) {
                if (strip.getChildAt(i).isSelected()) {
                    strip.getChildAt(i - 1).performClick();
                    break;
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Applying the filter finishes the list it was opened from and opens a new
        // TransactionList.
        assertTrue(from.isFinishing());
        TransactionList result = follow(TransactionList.class);
        return result.getSupportActionBar().getTitle() + "\n"
                + texts(result.findViewById(R.id.scrollContainer)).replaceAll("\\d+月\\d+日\n", "");
    }

    @Test
    public void allTransactionsListShowsTotalsOpensDetailsAndFilters() {
        homeWithRows().findViewById(R.id.allTran).performClick();
        TransactionList list = follow(TransactionList.class);
        assertEquals("All transactions", list.getSupportActionBar().getTitle());
        // Income 100.5 + 50.5 = 151.0; expenses 12.5 + 3.5 + 7.5 = 23.5.
        assertEquals("+$151.0\n-$23.5\n", texts(list.findViewById(R.id.total)));
        ViewGroup rows = list.findViewById(R.id.listContainer);
        assertEquals(5, rows.getChildCount());
        // Row 1 is today's lunch, the second newest after the 10:00 income.
        rows.getChildAt(1).performClick();
        assertEquals("lunch", ((EditText) follow(Details.class).findViewById(R.id.note)).getText().toString());

        // One income tap on today's date leaves only the 100.5 pay row.
        assertEquals("Filter results\n+$100.5\n-$0\n工资\n+$100.5\npay\n", filter(list, 1, null, false, false));
    }

    @Test
    public void filterCombinesTypeDayOrMonthAndCategory() {
        homeWithRows();
        // No tap with the earlier day picks yesterday's 3.5 bus fare.
        assertEquals("Filter results\n+$0\n-$3.5\n交通\n-$3.5\nbus\n", filter(start(TransactionList.class), 0, null, false, true));
        // Two taps and 食物 in this month keep only lunch; last month's 7.5 food falls outside the
        // month.
        assertEquals("Filter results\n+$0\n-$12.5\n食物\n-$12.5\nlunch\n", filter(start(TransactionList.class), 2, "食物", true, false));
        // One tap in last month gives the 50.5 bonus and drops the 7.5 food expense.
        assertEquals("Filter results\n+$50.5\n-$0\n奖金\n+$50.5\nbonus\n", filter(start(TransactionList.class), 1, null, true, true));
    }
}
