// Stand-in for HorizontalCalendar's HorizontalCalendarView: a horizontal scrolling strip (a LinearLayout of clickable
// TextView cells) of the days or months in the calendar's range; today's cell starts selected and tapping a cell
// selects it and reports it to the calendar's listener.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HorizontalCalendarView extends HorizontalScrollView {
    private final LinearLayout strip;
    private HorizontalCalendar calendar;
    private final List<Calendar> dates = new ArrayList<>();
    private int selectedPosition = -1;

    public HorizontalCalendarView(Context context) {
        this(context, null);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setup(HorizontalCalendar calendar) {
        this.calendar = calendar;
        strip.removeAllViews();
        dates.clear();
        boolean months = calendar.mode == HorizontalCalendar.Mode.MONTHS;
        int step = months ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        Calendar current = startOf(calendar.startDate, months);
        Calendar last = startOf(calendar.endDate, months);
        Calendar today = Calendar.getInstance();
        selectedPosition = -1;
        while (!current.after(last)) {
            Calendar date = (Calendar) current.clone();
            if (sameCell(date, today, months)) {
                selectedPosition = dates.size();
            }
            dates.add(date);
            current.add(step, 1);
        }

        int cellWidth = getResources().getDisplayMetrics().widthPixels / Math.max(1, calendar.numberOfDatesOnScreen);
        for (int i = 0; i < dates.size(); i++) {
            final int position = i;
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(cellText(dates.get(i)));
            cell.setClickable(true);
            // Only a tap selects a cell here, and the tapped cell is not scrolled to the centre;
            // in the library the date centred in the strip is the selected one, and scrolling
            // changes it.
            cell.setOnClickListener(v -> {
                select(position);
                this.calendar.onCellTapped((Calendar) dates.get(position).clone(), position);
            });
            strip.addView(cell, new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        select(selectedPosition);
        post(() -> {
            if (selectedPosition >= 0 && selectedPosition < strip.getChildCount()) {
                scrollTo(strip.getChildAt(selectedPosition).getLeft() - (getWidth() - cellWidth) / 2, 0);
            }
        });
    }

    private static Calendar startOf(Calendar date, boolean months) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (months) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    private static boolean sameCell(Calendar a, Calendar b, boolean months) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && (months ? a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                           : a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR));
    }

    private CharSequence cellText(Calendar date) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (calendar.showTopText) {
            appendLine(text, calendar.formatTopText, calendar.sizeTopText, date);
        }
        appendLine(text, calendar.formatMiddleText, calendar.sizeMiddleText, date);
        if (calendar.showBottomText) {
            appendLine(text, calendar.formatBottomText, calendar.sizeBottomText, date);
        }
        return text;
    }

    private static void appendLine(SpannableStringBuilder text, String pattern, float size, Calendar date) {
        if (pattern == null) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        int start = text.length();
        text.append(new SimpleDateFormat(pattern).format(date.getTime()));
        if (size > 0f) {
            text.setSpan(new AbsoluteSizeSpan(Math.round(size), true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView cell = (TextView) strip.getChildAt(i);
            boolean selected = i == position;
            cell.setSelected(selected);
            cell.setTextColor(selected ? calendar.textColorSelected : calendar.textColorNormal);
            cell.setBackground(selected ? calendar.selectedDateBackground : null);
        }
    }
}
