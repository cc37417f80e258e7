// Stand-in for HorizontalCalendar: holds the range, mode and text settings of a HorizontalCalendarView, fills the
// view with one cell per day (or month) when built, and reports taps on a cell to its HorizontalCalendarListener.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.util.Calendar;

public class HorizontalCalendar {
    public enum Mode { DAYS, MONTHS }

    final HorizontalCalendarView calendarView;
    final Calendar startDate;
    final Calendar endDate;
    final int numberOfDatesOnScreen;
    final Mode mode;

    String formatTopText = "MMM";
    String formatMiddleText = "dd";
    String formatBottomText = "EEE";
    boolean showTopText = true;
    boolean showBottomText = true;
    int textColorNormal = Color.LTGRAY;
    int textColorSelected = Color.BLACK;
    float sizeTopText;
    float sizeMiddleText;
    float sizeBottomText;
    Drawable selectedDateBackground;
    int selectorColor = Color.BLACK;

    private HorizontalCalendarListener calendarListener;

    private HorizontalCalendar(Builder builder) {
        calendarView = builder.view;
        startDate = builder.start;
        endDate = builder.end;
        numberOfDatesOnScreen = builder.datesNumberOnScreen;
        mode = builder.mode;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.calendarListener = listener;
    }

    public HorizontalCalendarListener getCalendarListener() {
        return calendarListener;
    }

    public HorizontalCalendarView getCalendarView() {
        return calendarView;
    }

    void onCellTapped(Calendar date, int position) {
        if (calendarListener != null) {
            calendarListener.onDateSelected(date, position);
        }
    }

    public static class Builder {
        final HorizontalCalendarView view;
        Calendar start;
        Calendar end;
        int datesNumberOnScreen = 5;
        Mode mode = Mode.DAYS;
        private final ConfigBuilder config = new ConfigBuilder(this);

        public Builder(View rootView, int viewId) {
            view = rootView.findViewById(viewId);
        }

        public Builder(Activity activity, int viewId) {
            view = activity.findViewById(viewId);
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.start = startDate;
            this.end = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            this.datesNumberOnScreen = count;
            return this;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public ConfigBuilder configure() {
            return config;
        }

        public HorizontalCalendar build() {
            // A missing start or end defaults here to one month before or after now, while the
            // library's build() throws IllegalStateException when either is null.
            if (start == null) {
                start = Calendar.getInstance();
                start.add(Calendar.MONTH, -1);
            }
            if (end == null) {
                end = Calendar.getInstance();
                end.add(Calendar.MONTH, 1);
            }
            HorizontalCalendar calendar = new HorizontalCalendar(this);
            config.applyTo(calendar);
            view.setup(calendar);
            return calendar;
        }
    }

    /** Text and colour settings; end() goes back to the Builder. */
    public static class ConfigBuilder {
        private final Builder builder;
        private String top = "MMM";
        private String middle = "dd";
        private String bottom = "EEE";
        private boolean showTop = true;
        private boolean showBottom = true;
        private int colorNormal = Color.LTGRAY;
        private int colorSelected = Color.BLACK;
        private float sizeTop;
        private float sizeMiddle;
        private float sizeBottom;
        private Drawable selectedBackground;
        private int selector = Color.BLACK;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String pattern) { top = pattern; return this; }
        public ConfigBuilder formatMiddleText(String pattern) { middle = pattern; return this; }
        public ConfigBuilder formatBottomText(String pattern) { bottom = pattern; return this; }
        public ConfigBuilder showTopText(boolean show) { showTop = show; return this; }
        public ConfigBuilder showBottomText(boolean show) { showBottom = show; return this; }

        public ConfigBuilder textColor(int normalColor, int selectedColor) {
            colorNormal = normalColor;
            colorSelected = selectedColor;
            return this;
        }

        /** Sizes in sp; 0 keeps the default size for that line. */
        public ConfigBuilder textSize(float topSize, float middleSize, float bottomSize) {
            sizeTop = topSize;
            sizeMiddle = middleSize;
            sizeBottom = bottomSize;
            return this;
        }

        public ConfigBuilder selectedDateBackground(Drawable background) { selectedBackground = background; return this; }
        public ConfigBuilder selectorColor(int color) { selector = color; return this; }

        public Builder end() {
            return builder;
        }

        void applyTo(HorizontalCalendar c) {
            c.formatTopText = top;
            c.formatMiddleText = middle;
            c.formatBottomText = bottom;
            c.showTopText = showTop;
            c.showBottomText = showBottom;
            c.textColorNormal = colorNormal;
            c.textColorSelected = colorSelected;
            c.sizeTopText = sizeTop;
            c.sizeMiddleText = sizeMiddle;
            c.sizeBottomText = sizeBottom;
            c.selectedDateBackground = selectedBackground;
            c.selectorColor = selector;
        }
    }
}
