/*
 * Gathers helpers shared by the bookkeeping screens: date and time strings built from the current
 * Calendar, a search parser that turns filter words into a SQL query on the bookkeeping table,
 * shortcuts into payment apps, a widget refresh, and a CSV export of that table. getDate and
 * getTime feed getMonthDaysLeft and the export file name. analyseFindQuery hands its rows to
 * TransactionList through Intent extras, as parallel lists. The class holds no fields, so each
 * call works only from its arguments, the clock, the database and the "settings" preferences.
 * exportData calls checkPermission first, which can prepare a Looper so its Toasts can show from a
 * background thread.
 */
package com.fenritor.chatterboxxxx;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OtherMethods {

    // Return the mounth name
    public String getMonthName(int month) {
        // month is 1-based (1 to 12); any other value throws ArrayIndexOutOfBoundsException. For 3
        // the index is 2 and the result is "Mar".
        String months[] = "Jan,Feb,Mar,Apr,May,Jun,Jul,Aug,Sep,Oct,Nov,Dec".split(",");
        String monthName = months[month - 1];
        return monthName;
    }

    public String getMonthNameZH(int month) {
        // Uses the same 1-based lookup as getMonthName; for 10 this gives "10月".
        String months[] = "1月,2月,3月,4月,5月,6月,7月,8月,9月,10月,11月,12月".split(",");
        String monthName = months[month - 1];
        return monthName;
    }

    // Return the mounth full name
    public String getMonthFullName(int month) {
        // Also 1-based: 12 maps to index 11, giving "December".
        String months[] = "January,February,March,April,May,June,July,August,September,October,November,December".split(",");
        String monthName = months[month - 1];
        return monthName;
    }

    // Return the number of days left in this month
    public int getMonthDaysLeft() {
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar to the last day of the current month, so formatting it as "dd" gives
        // the month's length, such as 30 or 31.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int last = Integer.parseInt(new SimpleDateFormat("dd").format(calendar.getTime()));
        // getDate's third item is the zero-padded day string, so parsing "07" gives 7. In a 30-day
        // month on day 12 the result is 18, and on the last day it is 0.
        int now = Integer.parseInt(getDate().get(2).toString());
        int leftDays = last - now;
        return leftDays;
    }

    // Return [year, month, day, monthName]
    public List getDate() {
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January becomes 1 here.
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        String monthStr = Integer.toString(month);
        // Month and day are zero-padded to two digits, so 3 becomes "03". exportData splices these
        // into the file name, and getMonthDaysLeft parses the day back to an int.
        if (month < 10) {
            monthStr = "0" + month;
        }
        String dayStr = Integer.toString(day);
        if (day < 10) {
            dayStr = "0" + day;
        }
        String monthName = new OtherMethods().getMonthName(month);
        // The list mixes types: index 0 is an Integer year, indexes 1 and 2 are padded Strings,
        // and index 3 is the short month name. Callers read them by position.
        List returnList = new ArrayList();
        returnList.add(year);
        returnList.add(monthStr);
        returnList.add(dayStr);
        returnList.add(monthName);
        return returnList;
    }

    // Return a formatted hour
    // 0: "23:58"
    // 1: "23_58"
    public String getTime(int returnFormat) {
        Calendar date = Calendar.getInstance();
        int hour;
        // AM_PM is 0 before noon. HOUR runs 0 to 11, so adding 12 in the afternoon gives a 24-hour
        // value: 3 PM gives 15, noon gives 12, and midnight stays 0.
        if (date.get(Calendar.AM_PM) == 0) {
            hour = date.get(Calendar.HOUR);
        } else {
            hour = 12 + date.get(Calendar.HOUR);
        }
        int minute = date.get(Calendar.MINUTE);
        String minuteStr = Integer.toString(minute);
        if (minute < 10) {
            minuteStr = "0" + minute;
        }
        String hourStr = Integer.toString(hour);
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        // Any format other than 1 falls back to the colon form. The underscore form is the one
        // used in the export file name.
        if (returnFormat == 1) {
            return hourStr + "_" + minuteStr;
        } else {
            return hourStr + ":" + minuteStr;
        }
    }

    // Return dates before
    public String getYesterday(int hours) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // The calendar is lenient, so a negative hour of day rolls back past midnight. 0 keeps
        // today's date, 1 to 24 land on the previous day, and 25 to 48 land two days back. Only
        // the date part is formatted.
        calendar.set(Calendar.HOUR_OF_DAY, -hours);
        String yesterday = df.format(calendar.getTime());
        return yesterday;
    }

    public String getYesterdayNoYear(int hours) {
        DateFormat df = new SimpleDateFormat("MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Uses the same rollback as getYesterday, but formats only the month and day.
        calendar.set(Calendar.HOUR_OF_DAY, -hours);
        String yesterday = df.format(calendar.getTime());
        return yesterday;
    }

    // Search input analyse
    public int analyseFindQuery(String findQuery, boolean returnResults, Context context) {
        // The query is split on single spaces. A double space leaves an empty token, which has no
        // prefix and is skipped.
        String queryList[] = findQuery.split(" ");
        String kType = "";
        String vText = "";
        String kDate = "";
        // findQuery must not be empty. A lone one-character query applies no filter. Only tokens
        // that start with "c:", "n:" or "d:" are filters; other words are ignored.
        if (queryList.length == 1 && queryList[0].length() == 1) {
            // Single character: no filters
        } else {
            // If the same prefix appears twice, the later token overwrites the earlier value.
            for (int m = 0; m < queryList.length; m++) {
                String item = queryList[m];
                // Quotes are doubled so the values stay inside the SQL literals
                if (item.startsWith("c:")) {
                    kType = item.substring(2).replace("'", "''");
                }
                if (item.startsWith("n:")) {
                    vText = item.substring(2).replace("'", "''");
                }
                if (item.startsWith("d:")) {
                    kDate = item.substring(2).replace("'", "''");
                }
            }
        }
        String query;
        // Each of the eight combinations of empty and set filters gets its own query. Every filter
        // is a substring LIKE match, and filtered results are ordered newest first by date, then
        // time. With no filter at all, the query instead selects rows whose category equals 0.
        if (kType.equals("")) {
            if (vText.equals("")) {
                if (kDate.equals("")) {
                    query = "SELECT * FROM bookkeeping WHERE category=0";
                } else {
                    query = "SELECT * FROM bookkeeping WHERE date LIKE '%" + kDate + "%' ORDER BY date DESC, time DESC";
                }
            } else {
                if (kDate.equals("")) {
                    query = "SELECT * FROM bookkeeping WHERE notes LIKE '%" + vText + "%' ORDER BY date DESC, time DESC";
                } else {
                    query = "SELECT * FROM bookkeeping WHERE date LIKE '%" + kDate + "%' AND notes LIKE '%" + vText + "%' ORDER BY date DESC, time DESC";
                }
            }
        } else {
            if (vText.equals("")) {
                if (kDate.equals("")) {
                    query = "SELECT * FROM bookkeeping WHERE category LIKE '%" + kType + "%' ORDER BY date DESC, time DESC";
                } else {
                    query = "SELECT * FROM bookkeeping WHERE date LIKE '%" + kDate + "%' AND category LIKE '%" + kType + "%' ORDER BY date DESC, time DESC";
                }
            } else {
                if (kDate.equals("")) {
                    // For "c:food n:lunch", kType and vText are set and kDate stays empty, so this
                    // category-and-notes branch runs.
                    query = "SELECT * FROM bookkeeping WHERE category LIKE '%" + kType + "%' AND notes LIKE '%" + vText + "%' ORDER BY date DESC, time DESC";
                } else {
                    query = "SELECT * FROM bookkeeping WHERE date LIKE '%" + kDate + "%' AND category LIKE '%" + kType + "%' AND notes LIKE '%" + vText + "%' ORDER BY date DESC, time DESC";
                }
            }
        }
        int count;
        ArrayList id = new ArrayList();
        ArrayList price = new ArrayList();
        ArrayList category = new ArrayList();
        ArrayList date = new ArrayList();
        ArrayList time = new ArrayList();
        ArrayList type = new ArrayList();
        ArrayList notes = new ArrayList();
        ArrayList others = new ArrayList();
        // readTransactions fills the eight lists as parallel columns, one entry per row. Its
        // return value serves as the row count here and in TransactionList.
        count = new Databases().readTransactions(query, id, price, category, date, time, type, notes, others);
        // Show results
        if (returnResults == true) {
            Intent intent = new Intent(context, TransactionList.class);
            intent.putExtra("title", context.getString(R.string.search_results));
            intent.putExtra("count", count);
            intent.putIntegerArrayListExtra("id", id);
            intent.putStringArrayListExtra("category", category);
            intent.putStringArrayListExtra("price", price);
            intent.putStringArrayListExtra("date", date);
            intent.putStringArrayListExtra("time", time);
            intent.putStringArrayListExtra("type", type);
            intent.putStringArrayListExtra("notes", notes);
            intent.putStringArrayListExtra("others", others);
            // isTotal makes TransactionList show the income and spending totals for these results.
            intent.putExtra("isTotal", true);
            context.startActivity(intent);
        }
        return count;
    }

    // Alipay or WeChat recognition
    public void toAlipayOrWeChat(Context context, int which) {
        // Values 0 to 2 pick one of three Alipay deep links, 3 opens WeChat, and any other value
        // does nothing.
        if (which >= 0 && which <= 2) {
            // Redirect to Alipay
            try {
                Uri uri = Uri.EMPTY;
                if (which == 0) {
                    uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
                } else if (which == 1) {
                    uri = Uri.parse("alipayqr://platformapi/startapp?saId=20000056");
                } else if (which == 2) {
                    uri = Uri.parse("alipays://platformapi/startapp?appId=20000123");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "Failed, check whether Alipay is installed", Toast.LENGTH_SHORT).show();
                Log.e("Alipay", e.toString());
            }
        } else if (which > 2) {
            try {
                if (which == 3) {
                    // Redirect to WeChat Scanner
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(context, "Failed, check whether WeChat is installed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts this month's spending and income into every placed instance of AppWidget. AppWidget
     * builds the whole view, tap targets included, since an update replaces the placed view.
     */
    public void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, AppWidget.class);
        // When no widget is placed, getAppWidgetIds returns an empty array and nothing is updated.
        for (int id : appWidgetManager.getAppWidgetIds(widget)) {
            AppWidget.updateAppWidget(context, appWidgetManager, id);
        }
    }

    /**
     * Writes every bookkeeping row to a CSV file in a Chatterboxxxx_backup folder on external
     * storage and returns that File; uiThread is passed unchanged to checkPermission. The File is
     * assigned before writing starts, so it is non-null even when an IOException occurs; the
     * toasts report the outcome.
     */
    public File exportData(Activity activity, Context context, int uiThread) {
        // Check permissions
        checkPermission(activity, context,uiThread);
        // Read database
        SQLiteDatabase appDB;
        Cursor cursor;
        appDB = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        cursor = appDB.rawQuery("SELECT * From bookkeeping ", null);

        // Create the file
        File file = null;
        // The name has the form ChatterBoxxxx_backup_<year>_<MM>_<dd>_<HH_mm>.csv. It uses
        // getTime(1) so the name contains no colon.
        String fileName = "ChatterBoxxxx_backup_" + getDate().get(0) + "_" + getDate().get(1) + "_" + getDate().get(2) + "_" + getTime(1) + ".csv";


        try {
            Toast.makeText(context,"Start export", Toast.LENGTH_SHORT).show();
            // Create directory if not exists
            File root = new File(Environment.getExternalStorageDirectory(), "Chatterboxxxx_backup");

            // mkdir creates only the last folder and returns false if it already exists. In both
            // cases the method goes on to create the file.
            root.mkdir();
            file = new File(root, fileName);
            FileWriter writer = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(writer);
            int count = cursor.getCount();
            int numberColumns = cursor.getColumnCount();
            if(count > 0) {
                cursor.moveToFirst();
                for(int k =0; k < count; k++) {
                    cursor.moveToPosition(k);
                    // j starts at 1, so the first column of each row is left out. The remaining
                    // values are joined with commas and no comma follows the last one, giving
                    // numberColumns - 1 fields per line.
                    for (int j = 1; j < numberColumns; j++ ) {
                        if (j != numberColumns - 1) {
                            out.write(cursor.getString(j) + ",");
                        } else {
                            out.write(cursor.getString(j));
                        }
                    }
                    out.newLine();
                }
            }
            out.flush();
            // Closing the BufferedWriter also closes the FileWriter beneath it.
            out.close();
            Toast.makeText(context,context.getString(R.string.export_success), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context,context.getString(R.string.export_failed), Toast.LENGTH_SHORT).show();
        } finally {
            // The cursor and the database are closed whether or not writing succeeded.
            cursor.close();
            appDB.close();
        }
        return file;
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 1 when it isn't granted yet. The answer
     * arrives later in the activity's permission callback, so this method returns before the user
     * decides. When permission is already granted, it shows a short toast.
     */
    public void checkPermission(Activity activity, Context context, int uiThread) {
        if (uiThread == 1) {
            // This lets a Toast be shown from a background thread, whether or not the permission
            // is granted. Looper.prepare throws if the thread already has a Looper, so pass 1 only
            // from a thread that has none.
            Looper.prepare();
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Toast.makeText(context,"Permitted", Toast.LENGTH_SHORT).show();
        }
    }

    public String displayDate(String input, int langCode) {
        if (langCode == 0) {
            // input is split on dashes as year-month-day, as the yyyy-MM-dd format produces; a
            // missing part throws ArrayIndexOutOfBoundsException. For month "03" and day "05",
            // code 0 gives "Mar 05" and any other code gives "3月5日". Only the Chinese form parses
            // the day, which drops its leading zero.
            return getMonthName(Integer.parseInt(input.split("-")[1])) + " " + input.split("-")[2];
        } else {
            return getMonthNameZH(Integer.parseInt(input.split("-")[1])) + Integer.parseInt(input.split("-")[2]) + "日";
        }
    }

    // English is 0, Chinese and anything else (including empty) is 1
    public int getLangCode(Context context) {
        // The "settings" file is the same one the Settings switches write to.
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String initialLang = sharedPreferences.getString("lang", "");
        int returnCode = 0;
        if (initialLang.equals("zh")) {
            returnCode = 1;
        } else if (initialLang.equals("en")) {
            returnCode = 0;
        } else  {
            returnCode = 1;
        }
        return returnCode;
    }

}
