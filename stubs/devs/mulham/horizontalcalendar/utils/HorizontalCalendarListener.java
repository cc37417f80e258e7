// Stand-in for HorizontalCalendar's HorizontalCalendarListener: told which date (and its cell position) was tapped.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Calendar date, int position);
}
