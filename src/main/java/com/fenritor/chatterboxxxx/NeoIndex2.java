/*
 * Home screen of a bookkeeping app. Before the layout is inflated, it applies the saved language;
 * it then sets the saved night mode, creates the table and a default category set on the first
 * launch, and may open a fingerprint dialog. It reads every row of the bookkeeping table once,
 * newest first, into parallel lists. Those lists feed the all-transactions link and the
 * latest-transactions card. The summary card and the bar chart run their own queries and redraw in
 * place when their switches are clicked, and the label texts record which mode each card is
 * showing.
 */
package com.fenritor.chatterboxxxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NeoIndex2 extends AppCompatActivity {

    /**
     * Returning true makes the inflated menu show; its items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_neo_index, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the search dialog, the Home button opens the drawer dialog.
        int id = item.getItemId();
        // A new Dialogs helper is built on each selection, and the activity keeps no reference to
        // it.
        Dialogs dialogs = new Dialogs();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            dialogs.searchDialog(NeoIndex2.this);
            // Returning true marks the search item as handled, so super is not called for it.
            return true;
        }

        if (id == android.R.id.home) {
            // There is no return here, so after the drawer dialog opens the home item still falls
            // through to super.
            dialogs.drawerDialog(NeoIndex2.this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is switched before the layout is inflated, so the layout's texts and the
        // strings fetched through getString follow it alike.
        setLanguage();
        setContentView(R.layout.activity_neo_index2);
        setLightMode();
        OtherMethods otherMethods = new OtherMethods();
        otherMethods.getMonthDaysLeft();
        Databases databases = new Databases();
        Dialogs dialogs = new Dialogs();

        // First run detect
        if (detectFirstRun()) {
            databases.createTable(this);
            categoryList();
        }

        // Toolbar and drawer
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar gives null when the theme has no action bar, so this code expects
        // one; the home button it enables shows the menu icon and opens the drawer dialog through
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        //Fingerprint check
        Settings settings=new Settings();
        // The flag under key s3 decides whether the fingerprint dialog is shown at start.
        if(settings.checkStatus("s3",this)){
            dialogs.fingerprintDialogue(this,1);
        }

        // Set card items
        final ArrayList<Integer> id = new ArrayList<>();
        final ArrayList<String> price = new ArrayList<>();
        final ArrayList<String> category = new ArrayList<>();
        final ArrayList<String> date = new ArrayList<>();
        final ArrayList<String> time = new ArrayList<>();
        final ArrayList<String> type = new ArrayList<>();
        final ArrayList<String> notes = new ArrayList<>();
        final ArrayList<String> others = new ArrayList<>();

        // Read all transactions
        final int count = databases.readTransactions("SELECT * FROM bookkeeping ORDER BY date DESC, time DESC", id, price, category, date, time, type, notes, others);

        // Transactions summary card
        tranCard("month");
        final ImageView swapIcon = findViewById(R.id.swapIcon);
        RelativeLayout swap=findViewById(R.id.swap);
        // The expense label's current text serves as the mode flag. tranCard rewrites both labels,
        // so each click toggles between month and day totals and swaps the icon to match.
        swap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView expenseText = findViewById(R.id.expenseText);
                // By month-->day
                if (expenseText.getText().toString().equals(getString(R.string.widget_expense))) {
                    swapIcon.setImageResource(R.drawable.ic_moon);
                    tranCard("day");

                // By day-->month
                } else if (expenseText.getText().toString().equals(getString(R.string.expense_today))) {
                    swapIcon.setImageResource(R.drawable.ic_sun);
                    tranCard("month");
                }
            }
        });
        LinearLayout allTran=findViewById(R.id.allTran);
        allTran.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The list activity receives the lists read in onCreate, not a new query, so it
                // shows what was loaded when this screen was created; the others list is not
                // passed.
                Intent in = new Intent(NeoIndex2.this, TransactionList.class);
                in.putExtra("title",getString(R.string.all_tran));
                in.putExtra("count", count);
                // For display
                in.putIntegerArrayListExtra("id", id);
                in.putStringArrayListExtra("category", category);
                in.putStringArrayListExtra("price", price);
                in.putStringArrayListExtra("date", date);
                in.putStringArrayListExtra("time", time);
                in.putStringArrayListExtra("type", type);
                in.putStringArrayListExtra("notes", notes);
                // For total
                in.putExtra("isTotal",true);
                startActivity(in);
            }
        });

        // Tran analysis chart card
        final BarChart mChart = findViewById(R.id.analysis);
        analysisCard(mChart, 0);
        final TextView analysisTitle = findViewById(R.id.analysisTitle);
        final TextView analysisSwitch=findViewById(R.id.analysis_switch);
        // Clicking while the switch reads the in string selects income (type 1) and relabels it
        // out; clicking again returns to expense (type 0) and the first title.
        analysisSwitch.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(analysisSwitch.getText().toString().equals(getString(R.string.in))){
                    analysisTitle.setText(R.string.analysis_data_title2);
                    analysisSwitch.setText(R.string.out);
                    analysisCard(mChart,1);
                }else if(analysisSwitch.getText().toString().equals(getString(R.string.out))){
                    analysisTitle.setText(R.string.analysis_data_title);
                    analysisSwitch.setText(R.string.in);
                    analysisCard(mChart,0);
                }
            }
        });
        LinearLayout analysisAll=findViewById(R.id.analysisAll);
        analysisAll.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent in = new Intent(NeoIndex2.this, Analysis.class);
                startActivity(in);
            }
        });

        // Latest transactions card
        TextView newTran=findViewById(R.id.newTran);
        newTran.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent in = new Intent(NeoIndex2.this, AddTransaction.class);
                startActivity(in);
            }
        });
        // Only the first five rows of the lists reach the card, and the container found here is
        // where the cards are appended.
        latestTranCard(this, findViewById(R.id.latestTranContainer), id, price, category, date, time, type, notes, count);

    }
    /**
     * Redraws the seven-day bar chart: type 0 shows expense and any other value shows income. Both
     * data sets are built on every call, and only one of them goes into the BarData.
     */
    private void analysisCard(BarChart mChart, int type) {

        OtherMethods otherMethods = new OtherMethods();
        Databases databases = new Databases();

        ArrayList<String> xAxisName = new ArrayList<>();
        // The arguments fall by 24 from 144 to 48, and the last two labels are fixed strings,
        // giving seven labels from oldest to newest; IndexAxisValueFormatter shows label i under
        // the bar at x index i.
        xAxisName.add(otherMethods.getYesterdayNoYear(144));
        xAxisName.add(otherMethods.getYesterdayNoYear(120));
        xAxisName.add(otherMethods.getYesterdayNoYear(96));
        xAxisName.add(otherMethods.getYesterdayNoYear(72));
        xAxisName.add(otherMethods.getYesterdayNoYear(48));
        xAxisName.add(getString(R.string.analysis_yesterday));
        xAxisName.add(getString(R.string.analysis_today));

        // Get chart data
        ArrayList<Float> dataExp = databases.preTransactions("-");
        ArrayList<Float> dataInc = databases.preTransactions("+");

        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(true);
        // Axis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setAxisLineColor(getColor(R.color.colorWhite));
        // There is one tick per day name, so each bar gets its own label.
        xAxis.setLabelCount(xAxisName.size());
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisName));

        // Data list
        ArrayList<BarEntry> expense = new ArrayList<>();
        ArrayList<BarEntry> income = new ArrayList<>();

        // The loop runs over the expense list, so the income list must be at least as long. When
        // both hold seven values, the bars sit at x 0 to 6 under the seven labels.
        for (int i = 0; i < dataExp.size(); i++) {
            expense.add(new BarEntry(i, dataExp.get(i)));
            income.add(new BarEntry(i, dataInc.get(i)));
        }

        // Data set
        BarDataSet dSexpense = new BarDataSet(expense, getString(R.string.analysis_expense));
        dSexpense.setColor(getColor(R.color.colorMain1));

        BarDataSet dSincome = new BarDataSet(income, getString(R.string.analysis_income));
        dSincome.setColor(getColor(R.color.colorMain2));

        // Data
        BarData data;
        if (type == 0) {
            data = new BarData(dSexpense);
        } else {
            data = new BarData(dSincome);
        }

        // notifyDataSetChanged makes the chart recompute its bounds for the new data, and
        // invalidate redraws it; without them a switch would keep showing the previous set.
        mChart.setData(data);
        mChart.notifyDataSetChanged();
        mChart.invalidate();

        // Remove label
        Legend legend = mChart.getLegend();
        // The legend, both y axes and the description are hidden, leaving only the bars and the
        // day labels.
        legend.setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.setFitBars(true);
        mChart.getDescription().setEnabled(false);

    }
    /**
     * Appends one tappable card per row for indices 0 up to count minus one, at most five, which
     * are the newest given the query order. Nothing is added when count is zero or negative, and
     * every list must hold at least count entries.
     */
    private void latestTranCard(final Context context, LinearLayout floor, final ArrayList<Integer> id, final ArrayList<String> price, final ArrayList<String> category, final ArrayList<String> date, final ArrayList<String> time, final ArrayList<String> type, final ArrayList<String> notes, int count) {
        OtherMethods otherMethods = new OtherMethods();
        if (count > 0) {
            if (count > 5) {
                // The cap changes only the local parameter; the caller's count is unchanged.
                count = 5;
            }
            for (int i = 0; i < count; i++) {
                LinearLayout card = new LinearLayout(context);
                TypedValue outValue=new TypedValue();
                // The theme attribute selectableItemBackground is resolved to a resource id and
                // read back as a drawable, so the card shows the standard touch feedback as a
                // foreground over its own card background.
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                int[] attribute= new int[]{ android.R.attr.selectableItemBackground };
                TypedArray typedArray=context.getTheme().obtainStyledAttributes(outValue.resourceId,attribute);
                Drawable selectDrawable = typedArray.getDrawable(0);
                // The TypedArray must be recycled once the drawable has been read from it.
                typedArray.recycle();
                card.setForeground(selectDrawable);
                card.setBackground(getDrawable(R.drawable.bg_card));
                card.setOrientation(LinearLayout.VERTICAL);
                // Padding and margin are raw pixels, not dp, so their visual size depends on
                // screen density.
                card.setPadding(35, 35, 35, 35);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cardParams.topMargin = 35;
                card.setLayoutParams(cardParams);
                // index is a final copy of i, so each click listener keeps the row it was built
                // for.
                final int index = i;

                RelativeLayout line1 = new RelativeLayout(context);
                RelativeLayout line2 = new RelativeLayout(context);
                TextView categoryText = new TextView(context);
                categoryText.setText(category.get(i));
                categoryText.setTextSize(14f);
                categoryText.setTextColor(getColor(R.color.colorNeoBlack));
                TextView priceText = new TextView(context);
                // The sign from type goes before the amount, so type "-" and price "12.50" give
                // "-12.50". Only "+" and "-" get a colour; any other value keeps the default text
                // colour.
                String priceString = type.get(i) + price.get(i);
                priceText.setText(priceString);
                priceText.setGravity(Gravity.END);
                priceText.setTextSize(14f);
                if (type.get(i).equals("+")) {
                    priceText.setTextColor(getColor(R.color.colorMain2));
                } else if (type.get(i).equals("-")) {
                    priceText.setTextColor(getColor(R.color.colorMain1));
                }
                RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Pins the view to the end edge.
                priceParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                priceText.setLayoutParams(priceParams);
                TextView notesText = new TextView(context);
                notesText.setText(notes.get(i));
                notesText.setTextSize(12f);
                TextView dateText = new TextView(context);
                // The language code is read for every card and passed to displayDate with the
                // stored date string, and the time is appended after a space.
                int lang=otherMethods.getLangCode(NeoIndex2.this);
                String dateString=otherMethods.displayDate(date.get(i),lang)+ " "+time.get(i);
                dateText.setText(dateString);
                dateText.setGravity(Gravity.END);
                dateText.setTextSize(12f);
                RelativeLayout.LayoutParams dateTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each line is a RelativeLayout, so the start text and the end-aligned text share
                // one row; without the end rule the two views would overlap at the start.
                dateTextParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                dateText.setLayoutParams(dateTextParams);
                line1.addView(categoryText);
                line1.addView(priceText);
                line2.addView(notesText);
                line2.addView(dateText);
                card.addView(line1);
                card.addView(line2);

                card.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The detail screen gets every field of the clicked row, each under its
                        // own key, with id passed as an Integer extra.
                        Intent detail = new Intent(context, Details.class);
                        detail.putExtra("id", id.get(index));
                        detail.putExtra("price", price.get(index));
                        detail.putExtra("category", category.get(index));
                        detail.putExtra("date", date.get(index));
                        detail.putExtra("time", time.get(index));
                        detail.putExtra("type", type.get(index));
                        detail.putExtra("notes", notes.get(index));
                        startActivity(detail);
                    }
                });
                floor.addView(card);
            }
        }
    }
    /**
     * Fills the income and expense totals for "day" or "month" and rebinds the summary card's
     * click to the matching transaction list. Any other period sets no labels, runs no query and
     * shows zero totals with an empty title.
     */
    private void tranCard(String period){
        OtherMethods otherMethods = new OtherMethods();
        Databases databases = new Databases();
        String moneyUnit = getString(R.string.money_sign);
        // Transactions
        ArrayList<Integer> id = new ArrayList<>();
        ArrayList<String> price = new ArrayList<>();
        ArrayList<String> category = new ArrayList<>();
        ArrayList<String> date = new ArrayList<>();
        ArrayList<String> time = new ArrayList<>();
        ArrayList<String> type = new ArrayList<>();
        ArrayList<String> notes = new ArrayList<>();
        ArrayList<String> others = new ArrayList<>();
        int count=0;
        final String title;

        TextView expenseText =findViewById(R.id.expenseText);
        TextView incomeText =findViewById(R.id.incomeText);
        if(period.equals("day")){
            expenseText.setText(R.string.expense_today);
            incomeText.setText(R.string.income_today);
            title = getString(R.string.tran_today);
            // The value from getYesterday(0) is matched exactly against the date column, so only
            // rows stored with that same string are counted.
            String today=otherMethods.getYesterday(0);
            count= databases.readTransactions("SELECT * FROM bookkeeping WHERE date = '"+today+"' ORDER BY date DESC, time DESC",  id, price, category, date, time, type, notes, others);
        }else if(period.equals("month")){
            expenseText.setText(R.string.widget_expense);
            incomeText.setText(R.string.widget_income);
            title = getString(R.string.tran_this_month);
            // The month range is a text comparison: with prefix Y-M it runs from Y-M-01 to Y-M-31.
            // That covers every day of any month as long as dates are stored zero-padded in that
            // form.
            String yearMonth=otherMethods.getDate().get(0)+"-"+otherMethods.getDate().get(1);
            count=databases.readTransactions("SELECT * FROM bookkeeping WHERE date BETWEEN '"+yearMonth+"-01' AND '"+yearMonth+"-31' ORDER BY date DESC, time DESC",  id, price, category, date, time, type, notes, others);
        }else{
            title="";
        }
        // An effectively final copy is needed so the listener below can read the count.
        final int finalCount=count;

        // Total
        LinearLayout inOutLayout=findViewById(R.id.inOutCard);
        // Each call replaces the previous listener, so after a swap the card opens the list for
        // the period now shown.
        inOutLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Open tran list
                Intent in = new Intent(NeoIndex2.this, TransactionList.class);
                in.putExtra("title",title);
                in.putExtra("count", finalCount);
                // For display
                in.putIntegerArrayListExtra("id", id);
                in.putStringArrayListExtra("category", category);
                in.putStringArrayListExtra("price", price);
                in.putStringArrayListExtra("date", date);
                in.putStringArrayListExtra("time", time);
                in.putStringArrayListExtra("type", type);
                in.putStringArrayListExtra("notes", notes);
                // For total
                in.putExtra("isTotal",true);
                startActivity(in);
            }
        });
        TextView incomeT = findViewById(R.id.income);
        TextView expenseT = findViewById(R.id.expense);
        if (count > 0) {
            // BigDecimal parses each price string exactly and adds without binary rounding, so
            // "0.10" plus "0.20" gives "0.30". A price that is not a valid number throws
            // NumberFormatException.
            BigDecimal income = new BigDecimal("0");
            BigDecimal expense = new BigDecimal("0");
            for (int i = 0; i < count; i++) {
                // Rows whose type is neither sign add to neither total.
                if (type.get(i).equals("+")) {
                    income = income.add(new BigDecimal(price.get(i)));
                }
                if (type.get(i).equals("-")) {
                    expense = expense.add(new BigDecimal(price.get(i)));
                }
            }
            incomeT.setText(moneyUnit + income.toString());
            expenseT.setText(moneyUnit + expense.toString());
        } else {
            // Concatenating the double 0.0 shows the money sign followed by "0.0".
            incomeT.setText(moneyUnit + 0.0);
            expenseT.setText(moneyUnit + 0.0);
        }

    }
    /**
     * Writes the default category names under key list in the category preferences; onCreate calls
     * it only on the first run. A HashSet keeps no order, and commit writes synchronously before
     * returning.
     */
    private void categoryList() {
        // Set category fields
        Set<String> category = new HashSet<>();

        category.add("Daily Supplies");
        category.add("Foods");
        category.add("Laundry");
        category.add("Clothing");
        category.add("Electronic Products");
        category.add("Transportation");
        category.add("Entertainment");
        category.add("Travel");
        category.add("Books");
        category.add("Gifts");
        category.add("Communication fee");
        category.add("Rents");

        SharedPreferences preferences = getSharedPreferences("category", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("list", category);
        editor.commit();
    }
    /**
     * Key s2 of the settings preferences selects night mode. When the key is absent it defaults to
     * false and light mode is forced. The mode applies app-wide through AppCompatDelegate.
     */
    private void setLightMode() {
        //For DarkMode
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        Boolean darkMode = preferences.getBoolean("s2", false);
        if (darkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
    /**
     * Reads the flag, which defaults to true when absent, then stores false. So the first call
     * ever returns true and every later call returns false, and commit saves the change before
     * returning.
     */
    private Boolean detectFirstRun(){
        SharedPreferences preferences = getSharedPreferences("first", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Boolean firstRun = preferences.getBoolean("first", true);
        editor.putBoolean("first", false);
        editor.commit();
        return firstRun;
    }
    /**
     * Key lang of the settings preferences: "zh" and "en" override the resource locale, while an
     * empty or any other value leaves the device locale untouched. It must run before
     * setContentView, as onCreate does.
     */
    private void setLanguage(){
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        String lang = settings.getString("lang", "");
        if (lang.equals("zh")) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration config = getResources().getConfiguration();
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
            getResources().updateConfiguration(config, dm);
        } else if (lang.equals("en")) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration config = getResources().getConfiguration();
            config.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(config, dm);
        }
    }
}
