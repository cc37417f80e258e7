/*
 * Shows one month of bookkeeping split by category: a card with the month's income and expense
 * totals, one row per category with a percentage bar, and a pie chart of the same shares. The
 * fields year, month and yearMonth hold the selected month and feed every query. The month picker
 * rewrites them and then re-runs tranCard, drawCategoryBar and drawPieChart. drawCategoryBar must
 * run before drawPieChart because it fills the two lists the chart reads. Tapping a category row
 * loads that category's transactions and opens TransactionList, and the menu leads to
 * AnalysisYear.
 */
package com.fenritor.chatterboxxxx;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Analysis extends AppCompatActivity {
    /**
     * Slice palette handed to the pie data set; with more categories than colors the data set
     * reuses them in order.
     */
    private static final int[] COLORS = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120),
            Color.rgb(106, 167, 134), Color.rgb(53, 194, 209), Color.rgb(64, 89, 128),
            Color.rgb(149, 165, 124), Color.rgb(217, 184, 162), Color.rgb(191, 134, 134),
            Color.rgb(179, 48, 80), Color.rgb(192, 255, 140), Color.rgb(255, 247, 140),
            Color.rgb(255, 208, 140), Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
    private OtherMethods otherMethods = new OtherMethods();
    /**
     * Field initializers run before onCreate, so the first draw uses elements 0 and 1 of getDate()
     * as year and month; the three fields must stay in step, which is why the picker listener
     * rewrites all of them together.
     */
    private String yearMonth = otherMethods.getDate().get(0) + "-" + otherMethods.getDate().get(1);
    private String year = otherMethods.getDate().get(0).toString();
    private String month = otherMethods.getDate().get(1).toString();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose R.id.year item is handled below.
        getMenuInflater().inflate(R.menu.menu_analysis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the year item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.year) {
            startActivity(new Intent(Analysis.this, AnalysisYear.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        // Fills the totals card before the category list and chart are built.
        tranCard();
        // Fresh lists on each redraw, because drawCategoryBar only appends to them and stale
        // entries would add extra pie slices.
        ArrayList<String> categoryList = new ArrayList<>();
        ArrayList<Integer> percentList = new ArrayList<>();
        // Expense ("-") is the view shown first.
        drawCategoryBar("-", R.id.container, categoryList, percentList);
        drawPieChart(categoryList, percentList);

        // The picker spans 24 months before and after the current month, with five months visible
        // at once.
        Calendar startMonth = Calendar.getInstance();
        startMonth.add(Calendar.MONTH, -24);
        Calendar endMonth = Calendar.getInstance();
        endMonth.add(Calendar.MONTH, 24);
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(this, R.id.monthView)
                .range(startMonth, endMonth)
                .datesNumberOnScreen(5)
                .mode(HorizontalCalendar.Mode.MONTHS)
                .configure()
                .formatMiddleText("MMM")
                .formatBottomText("yyyy")
                .showTopText(false)
                .showBottomText(true)
                .textColor(getColor(R.color.colorMain2), getColor(R.color.colorMain1))
                .textSize(0f, 20f, 14f)
                .selectorColor(getColor(R.color.colorMain1))
                .end()
                .build();

        final TextView expenseText = findViewById(R.id.expenseText);
        final TextView incomeText = findViewById(R.id.incomeText);
        final TextView expense = findViewById(R.id.expense);
        final TextView income = findViewById(R.id.income);
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                // Formats the picked month as a four-digit year and a zero-padded two-digit month
                // joined by "-", the same form the queries splice in before "-01" and "-31".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                yearMonth = simpleDateFormat.format(date.getTime());
                // Splitting on "-" gives the year as part 0 and the month as part 1.
                year = yearMonth.split("-")[0];
                month = yearMonth.split("-")[1];
                tranCard();
                // A month change always returns to the expense view, so the labels get the same
                // highlight the expense click handler sets.
                expenseText.setTextColor(getColor(R.color.colorNeoBlack));
                expense.setTextColor(getColor(R.color.colorMain1));
                incomeText.setTextColor(getColor(R.color.colorLine));
                income.setTextColor(getColor(R.color.colorLine));
                ArrayList<String> categoryList = new ArrayList<>();
                ArrayList<Integer> percentList = new ArrayList<>();
                drawCategoryBar("-", R.id.container, categoryList, percentList);
                drawPieChart(categoryList, percentList);
            }
        });

        LinearLayout expenseLayout = findViewById(R.id.expenseLayout);
        expenseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expense labels become active and income labels grey, and then the list and chart
                // are rebuilt for type "-".
                expenseText.setTextColor(getColor(R.color.colorNeoBlack));
                expense.setTextColor(getColor(R.color.colorMain1));
                incomeText.setTextColor(getColor(R.color.colorLine));
                income.setTextColor(getColor(R.color.colorLine));
                ArrayList<String> categoryList = new ArrayList<>();
                ArrayList<Integer> percentList = new ArrayList<>();
                drawCategoryBar("-", R.id.container, categoryList, percentList);
                drawPieChart(categoryList, percentList);
            }
        });

        LinearLayout incomeLayout = findViewById(R.id.incomeLayout);
        incomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the expense handler: income labels become active, and the rows and
                // chart are rebuilt for type "+".
                expenseText.setTextColor(getColor(R.color.colorLine));
                expense.setTextColor(getColor(R.color.colorLine));
                incomeText.setTextColor(getColor(R.color.colorNeoBlack));
                income.setTextColor(getColor(R.color.colorMain2));
                ArrayList<String> categoryList = new ArrayList<>();
                ArrayList<Integer> percentList = new ArrayList<>();
                drawCategoryBar("+", R.id.container, categoryList, percentList);
                drawPieChart(categoryList, percentList);
            }
        });
    }

    /**
     * Builds one slice per category from the two parallel lists, which must be the same length and
     * aligned by index; drawCategoryBar keeps them so by appending to both in the same step.
     */
    private void drawPieChart(ArrayList<String> categoryList, ArrayList<Integer> percentList) {
        PieChart pieChart = findViewById(R.id.pieChart);
        pieChart.setTouchEnabled(true);
        // With percent values on, the chart shows each value as a share of the slice total, so
        // truncated integers still add up to 100%, e.g. 33, 33, 33 each show as 33.3%.
        pieChart.setUsePercentValues(true);
        pieChart.setHoleColor(getColor(R.color.colorWhite));
        pieChart.setHoleRadius(50);
        // A transparent circle slightly larger than the hole (55 against 50) draws a thin
        // translucent ring around it.
        pieChart.setTransparentCircleRadius(55);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationEnabled(true);
        pieChart.setRotationAngle(100);

        List<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            entries.add(new PieEntry(percentList.get(i), categoryList.get(i)));
        }
        // The data set label is empty, so the legend shows only the per-entry category labels.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(COLORS);
        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        pieChart.setDrawSliceText(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setWordWrapEnabled(true);
        // Forces a redraw so the new data appears at once.
        pieChart.invalidate();
    }

    /**
     * type is the sign used in the stored rows ("-" expense, "+" income); idInt names the
     * container, which is cleared and rebuilt on each call so repeated calls do not stack rows;
     * the names and whole percents are appended to the caller's lists for the pie chart.
     */
    private void drawCategoryBar(final String type, int idInt,
                                 ArrayList<String> categoryList, ArrayList<Integer> percentList) {
        final ArrayList<String> category = new ArrayList<>();
        final Databases databases = new Databases();
        // readCategories fills category, and its return value is used as the number of entries to
        // read from it.
        final int count = databases.readCategories(category, type, year, month);
        // Element 0 of calculateMoney for "all" is taken as the month's total for this type, the
        // denominator of every percentage below.
        final float all = databases.calculateMoney("all", type, year, month)[0];

        LinearLayout linearLayout = findViewById(idInt);
        linearLayout.removeAllViews();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // For each category, element 0 is read as its amount and element 1, cast to int,
                // as its number of transactions.
                final float money = databases.
                        calculateMoney(category.get(i), type, year, month)[0];
                final int countNum = (int) databases.
                        calculateMoney(category.get(i), type, year, month)[1];
                // The ".0%" pattern multiplies by 100 and keeps one decimal, so 45 out of 120
                // (0.375) shows as "37.5%".
                DecimalFormat decimalFormat = new DecimalFormat(".0%");
                String percent = decimalFormat.format(money / all);
                // The bar and pie use a truncated whole percent, so the same 0.375 becomes 37
                // here.
                final int percentInt = (int) (money / all * 100f);

                categoryList.add(category.get(i));
                percentList.add(percentInt);

                // A 1-pixel divider is added under the bar to separate rows.
                View line = new View(this);
                line.setBackgroundColor(getColor(R.color.colorLine));
                RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                lineLp.topMargin = 30;
                line.setLayoutParams(lineLp);

                TextView categoryTv = new TextView(this);
                categoryTv.setText(category.get(i) + " (" + countNum + ")");
                categoryTv.setTextColor(getColor(R.color.colorNeoBlack));
                categoryTv.setTextSize(16);
                TextView percentTv = new TextView(this);
                percentTv.setText(percent);
                percentTv.setTextSize(16);
                percentTv.setTextColor(getColor(R.color.colorMain2));
                // The horizontal style attribute makes this a progress bar instead of a spinner;
                // with max 100, percentInt is used as the progress directly.
                ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                pb.setMax(100);
                pb.setProgress(percentInt);
                RelativeLayout relativeLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams percentTvLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The percent text is pinned to the right edge, so it shares a line with the
                // left-aligned category text.
                percentTvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                percentTv.setLayoutParams(percentTvLp);
                percentTv.setGravity(Gravity.RIGHT);
                relativeLayout.addView(categoryTv);
                relativeLayout.addView(percentTv);

                LinearLayout layout = new LinearLayout(this);
                // Padding values are raw pixels, not dp.
                layout.setPadding(60, 30, 60, 0);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(relativeLayout);
                layout.addView(pb);
                layout.addView(line);
                TypedValue outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground to a drawable and sets it as the
                // row's foreground, so touch feedback draws over the row's children; the
                // TypedArray is recycled once the drawable is read.
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getTheme().obtainStyledAttributes(outValue.resourceId, attribute);
                Drawable backgroundResource = typedArray.getDrawable(0);
                typedArray.recycle();
                layout.setForeground(backgroundResource);
                // The click listener needs an effectively final copy of the loop index.
                final int finalI = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parallel lists that readTransactions fills one entry per row, in query
                        // order.
                        ArrayList<Integer> id = new ArrayList<>();
                        ArrayList<String> price = new ArrayList<>();
                        ArrayList<String> categoryList = new ArrayList<>();
                        ArrayList<String> date = new ArrayList<>();
                        ArrayList<String> time = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();
                        ArrayList<String> notes = new ArrayList<>();
                        ArrayList<String> others = new ArrayList<>();
                        // Quotes in the category name are doubled so the SQL literal stays intact
                        String searchSql = "SELECT * FROM bookkeeping " +
                                "WHERE date BETWEEN '" + yearMonth + "-01' " +
                                "AND '" + yearMonth + "-31' " +
                                "AND category='" + category.get(finalI).replace("'", "''") + "' " +
                                "AND type='" + type + "' " +
                                "ORDER BY date DESC, time DESC";
                        // rows is the number of transactions found and is passed on as the "count"
                        // extra.
                        int rows = databases.readTransactions(searchSql, id, price,
                                categoryList, date, time, types, notes, others);

                        // The title reuses countNum from when the row was drawn, not the fresh
                        // query's row count.
                        String title = category.get(finalI) + " (" + countNum + ")";
                        // Each parallel list goes into the intent under its own key, and isTotal
                        // is set to true.
                        Intent intent = new Intent(Analysis.this, TransactionList.class);
                        intent.putExtra("title", title);
                        intent.putExtra("count", rows);
                        intent.putIntegerArrayListExtra("id", id);
                        intent.putStringArrayListExtra("category", categoryList);
                        intent.putStringArrayListExtra("price", price);
                        intent.putStringArrayListExtra("date", date);
                        intent.putStringArrayListExtra("time", time);
                        intent.putStringArrayListExtra("type", types);
                        intent.putStringArrayListExtra("notes", notes);
                        intent.putStringArrayListExtra("others", others);
                        intent.putExtra("isTotal", true);
                        startActivity(intent);
                    }
                });
                linearLayout.addView(layout);
            }
        }
    }

    /**
     * Queries every transaction in yearMonth and sums the price strings into income ("+") and
     * expense ("-"); rows of any other type count toward neither total.
     */
    private void tranCard() {
        final TextView expenseText = findViewById(R.id.expenseText);
        final TextView incomeText = findViewById(R.id.incomeText);
        final TextView income = findViewById(R.id.income);
        final TextView expense = findViewById(R.id.expense);
        Databases databases = new Databases();
        // The currency sign from resources is prefixed to both totals.
        String sign = getString(R.string.money_sign);
        ArrayList<Integer> id = new ArrayList<>();
        ArrayList<String> price = new ArrayList<>();
        ArrayList<String> category = new ArrayList<>();
        ArrayList<String> date = new ArrayList<>();
        ArrayList<String> time = new ArrayList<>();
        ArrayList<String> type = new ArrayList<>();
        ArrayList<String> notes = new ArrayList<>();
        ArrayList<String> others = new ArrayList<>();
        // The card labels are reset on each call.
        expenseText.setText(R.string.widget_expense);
        incomeText.setText(R.string.widget_income);
        String searchSql = "SELECT * FROM bookkeeping " +
                "WHERE date BETWEEN '" + yearMonth + "-01' " +
                "AND '" + yearMonth + "-31' " +
                "ORDER BY date DESC, time DESC";
        int count = databases.readTransactions(searchSql, id, price, category,
                date, time, type, notes, others);

        if (count > 0) {
            // BigDecimal built from the stored price strings keeps sums exact, e.g. "0.1" plus
            // "0.2" gives 0.3 rather than a float approximation.
            BigDecimal incomeNum = new BigDecimal("0");
            BigDecimal expenseNum = new BigDecimal("0");
            for (int j = 0; j < count; j++) {
                if (type.get(j).equals("+")) {
                    incomeNum = incomeNum.add(new BigDecimal(price.get(j)));
                }
                if (type.get(j).equals("-")) {
                    expenseNum = expenseNum.add(new BigDecimal(price.get(j)));
                }
            }
            income.setText(sign + incomeNum.toString());
            expense.setText(sign + expenseNum.toString());
        } else {
            // With no rows, both totals show the sign followed by "0.0".
            income.setText(sign + 0.0);
            expense.setText(sign + 0.0);
        }
    }
}
