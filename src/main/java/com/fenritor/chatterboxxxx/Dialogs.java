/*
 * Builds and shows the app's modal dialogs, each from a Context passed in by the caller: category
 * picking and editing, date and time picking, fingerprint checks, delete and clear-data
 * confirmations, transaction filtering, update and support prompts, search, a navigation drawer
 * and a budget editor. Categories are kept as a string set in the "category" preferences file, and
 * the "first" preferences file holds a one-time flag so the defaults are written only once. The
 * filter dialog turns its switches, hidden date holders and category label into an SQL query, runs
 * it through Databases and hands the result lists to TransactionList as intent extras. Most
 * dialogs share one window treatment: a bg_dialog background, bottom gravity, and a width set to
 * the display width right after show().
 */
package com.fenritor.chatterboxxxx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Although it extends AppCompatActivity, the shown methods work only through the Context argument
 * rather than this activity's own state, which is why other code here creates it with new
 * Dialogs() and calls methods on it directly.
 */
public class Dialogs extends AppCompatActivity {


    /**
     * Shows a bottom sheet listing the stored categories and writes the chosen name into textView.
     * Tapping a row picks it, swiping a row and tapping its delete item removes that category, and
     * pressing Done in the text field adds a new one. Every one of these actions closes the
     * dialog, so the list never needs refreshing while it is open.
     */
    public void categoryDialogue(final Context context,final TextView textView,boolean addEnable){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context,R.layout.dialog_category,null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        // The array is a snapshot taken once, and list positions index into it. Categories added
        // or removed later are not seen until the dialog is opened again.
        final String [] data = getCategoryList(context);
        final ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,data);
        SwipeMenuListView listView = dialogView.findViewById(R.id.categoryList);
        listView.setAdapter(arrayAdapter);

        // Each row gets exactly one swipe item, a red delete button 90 dp wide, converted to
        // pixels by dp2px. That makes it menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FF4136")));
                // set item width
                deleteItem.setWidth(dp2px(90,context));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_action_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // After a delete, textView falls back to the first default category, so it never
                // keeps showing a name that no longer exists. The category itself is removed from
                // preferences through removeCategory.
                if (index == 0) {
                    // delete
                    textView.setText("生活日用");
                    removeCategory(data[position],context);
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the index in data because the adapter was built from that same
                // array.
                textView.setText(data[position]);
                alertDialog.dismiss();
            }
        });
        final EditText newCategory = dialogView.findViewById(R.id.newCategory);
        newCategory.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done IME action is handled. Adding a name that already exists leaves
                // the stored set unchanged, because it is a set. Empty text is stored and shown as
                // it is.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addCategory(newCategory.getText().toString(),context);
                    textView.setText(newCategory.getText().toString());
                    alertDialog.dismiss();

                }
                return false;
            }
        });

        // When addEnable is true the row for adding a category is hidden. INVISIBLE keeps its
        // space in the layout. The filter dialog passes true, so only existing categories can be
        // picked from there.
        if (addEnable){
            LinearLayout linearLayout = dialogView.findViewById(R.id.addCategory);
            linearLayout.setVisibility(View.INVISIBLE);
        }
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        // The size is set after show(), once the window exists, and it matches the display. For
        // example, on a 2000 px tall display the height becomes 1600 px, the 0.8 factor truncated
        // to an int.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        params.height = (int) (wm.getDefaultDisplay().getHeight()*0.8);
        alertDialog.getWindow().setAttributes(params);
    }

