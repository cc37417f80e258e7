/*
 * Robolectric tests that drive AddTransaction, the budget dialog of Settings and the home-screen
 * widget by clicks on views and dialog buttons. They then check the stored rows, the shown texts
 * and the widget's monthly totals. The helpers open the form from home, save it with a type and
 * amount, open the category dialog, swipe a list row, read rows back and join view texts.
 */
package com.fenritor.chatterboxxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AddTransactionTest extends AppTest {
    @Test
    public void addTransaction() {
        AddTransaction empty = newTran();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget exists before any save, so the final check shows that saving refreshed it:
        // 0.00 from the empty save plus 8.5 gives -$8.5.
        int w = widgets.createWidget(AppWidget.class, R.layout.widget_app);
        // The empty save comes first, so it is the first row by id, later expected as price 0.0 in
        // category 生活日用.
        save(empty, "-", "");
        Intent in = new Intent(app, AddTransaction.class).putExtra("type", "+").putExtra("money", "8.5")
                .putExtra("notes", "gift").putExtra("category", "红包");
        AddTransaction a = Robolectric.buildActivity(AddTransaction.class, in).setup().get();
        assertEquals("+ 8.5 红包 gift", t(a.getWindow(), R.id.changeType, R.id.money, R.id.categoryText, R.id.note));
        a.findViewById(R.id.changeType).performClick();
        assertEquals("-", t(a.getWindow(), R.id.changeType));

        ListView list = categories(a);
        TextView typed = dialog().findViewById(R.id.newCategory);
        typed.setText("Pets");
        // Typing a name and pressing done sets it as the category and adds it to the list the
        // dialog shows next time.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Pets", t(a.getWindow(), R.id.categoryText));
        list = categories(a);
        assertTrue(items(list).contains("Pets"));
        String gone = (String) list.getItemAtPosition(0);
        // A leftward swipe over the first row shows a second child in it; clicking that removes
        // the category, and the form falls back to 生活日用.
        swipeLeft(list, 0);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("生活日用", t(a.getWindow(), R.id.categoryText));
        list = categories(a);
        assertFalse(items(list).contains(gone));
        String picked = (String) list.getItemAtPosition(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A second of main-looper time runs before the category text is checked, so work the item
        // click posted with a delay has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(picked, t(a.getWindow(), R.id.categoryText));

        String today = new OtherMethods().getYesterday(0);
        // day is kept in 1..28 so it exists in any month: a date ending in 31 gives 31 % 28 + 1 =
        // 4, and one ending in 28 gives 1.
        int day = Integer.parseInt(today.substring(8)) % 28 + 1, month = Integer.parseInt(today.substring(5, 7));
        a.findViewById(R.id.dateContainer).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, hence month - 1.
        date.getDatePicker().updateDate(Integer.parseInt(today.substring(0, 4)), month - 1, day);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        String ymd = today.substring(0, 8) + String.format("%02d", day);
        // The stored date pads the day to two digits, ending in -04 for day 4, while the shown
        // date is not padded and reads 5月4日 for month 5.
        assertEquals(ymd + " " + month + "月" + day + "日", t(a.getWindow(), R.id.datedateText, R.id.dateText));
        a.findViewById(R.id.timeContainer).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        // 7 and 5 must come back zero-padded as 07:05.
        time.updateTime(7, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:05", t(a.getWindow(), R.id.timeText));

        a.findViewById(R.id.save).performClick();
        assertEquals("\u5df2\u4fdd\u5b58", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(NeoIndex2.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Prices pass through Float in rows(), so the stored 0.00 reads as 0.0; the empty row's
        // date and time are not checked.
        assertTrue(rows().get(0).startsWith("0.0|生活日用|"));
        assertEquals("8.5|" + picked + "|" + ymd + "|07:05|-|gift", rows().get(1));
        assertEquals("-$8.5", t(widgets.getViewFor(w), R.id.monthOut));
    }

    @Test
    public void budget() {
        home();
        Settings settings = start(Settings.class);
        settings.findViewById(R.id.budget).performClick();
        dialog().<EditText>findViewById(R.id.budgetText).setText("500");
        dialog().<EditText>findViewById(R.id.alreadyText).setText("20");
        dialog().findViewById(R.id.save).performClick();
        // A saved expense adds to the spent value, 20 + 12.5 = 32.5; the income saved next leaves
        // it unchanged.
        save(newTran(), "-", "12.5");
        settings.findViewById(R.id.budget).performClick();
        assertEquals("500 32.5", t(dialog().getWindow(), R.id.budgetText, R.id.alreadyText));
        save(newTran(), "+", "40");
        settings.findViewById(R.id.budget).performClick();
        assertEquals("32.5", t(dialog().getWindow(), R.id.alreadyText));
    }

    @Test
    public void monthWidget() {
        OtherMethods om = new OtherMethods();
        home();
        // Three rows today give expense 30 + 12.5 = 42.5 and income 100; the expected totals leave
        // out the row dated getYesterday(24 * 40).
        tran("30", "交通", om.getYesterday(0), "08:00", "-", "bus");
        tran("12.5", "食物", om.getYesterday(0), "09:00", "-", "lunch");
        tran("100", "工资", om.getYesterday(0), "10:00", "+", "pay");
        tran("7", "食物", om.getYesterday(24 * 40), "10:00", "-", "old");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int w = widgets.createWidget(AppWidget.class, R.layout.widget_app);
        View view = widgets.getViewFor(w);
        assertEquals("-$42.5 +$100.0", t(view, R.id.monthOut, R.id.monthIn));
        // Tapping the widget opens NeoIndex2 and its add button opens AddTransaction; follow fails
        // if a different activity was started.
        view.findViewById(R.id.widgetContainer).performClick();
        NeoIndex2 h = follow(NeoIndex2.class);
        view.findViewById(R.id.addTrans).performClick();
        follow(AddTransaction.class);
        // The first row of the latest list opens in Details and is deleted through the dialog's
        // positive button; only the income total drops to 0.0, so that row was the 100 income.
        h.<ViewGroup>findViewById(R.id.latestTranContainer).getChildAt(0).performClick();
        follow(Details.class).findViewById(R.id.delete).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("-$42.5 +$0.0", t(widgets.getViewFor(w), R.id.monthOut, R.id.monthIn));
    }

    private AddTransaction newTran() {
        home().findViewById(R.id.newTran).performClick();
        return follow(AddTransaction.class);
    }

    /**
     * The type button toggles between + and -, so one click is needed only when it shows the other
     * sign.
     */
    private void save(AddTransaction a, String type, String money) {
        if (!t(a.getWindow(), R.id.changeType).equals(type)) {
            a.findViewById(R.id.changeType).performClick();
        }
        a.<EditText>findViewById(R.id.money).setText(money);
        a.findViewById(R.id.save).performClick();
    }

    private ListView categories(Activity a) {
        a.findViewById(R.id.category).performClick();
        idle();
        return dialog().findViewById(R.id.categoryList);
    }

    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add((String) list.getItemAtPosition(i));
        }
        return out;
    }

    /**
     * A leftward swipe through the row's vertical middle: down at x 300, move to 200, up at 100,
     * all with one timestamp.
     */
    private static void swipeLeft(ListView list, int row) {
        View child = list.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
        }
    }

    /**
     * readTransactions fills the lists in parallel, so index i of each list is one row; the first
     * list is passed but never read, and others is left out of the joined text.
     */
    private static List<String> rows() {
        ArrayList<String> p = new ArrayList<>(), c = new ArrayList<>(), d = new ArrayList<>(), t = new ArrayList<>(),
                ty = new ArrayList<>(), n = new ArrayList<>(), o = new ArrayList<>();
        new Databases().readTransactions("SELECT * FROM bookkeeping ORDER BY id", new ArrayList<>(), p, c, d, t, ty, n, o);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < p.size(); i++) {
            out.add(Float.parseFloat(p.get(i)) + "|" + c.get(i) + "|" + d.get(i) + "|" + t.get(i) + "|" + ty.get(i) + "|" + n.get(i));
        }
        return out;
    }

    private static String t(Window window, int... ids) {
        return t(window.getDecorView(), ids);
    }

    /**
     * Joins the texts of the views with the given ids, in that order, separated by single spaces.
     */
    private static String t(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(root.<TextView>findViewById(id).getText());
        }
        return out.toString();
    }
}