//    在CategoryDialog中使用
    private Boolean detectCategoryUpdate(Context context){
        // Acts as a one-shot flag. The first call reads the default true and immediately stores
        // false, so only that first call returns true and every later call returns false.
        SharedPreferences share = context.getSharedPreferences("first",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        Boolean value = share.getBoolean("categoryUpdate",true);
        editor.putBoolean("categoryUpdate",false);
        editor.commit();
        return value;
    }
//    在CategoryDialog中使用
    private void updateCategory(Context context){
        // Overwrites the whole "list" entry with the default categories. The second identical add
        // is absorbed by the set, so 14 distinct names are stored from 15 add calls.
        SharedPreferences share = context.getSharedPreferences("category",context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        set.add("生活日用");
        set.add("服饰");
        set.add("娱乐");
        set.add("交通");
        set.add("房租");
        set.add("电子产品");
        set.add("旅行");
        set.add("旅行");
        set.add("礼物&捐赠");
        set.add("食物");
        set.add("通讯费用");
        set.add("洗衣");
        set.add("工资");
        set.add("奖金");
        set.add("红包");
        SharedPreferences.Editor editor = share.edit();
        editor.putStringSet("list",set);
        editor.commit();
    }
//    在CategoryDialog中使用
    public String[] getCategoryList(Context context){
    //    首次调用时写入默认分类
        if (detectCategoryUpdate(context)){
            updateCategory(context);
        }
        // Reads the set after the possible default write above. This call order is what makes the
        // defaults appear on a fresh install.
        SharedPreferences category = context.getSharedPreferences("category",context.MODE_PRIVATE);
        Set<String> stringSet = category.getStringSet("list",null);
        // Copies the set into an array. The order follows the HashSet's iteration, not the order
        // the names were added, so the list order in the dialog is not the order of the defaults.
        String[] list = new String[stringSet.toArray().length];
        for (int i=0;i<stringSet.toArray().length;i++){
            list[i]= stringSet.toArray()[i].toString();
        }
        return list;
    }
//    在CategoryDialog中使用
    public void addCategory(String category,Context context){
        SharedPreferences share = context.getSharedPreferences("category",context.MODE_PRIVATE);
        // The set from getStringSet is copied into a new HashSet before it is changed, since the
        // instance preferences return must not be modified in place. The copy is then written back
        // under the same key.
        Set<String> stringSet = new HashSet<String>(share.getStringSet("list",null));
        stringSet.add(category);
        SharedPreferences.Editor editor = share.edit();
        editor.putStringSet("list",stringSet);
        editor.commit();
    }
//    在CategoryDialog中使用
    public void removeCategory(String category,Context context){
        SharedPreferences share = context.getSharedPreferences("category",context.MODE_PRIVATE);
        Set<String> stringSet = new HashSet<String>(share.getStringSet("list",null));
        // Removing a name that is not in the set leaves it unchanged, but the set is still written
        // back.
        stringSet.remove(category);
        SharedPreferences.Editor editor = share.edit();
        editor.putStringSet("list",stringSet);
        editor.commit();
    }

    /**
     * Opens a date picker starting at today and writes the result into two views. With hasDay,
     * textView2 gets the full yyyy-MM-dd text and textView gets a localized form of it from
     * OtherMethods.displayDate. Without hasDay, textView gets only yyyy-MM and textView2 still
     * gets the full date.
     */
    public void datePickerDialogue(final Context context, final TextView textView, final TextView textView2, final boolean hasDay) {

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker reports months starting at 0, so 1 is added to get the calendar month
                // number.
                month = month+1;
                Log.e("xxxxx",year+"-"+month+"-"+dayOfMonth);
                OtherMethods otherMethods = new OtherMethods();
                String date = Integer.toString(month);
                // Month and day are padded to two digits with a leading '0'. For example, a picker
                // month of 2 becomes 3 and then "03", and day 7 becomes "07", while 11 stays "11".
                if (month>=10){
                    date = Integer.toString(month);
                }else{
                    date = '0'+Integer.toString(month);
                }
                String day = Integer.toString(dayOfMonth);
                if (dayOfMonth>=10){
                    day = Integer.toString(dayOfMonth);
                }else{
                    day = '0'+Integer.toString(dayOfMonth);
                }
                // The language code only matters in the hasDay branch, where displayDate formats
                // the stored date for display.
                int languageCode = otherMethods.getLangCode(context);
                if (hasDay){
                    textView2.setText(year+"-"+date+"-"+day);
                    textView.setText(otherMethods.displayDate(textView2.getText().toString(),languageCode));
                }else{
                    textView.setText(year+"-"+date);
                    textView2.setText(year+"-"+date+"-"+day);
                }

            }
        };
        int mode;
        // The holo theme is chosen only for the month-only picker, and the child walk below runs
        // only in that case.
        if (hasDay){
            mode = android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        }else{
            mode = android.app.AlertDialog.THEME_HOLO_LIGHT;
        }
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is passed as is, since both Calendar and DatePickerDialog count months
        // from 0.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,mode,listener, c.get(Calendar.YEAR),c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        // 只选年月时隐藏日的选择列
        if (!hasDay){
            // Takes the picker's first child, then that child's first child, which holds the
            // columns, then reads the second column's toString text. The regex looks for the day
            // id inside that text to decide whether the second column is the day column.
            String secondColumn =((ViewGroup)((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1).toString();
            Pattern pattern = Pattern.compile("android:id/day");
            Matcher matcher = pattern.matcher(secondColumn);

            boolean isDayColumn = matcher.find();
            // Column order depends on the layout in use. If the second column is not the day, the
            // day is assumed to be the third column, and that one is hidden instead.
            if (isDayColumn){
                ((ViewGroup)((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            }else {

                ((ViewGroup)((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        }

        datePickerDialog.show();

    }

    /**
     * Opens a 24-hour time picker starting at 00:00 and writes the chosen time as HH:mm into
     * textView.
     */
    public void timePickerDialogue(final Context context, final TextView textView) {
        new TimePickerDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String minutes = Integer.toString(minute);
                String hours = Integer.toString(hourOfDay);
                // Each field is padded separately. For example, hour 9 and minute 5 become "09"
                // and "05", giving "09:05".
                if (minute < 10){
                    minutes = '0'+Integer.toString(minute);
                }
                if (hourOfDay < 10){
                    hours = '0'+Integer.toString(hourOfDay);
                }
                Log.e("xxxxxx",hours+" "+minutes);
                textView.setText(hours+":"+minutes);
            }
        },0,0,true).show();
    }

    /**
     * Shows a fingerprint prompt that cannot be dismissed by back or an outside tap. state 0
     * reports the result by calling Settings.changeStatus on key "s3". state 1 finishes the
     * calling activity on cancel or error, so context must be an Activity in that mode. Without
     * fingerprint hardware, no scan starts and only the cancel button closes the dialog.
     */
    public void fingerprintDialogue(final Context context, final int state){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context,R.layout.dialog_fingerprint,null);
        builder.setView(dialogView);
        // Cancelling is turned off so the only ways out are the cancel button or an authentication
        // callback.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);

        Button cancel = dialogView.findViewById(R.id.fingerCancel);
        // Cancel also stops the scan, so no later callback acts on the closed dialog.
        final CancellationSignal cancellationSignal = new CancellationSignal();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellationSignal.cancel();
                // In both modes the dialog is dismissed. In mode 1 the host activity is also
                // finished, so the user cannot get past the prompt without a fingerprint.
                if (state == 0){
                    alertDialog.dismiss();
                }else if (state == 1){
                    alertDialog.dismiss();
                    ((Activity)context).finish();
                }
            }
        });

        final TextView fingerText= dialogView.findViewById(R.id.fingerText);
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        boolean isHardwareDetected = fingerprintManagerCompat.isHardwareDetected();
        if (isHardwareDetected){
            // No crypto object, flags 0, and a null handler, so callbacks are delivered on the
            // calling thread's looper. The shared cancellationSignal lets the cancel button stop
            // this scan.
            fingerprintManagerCompat.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    fingerText.setText(R.string.fingerprint_dialog_failed);
                    fingerText.setTextColor(Color.RED);
                    // An error ends the scan. In mode 0 the failure message stays visible for 1000
                    // ms before the dialog closes, and "s3" is set to false. In mode 1 the
                    // activity finishes at once.
                    if (state == 0){
                        // 1000ms 后关闭对话框
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                alertDialog.dismiss();
                                return false;
                            }
                        }).sendEmptyMessageDelayed(0,1000);
                        Settings settings = new Settings();
                        settings.changeStatus("s3",false,context);
                    }else if (state == 1){
                        ((Activity)context).finish();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    fingerText.setText(R.string.fingerprint_dialog_error);
                    fingerText.setTextColor(Color.RED);
                    if (state == 0){
                        Settings settings = new Settings();
                        settings.changeStatus("s3",false,context);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // On success the dialog closes after 500 ms in either mode. Only mode 0 stores
                    // true under "s3". Mode 1 leaves the host activity running.
                    super.onAuthenticationSucceeded(result);
                    fingerText.setText(R.string.fingerprint_dialog_success);
                    fingerText.setTextColor(Color.GREEN);
                    // 500ms 后关闭对话框
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            alertDialog.dismiss();
                            return false;
                        }
                    }).sendEmptyMessageDelayed(0,500);
                    if (state == 0) {
                        Settings settings = new Settings();
                        settings.changeStatus("s3",true,context);
                    }

                }
            }, null);
        }
    }

    /**
     * Asks for confirmation before deleting the transaction with the given id. Confirming deletes
     * it, replaces the current screen with NeoIndex2 and refreshes the widget through
     * OtherMethods.
     */
    public void deleteDialogue(final Context context,final int id){
        // 首先返回一个Builder来设置对话框的属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.details_dialog_title).setMessage(R.string.details_dialog_message)
                .setNegativeButton(R.string.details_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.details_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Databases databases = new Databases();
                        databases.deleteTransactions(id);
                        dialog.dismiss();
                        ((Activity)context).finish();
                        Intent intent = new Intent(context, NeoIndex2.class);
                        // FLAG_ACTIVITY_CLEAR_TOP makes an existing NeoIndex2 in the task come
                        // forward, with the activities above it removed, instead of stacking
                        // another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                        OtherMethods otherMethods = new OtherMethods();
                        otherMethods.updateWidget(context);
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * Collects a type, a category and a day or month from the dialog, then queries the bookkeeping
     * table and opens TransactionList with the matching rows. activity is finished before the
     * result screen starts, so the filter screen is not left behind it.
     */
    public void filterDialogue(final Context context, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_filter, null);
        final TextView categoryText = dialogView.findViewById(R.id.categoryText);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // Both calendars span 24 months before and after the current month. Dates outside that
        // range cannot be picked.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -24);

        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 24);
        final OtherMethods otherMethods = new OtherMethods();
        // These two TextViews are never added to the layout. They only hold the current day
        // (yyyy-MM-dd) and month (yyyy-MM) selections, which the confirm handler reads.
        final TextView day = new TextView(context);
        day.setText(otherMethods.getYesterday(0));
        final TextView month = new TextView(context);
        month.setText(otherMethods.getDate().get(0) + "-" + otherMethods.getDate().get(1));
        //自定义日历的参数
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(dialogView, R.id.calendarView)
                .range(start, end)//设置最小和最大范围
                .datesNumberOnScreen(7)//屏幕上日历个数
                .configure()
                .formatTopText("MMM")
                .formatMiddleText("dd")
                .formatBottomText("EEE")
                .showTopText(true)
                .showBottomText(true)
                .textColor(context.getColor(R.color.colorMain2), context.getColor(R.color.colorMain1))
                .selectedDateBackground(context.getDrawable(R.color.colorNeoBackground))
                .selectorColor(context.getColor(R.color.colorMain1))
                .end()
                .build();
        // Each selection overwrites the held day, so the last tap wins. The month calendar below
        // does the same for the held month.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String today = dateFormat.format(date.getTime());
                day.setText(today);
            }
        });

        //自定义日历的参数
        HorizontalCalendar monthCalendar = new HorizontalCalendar.Builder(dialogView, R.id.monthView)
                .range(start, end)//设置最小和最大范围
                .datesNumberOnScreen(5)//屏幕上日历个数
                .mode(HorizontalCalendar.Mode.MONTHS)
                .configure()
                .formatMiddleText("MMM")
                .formatBottomText("yyyy")
                .showTopText(false)
                .showBottomText(true)
                .textColor(context.getColor(R.color.colorMain2), context.getColor(R.color.colorMain1))
                .selectorColor(context.getColor(R.color.colorMain1))
                .end()
                .build();
        monthCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
                String today = dateFormat.format(date.getTime());
                month.setText(today);
            }
        });


        final TextView byDayText = dialogView.findViewById(R.id.byDayText);
        final TextView incomeText = dialogView.findViewById(R.id.incomeText);
        final HorizontalCalendarView horizontalCalendarView = dialogView.findViewById(R.id.calendarView);
        final HorizontalCalendarView monthCalendarView = dialogView.findViewById(R.id.monthView);
        Switch byDaySwitch = dialogView.findViewById(R.id.byDay);
        // Checked means filter by month: the month calendar is shown and the day calendar hidden.
        // The label text set here is the value the confirm handler later compares.
        byDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    byDayText.setText("按月");
                    horizontalCalendarView.setVisibility(View.GONE);
                    monthCalendarView.setVisibility(View.VISIBLE);
                } else {
                    byDayText.setText("按天");
                    monthCalendarView.setVisibility(View.GONE);
                    horizontalCalendarView.setVisibility(View.VISIBLE);
                }
            }
        });

        Switch incomeSwitch = dialogView.findViewById(R.id.income);
        // Checked selects income and unchecked selects expense. The confirm handler maps these
        // labels to the stored type values "+" and "-".
        incomeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    incomeText.setText("收入");
                } else {
                    incomeText.setText("支出");
                }
            }
        });
        builder.setNegativeButton(R.string.filter_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.filter_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<Integer> id = new ArrayList<>();
                ArrayList<String> price = new ArrayList<>();
                ArrayList<String> category = new ArrayList<>();
                ArrayList<String> date = new ArrayList<>();
                ArrayList<String> time = new ArrayList<>();
                ArrayList<String> type = new ArrayList<>();
                ArrayList<String> notes = new ArrayList<>();
                ArrayList<String> others = new ArrayList<>();

                String typeCondition;
                String categoryCondition;
                String dateCondition;
                String dateColumn;

                String typeLabel = incomeText.getText().toString();

                // The type label is matched first against the "all" string resource, then against
                // the income and expense labels set by the switch.
                if (typeLabel.equals(context.getString(R.string.filter_dialog_all))){
                    typeCondition = "IS NOT NULL";
                }else if (typeLabel.equals("收入")) {
                    typeCondition = "=\"+\"";
                }else if (typeLabel.equals("支出")){
                    typeCondition = "=\"-\"";
                }else{
                    typeCondition ="";
                }

                String categoryLabel = categoryText.getText().toString();
                // A category label is wrapped in double quotes, with each inner quote doubled as
                // SQL expects. For example, a name a"b becomes ="a""b".
                if (categoryLabel.equals("全部分类")){
                    categoryCondition = "IS NOT NULL";
                }else{
                    // 分类名中的双引号需转义
                    categoryCondition = "=\""+categoryLabel.replace("\"","\"\"")+"\"";
                }

                // Picks both the value and the STRFTIME format to compare against. Day mode
                // compares yyyy-MM-dd and month mode compares yyyy-MM. Any other label falls back
                // to day mode.
                String periodLabel = byDayText.getText().toString();
                if (periodLabel.equals("按天")) {
                    dateCondition = "=\""+day.getText().toString()+"\"";
                    dateColumn = "STRFTIME('%Y-%m-%d',date)";
                }else if (periodLabel.equals("按月")){
                    dateCondition = "=\""+month.getText().toString()+"\"";
                    dateColumn = "STRFTIME('%Y-%m',date)";
                }else {
                    dateCondition = "=\""+day.getText().toString()+"\"";
                    dateColumn = "STRFTIME('%Y-%m-%d',date)";
                }

                Log.e("xxxx",dateCondition);
                Log.e("xxxx",categoryCondition);
                Log.e("xxxx",typeCondition);

                // The filter is built as text, so each fragment must carry its own operator:
                // typeCondition, categoryCondition and dateCondition are each "IS NOT NULL" or an
                // "=" comparison. For example, one month of expenses in every category gives WHERE
                // type ="-" AND category IS NOT NULL AND STRFTIME('%Y-%m',date) ="<yyyy-MM>".
                String sql = "SELECT * FROM bookkeeping" +
                        " WHERE type " + typeCondition +
                        " AND category " + categoryCondition +
                        " AND " + dateColumn + " " + dateCondition +
                        " ORDER BY date DESC, time DESC";
                Databases databases = new Databases();
                // readTransactions fills the eight parallel lists, one entry per row, and returns
                // the row count. That count is sent along with the lists as the "count" extra.
                int count = databases.readTransactions(sql,id, price, category, date, time, type, notes, others);

                activity.finish();
                Intent intent = new Intent(context, TransactionList.class);
                intent.putExtra("title",context.getString(R.string.filter_dialog_result));
                intent.putExtra("count",count);
                intent.putIntegerArrayListExtra("id",id);
                intent.putStringArrayListExtra("category",category);
                intent.putStringArrayListExtra("price",price);
                intent.putStringArrayListExtra("date",date);
                intent.putStringArrayListExtra("time",time);
                intent.putStringArrayListExtra("type",type);
                intent.putStringArrayListExtra("notes",notes);
                intent.putStringArrayListExtra("others",others);
                intent.putExtra("isTotal",true);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        RelativeLayout category = dialogView.findViewById(R.id.category);
        // Opens the category picker, which writes straight into categoryText. That label is what
        // the confirm handler reads. addEnable is true, so the add row is hidden there.
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs dialogs = new Dialogs();
                dialogs.categoryDialogue(context,categoryText,true);
            }
        });
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);

    }

    /**
     * Clearing all data takes two confirmations. The first confirm only reopens this dialog with
     * isSecond set to true, and the second confirm clears the database and returns to NeoIndex2.
     * Cancel at either step just closes the dialog.
     */
    public void clearDataDialogue(final Context context, final boolean isSecond){
        // 首先返回一个Builder来设置对话框的属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.setting_clear_data_title).setMessage(R.string.setting_clear_data_message)
                .setNegativeButton(R.string.details_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.details_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The recursive call builds a fresh dialog, so the second prompt is a separate
                // window with the same title and message.
                if (isSecond == false){
                    dialog.dismiss();
                    clearDataDialogue(context,true);
                }else {
                    Databases databases = new Databases();
                    databases.clearData();
                    dialog.dismiss();
                    Intent intent = new Intent(context, NeoIndex2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * Converts dp to pixels using the display density, truncating to an int. For example, 90 dp at
     * density 2.0 gives 180 px, and at 1.5 it gives 135 px.
     */
    private int dp2px(int dp,Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows the new version name and its update log. Each button opens a web page through
     * ACTION_VIEW and then dismisses the dialog.
     */
    public void updateDialogue(final Context context,String versionName, String updateLog){
        // 首先返回一个Builder来设置对话框的属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("新版本 "+versionName).setMessage(updateLog)
                .setNegativeButton("酷安", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            Uri uri =  Uri.parse("https://www.coolapk.com/apk/253339");
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            context.startActivity(intent);
                            dialog.dismiss();
                    }
                })
                .setPositiveButton("GITHUB", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri =  Uri.parse("https://code.example/dev/project/tree/master/release");
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * Offers two support options. The negative button launches a payment app from an intent URI,
     * and the positive button only closes the dialog.
     */
    public void supportDialogue(final Context context){
        // 首先返回一个Builder来设置对话框的属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.support_developer)).setMessage("开发者课余时间开发，你的捐赠对我来说就是最大的动力")
                .setNegativeButton(context.getString(R.string.alipay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Intent.parseUri can throw on a malformed URI, and startActivity throws
                        // if no app handles the intent. Both are caught here, so the dialog is
                        // dismissed either way.
                        try {
                            Intent intent = Intent.parseUri("intent://platformapi/startapp?saId=10000007&" +
                                    "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F" +
                                    "YOUR_PAYMENT_CODE%3F_s%3Dweb-other&_t=1472443966571#Intent;" +
                                    "scheme=alipayqr;package=com.eg.android.AlipayGphone;end",Intent.URI_INTENT_SCHEME);
                            context.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(context.getString(R.string.wechat), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }


    /**
     * Shows a search field at the top of the screen. On the search action, the text is prefixed
     * with "n:" and passed to OtherMethods.analyseFindQuery with true. The field is then cleared
     * while the dialog stays open for another search.
     */
    public void searchDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_search, null);
        final OtherMethods otherMethods = new OtherMethods();

        builder.setView(dialogView);
        builder.setCancelable(true);

        final EditText search = dialogView.findViewById(R.id.searchEdit);
        search.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query. Other editor actions are
                // ignored, and returning false leaves default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String queryString = "n:" + search.getText();
                    otherMethods.analyseFindQuery(queryString,true,context);
                    search.setText("");

                }
                return false;
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the other dialogs, this one gets only the transparent background, with no
        // bg_dialog resource, and is placed at the top.
        alertDialog.getWindow().setGravity(Gravity.TOP);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a bottom drawer in which each row starts another screen or opens the support dialog.
     * The drawer itself is not dismissed when a row is tapped.
     */
    public void drawerDialog (final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_drawer, null);

        builder.setView(dialogView);
        builder.setCancelable(true);

        // Uses a new Dialogs instance, which works because supportDialogue relies only on the
        // context passed in.
        LinearLayout support = dialogView.findViewById(R.id.support);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs dialogs = new Dialogs();
                dialogs.supportDialogue(context);
            }
        });

        LinearLayout sync = dialogView.findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CloudSync.class);
                context.startActivity(intent);
            }
        });

        LinearLayout setting = dialogView.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Settings.class);
                context.startActivity(intent);
            }
        });

        LinearLayout about = dialogView.findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, About.class);
                context.startActivity(intent);
            }
        });

        LinearLayout zichan = dialogView.findViewById(R.id.zichan);
        zichan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout openSource = dialogView.findViewById(R.id.openSource);
        openSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OpenSource.class);
                context.startActivity(intent);
            }
        });

        LinearLayout bankCard = dialogView.findViewById(R.id.bankCard);
        bankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BankCards.class);
                context.startActivity(intent);
            }
        });

        LinearLayout help = dialogView.findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Help.class);
                context.startActivity(intent);
            }
        });


        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }


    /**
     * Edits the budget stored in the "budget" preferences file: the budget amount and the amount
     * already spent, both kept as the text the user typed. The fields are prefilled only after a
     * budget has been saved. Saving then returns to NeoIndex2.
     */
    public void budgetDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_budget, null);
        builder.setView(dialogView);
        builder.setCancelable(true);

        final SharedPreferences share = context.getSharedPreferences("budget", Context.MODE_PRIVATE);
        // One editor is created per dialog and reused for every tap on save. Each commit writes
        // whatever has been put since the last one.
        final SharedPreferences.Editor editor = share.edit();
        final EditText budgetText = dialogView.findViewById(R.id.budgetText);
        final EditText alreadyText = dialogView.findViewById(R.id.alreadyText);

        // Until hasBudget is true both fields start empty, even if "consume" was saved on its own
        // earlier.
        Boolean hasBudget = share.getBoolean("hasBudget", false);
        if (hasBudget) {
            budgetText.setText(share.getString("budget", ""));
            alreadyText.setText(share.getString("consume", ""));
        }


        TextView save = dialogView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasBudget is set only when the budget field is non-empty. Nothing here sets it
                // back to false, so saving an empty budget later still leaves it true.
                if (!budgetText.getText().toString().equals("")) {
                    editor.putBoolean("hasBudget", true);
                }
                editor.putString("budget", budgetText.getText().toString());
                editor.putString("consume", alreadyText.getText().toString());
                editor.commit();

                // CLEAR_TOP brings an existing NeoIndex2 forward, so it can show the new values
                // from preferences.
                Intent intent = new Intent(context, NeoIndex2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            }
        });


        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        WindowManager wm = alertDialog.getWindow().getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(params);
    }
}
