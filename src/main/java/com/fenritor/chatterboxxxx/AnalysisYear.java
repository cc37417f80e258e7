/*
 * Shows a one-year summary of bookkeeping records, with separate expense ("-") and income ("+")
 * views. On start it fills in the year's income and expense totals and builds one tappable row per
 * category showing that category's share of the selected type. It passes those category names and
 * truncated percentages to a pie chart and plots twelve monthly bars. Two header layouts switch
 * between the views; each switch rebuilds the category rows, pie chart and bar chart, while the
 * totals stay as first computed. Every query uses the year fixed when the activity is created.
 */
package com.fenritor.chatterboxxxx;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AnalysisYear extends AppCompatActivity {

    private OtherMethods otherMethods = new OtherMethods();
    /**
     * Field initializers run in declaration order, so otherMethods must stay above this line. The
     * year is read once per activity instance and becomes the range "year-01-01" to "year-12-31"
     * in the queries below.
     */
    private String year = otherMethods.getDate().get(0).toString();
    /**
     * Pie slice colors, fifteen in all. MPAndroidChart reuses the list from the start when there
     * are more slices, so a sixteenth category gets the first pink again.
     */
    private static final int[] COLORS = {
            //粉色
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7),
            //黄色
            Color.rgb(254, 247, 120), Color.rgb(106, 167, 134),
            //水蓝
            Color.rgb(53, 194, 209), Color.rgb(64, 89, 128),
            Color.rgb(149, 165, 124), Color.rgb(217, 184, 162),
            Color.rgb(191, 134, 134), Color.rgb(179, 48, 80),
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            //蓝
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_year);

        // The totals are filled only here; the tab handlers below do not recompute them.
        tranCard();

        //Category chart
        final ArrayList<String> categoryList = new ArrayList<>();
        final ArrayList<Integer> percentList = new ArrayList<>();
        // drawCategoryBar fills both lists, so it must run before drawPieChart reads them. The
        // expense view ("-" with bar type 0) is the initial state.
        drawCategoryBar("-", R.id.container, categoryList, percentList);

        //Pie chart
        drawPieChart(categoryList, percentList);

        //Month Card
        final BarChart barChart = findViewById(R.id.analysis);
        monthCard(barChart, 0, year);

        final TextView etv = findViewById(R.id.expenseText);
        final TextView itv = findViewById(R.id.incomeText);
        final TextView ev = findViewById(R.id.expense);
        final TextView iv = findViewById(R.id.income);
        final LinearLayout el = findViewById(R.id.expenseLayout);
        final LinearLayout il = findViewById(R.id.incomeLayout);

        // Selecting expense highlights its label and amount, greys the income pair, and redraws
        // all three charts for "-".
        el.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etv.setTextColor(getColor(R.color.colorNeoBlack));
                ev.setTextColor(getColor(R.color.colorMain1));
                itv.setTextColor(getColor(R.color.colorLine));
                iv.setTextColor(getColor(R.color.colorLine));
                // New lists are needed on every tap because drawCategoryBar only appends. Reusing
                // old lists would give the pie a second copy of every category.
                ArrayList<String> categoryList = new ArrayList<>();
                ArrayList<Integer> percentList = new ArrayList<>();
                drawCategoryBar("-", R.id.container, categoryList, percentList);
                drawPieChart(categoryList, percentList);
                monthCard(barChart, 0, year);
            }
        });

        // Same steps as the expense handler, with "+", bar type 1 and colorMain2 for the
        // highlighted amount.
        il.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etv.setTextColor(getColor(R.color.colorLine));
                ev.setTextColor(getColor(R.color.colorLine));
                itv.setTextColor(getColor(R.color.colorNeoBlack));
                iv.setTextColor(getColor(R.color.colorMain2));
                ArrayList<String> categoryList = new ArrayList<>();
                ArrayList<Integer> percentList = new ArrayList<>();
                drawCategoryBar("+", R.id.container, categoryList, percentList);
                drawPieChart(categoryList, percentList);
                monthCard(barChart, 1, year);
            }
        });


    }

    /**
     * Reads every record dated in the year, newest first, into parallel lists where index i of
     * each list belongs to the same record, then sums price by type.
     */
    private void tranCard() {
        Databases databases = new Databases();
        String moneySign = getString(R.string.money_sign);
        //查找账单
        ArrayList<Integer> id = new ArrayList<>();
        ArrayList<String> price = new ArrayList<>();
        ArrayList<String> category = new ArrayList<>();
        ArrayList<String> date = new ArrayList<>();
        ArrayList<String> time = new ArrayList<>();
        ArrayList<String> type = new ArrayList<>();
        ArrayList<String> notes = new ArrayList<>();
        ArrayList<String> others = new ArrayList<>();
        TextView etv = findViewById(R.id.expenseText);
        TextView itv = findViewById(R.id.incomeText);

        etv.setText("本年支出");
        itv.setText("本年收入");

        // readTransactions returns the row count, and the loop below relies on it matching the
        // size of the filled lists.
        int count = databases.readTransactions("SELECT * FROM bookkeeping WHERE date BETWEEN '" + year + "-01-01' AND '" + year + "-12-31' ORDER BY date DESC, time DESC", id, price, category, date, time, type, notes, others);
        //计算钱数
        TextView incomeView = findViewById(R.id.income);
        TextView expenseView = findViewById(R.id.expense);
        if (count > 0) {
            // BigDecimal keeps the sums exact and carries the larger scale of its inputs, so
            // "12.50" plus "3.5" gives "16.00". Each price must be a plain decimal string or the
            // constructor throws NumberFormatException.
            BigDecimal income = new BigDecimal("0");
            BigDecimal expense = new BigDecimal("0");
            // A record whose type is neither "+" nor "-" is added to neither total.
            for (int i = 0; i < count; i++) {
                //计算收入
                if (type.get(i).equals("+")) {
                    income = income.add(new BigDecimal(price.get(i)));
                }
                //计算支出
                if (type.get(i).equals("-")) {
                    expense = expense.add(new BigDecimal(price.get(i)));
                }
            }
            incomeView.setText(moneySign + income.toString());
            expenseView.setText(moneySign + expense.toString());
        } else {
            // With no records the amount is the double 0.00, which string concatenation renders as
            // "0.0".
            incomeView.setText(moneySign + 0.00);
            expenseView.setText(moneySign + 0.00);
        }
    }

    //月份分析
    private void monthCard(BarChart barChart, int type, String year) {
        // Both series are loaded each time, even though only the one picked by type is shown.
        Databases databases = new Databases();
        // xM holds "1月" to "12月". IndexAxisValueFormatter later maps x index j to xM.get(j), so
        // bar j is month j + 1.
        ArrayList<String> xM = new ArrayList<>();
        for (int j = 1; j < 13; j++) {
            xM.add(j + "月");
        }
        // monthTransactions returns one float total per month of the year for the given type.
        ArrayList<Float> decM = databases.monthTransactions("-", year);
        ArrayList<Float> incM = databases.monthTransactions("+", year);

        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴显示位置
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setDrawLabels(true);//绘制标签文字
        xAxis.setTextSize(10);//x轴文字大小
        xAxis.setTextColor(Color.GRAY);//x轴文字颜色
        xAxis.setAxisLineColor(getColor(R.color.colorWhite));//清除X轴的线
        xAxis.setLabelCount(xM.size());//展示x轴标签数个
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xM));//设置x轴文字显示
        //list集合封装数据
        ArrayList<BarEntry> decL = new ArrayList<>();
        ArrayList<BarEntry> incL = new ArrayList<>();

        // The loop bound comes from decM but also indexes incM, so the income list must have at
        // least as many items.
        for (int j = 0; j < decM.size(); j++) {
            decL.add(new BarEntry(j, decM.get(j)));
            incL.add(new BarEntry(j, incM.get(j)));
        }
        //设置柱状图数据
        BarDataSet DecDataSet = new BarDataSet(decL, getString(R.string.analysis_expense));
        DecDataSet.setColor(getColor(R.color.colorMain1));
        BarDataSet IncDataSet = new BarDataSet(incL, getString(R.string.analysis_income));
        IncDataSet.setColor(getColor(R.color.colorMain2));
        //创建barData,并且将数据设置
        BarData barData = type == 0 ? new BarData(DecDataSet) : new BarData(IncDataSet);
        //将数据设置给chart
        barChart.setData(barData);

        // setData swaps in the new series, notifyDataSetChanged recomputes the axis ranges for it,
        // and invalidate triggers the redraw.
        barChart.notifyDataSetChanged();//刷新
        barChart.invalidate();
        barChart.getLegend().setEnabled(false);//关闭图例
        barChart.getAxisLeft().setEnabled(false);//关闭左y轴线
        barChart.getAxisRight().setEnabled(false);//关闭右y轴线
        barChart.setFitBars(true);//设置间隔
        barChart.getDescription().setEnabled(false);//清除图表右下角的描述
    }

    /**
     * percentList holds percentages that drawCategoryBar has already truncated.
     * setUsePercentValues recomputes shares from their sum, so 33 and 66 display as 33.3% and
     * 66.7%.
     */
    private void drawPieChart(ArrayList<String> categoryList, ArrayList<Integer> percentList) {
        PieChart pieChart = findViewById(R.id.pieChart);
        pieChart.setTouchEnabled(true);//设置可触摸
        pieChart.setUsePercentValues(true);//设置为百分比
        pieChart.setHoleColor(getColor(R.color.colorWhite));//中间空心圆颜色

        pieChart.setHoleRadius(50f);//内径占比
        pieChart.setTransparentCircleRadius(55f);//外径占比

        pieChart.setDrawCenterText(true);
        pieChart.setRotationEnabled(true);//可以转动
        pieChart.setRotationAngle(100f);//设置旋转角度

        List<PieEntry> entries = new ArrayList<>();
        // categoryList sets the loop bound, so percentList must be at least as long.
        for (int j = 0; j < categoryList.size(); j++) {
            // Slice j pairs value percentList[j] with label categoryList[j]. Empty lists give a
            // chart with no slices.
            entries.add(new PieEntry(percentList.get(j), categoryList.get(j)));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1.0f);//设置饼状图间隔
        dataSet.setSelectionShift(5f);//选中区域扩大的大小
        dataSet.setColors(COLORS);//设置颜色模板
        PieData data = new PieData(dataSet);
        data.setDrawValues(true);//是否将数据显示在饼图上
        // PercentFormatter appends a percent sign to the share the chart recomputed from the
        // values.
        data.setValueFormatter(new PercentFormatter());//显示百分比
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        pieChart.setDrawSliceText(false);//设置饼图上是否显示文字，别乱码了
        pieChart.getDescription().setEnabled(false);//清除图表右下角的描述
        pieChart.getLegend().setWordWrapEnabled(true);//图例在饼状图中间换行

        pieChart.invalidate();
    }

    //分类清单
    private void drawCategoryBar(String type, int layoutID, ArrayList<String> categoryList, ArrayList<Integer> percentList) {
        // Rebuilds the rows for this type in this year. It appends each category name and its
        // integer percentage to categoryList and percentList for the pie chart.
        ArrayList<String> category = new ArrayList<>();
        Databases databases = new Databases();
        int count = databases.readCategories(category, type, year, null);
        //账本顶部金额
        float TypeAmount = databases.calculateMoney("all", type, year, null)[0];
        //查找每个账单的总金额
        float CategoryAmount;
        //每项总金额比
        String ratio;
        //总金额比数
        int ratios;

        LinearLayout linearLayout = findViewById(layoutID);
        // Old rows are removed first, so switching type replaces the list instead of stacking a
        // second one under it.
        linearLayout.removeAllViews();

        // With no categories the container stays empty and both output lists are left unchanged.
        if(count > 0) {
            for (int j = 0; j < count; j++) {
                // A final copy of j is needed because the anonymous click listener below can only
                // capture effectively final locals.
                final int j_ = j;
                // calculateMoney returns a float array. Index 0 is used as the amount total and
                // index 1, read on the next line, as the record count, which is cast to int for
                // display.
                CategoryAmount = databases.calculateMoney(category.get(j), type, year, null)[0];
                //查找每个账单的数量
                final float transactionCount = databases.calculateMoney(category.get(j), type, year, null)[1];
                // ".0%" multiplies by 100, keeps one decimal and requires no integer digit, so
                // 0.256 prints "25.6%" and 0.004 prints ".4%".
                DecimalFormat df = new DecimalFormat(".0%");//取百分比
                ratio = df.format(CategoryAmount / TypeAmount);
                // The pie and progress bar get the truncated integer: 0.256 gives 25 and 0.999
                // gives 99, so the values can add up to less than 100.
                ratios = (int) ((CategoryAmount / TypeAmount) * 100);

                categoryList.add(category.get(j));//标签
                percentList.add(ratios);//数值

                View line = new View(this);
                line.setBackgroundColor(getColor(R.color.colorLine));
                RelativeLayout.LayoutParams lineP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                lineP.topMargin = 30;
                line.setLayoutParams(lineP);

                TextView categoryTV = new TextView(this);
                categoryTV.setText(category.get(j) + " (" + (int) transactionCount + ")");
                categoryTV.setTextColor(getColor(R.color.colorNeoBlack));
                categoryTV.setTextSize(16);

                TextView ratioTV = new TextView(this);
                ratioTV.setText(ratio);
                ratioTV.setTextSize(16);
                ratioTV.setTextColor(getColor(R.color.colorMain2));

                // The bar fills to the same truncated percentage out of 100 that the pie receives.
                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(100);
                progressBar.setProgress(ratios);

                RelativeLayout re = new RelativeLayout(this);

                // ratioTV spans the row but is right-aligned, so it sits at the right end while
                // the category name stays at the left of the same RelativeLayout.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                ratioTV.setLayoutParams(rl);
                ratioTV.setGravity(Gravity.RIGHT);

                re.addView(categoryTV);
                re.addView(ratioTV);

                // Each row stacks the name-and-ratio line, then the progress bar, then a one-pixel
                // divider. All padding and margins are raw pixels.
                LinearLayout ll = new LinearLayout(this);
                ll.setPadding(60, 30, 60, 0);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.addView(re);
                ll.addView(progressBar);
                ll.addView(line);

                //点击效果
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getTheme().obtainStyledAttributes(typedValue.resourceId,
                        attribute);
                Drawable selectedItemDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                ll.setForeground(selectedItemDrawable);

                // The tap runs a new query at that moment, so the list shows records as they are
                // when tapped rather than when the row was built.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查找账单
                        ArrayList<Integer> id = new ArrayList<>();
                        ArrayList<String> price = new ArrayList<>();
                        ArrayList<String> categories = new ArrayList<>();
                        ArrayList<String> date = new ArrayList<>();
                        ArrayList<String> time = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();
                        ArrayList<String> notes = new ArrayList<>();
                        ArrayList<String> others = new ArrayList<>();
                        // escape quotes so the category name stays a single SQL literal
                        String categoryName = category.get(j_).replace("'", "''");
                        // type is the one captured from this call, so the list matches the tab the
                        // row was built for.
                        int count = databases.readTransactions("SELECT * FROM bookkeeping WHERE date BETWEEN '" + year + "-01-01' AND '" + year + "-12-31' AND category='" + categoryName + "' AND type='" + type + "' ORDER BY date DESC, time DESC", id, price, categories, date, time, types, notes, others);

                        // The extras carry parallel lists where one index across id, category,
                        // price, date, time, type, notes and others describes one record. count
                        // gives their length, and the title reuses the row label with the count
                        // taken when the row was built.
                        Intent toTransList = new Intent(AnalysisYear.this, TransactionList.class);
                        toTransList.putExtra("title", category.get(j_) + " (" + (int) transactionCount + ")");
                        toTransList.putExtra("count", count);
                        toTransList.putIntegerArrayListExtra("id", id);
                        toTransList.putStringArrayListExtra("category", categories);
                        toTransList.putStringArrayListExtra("price", price);
                        toTransList.putStringArrayListExtra("date", date);
                        toTransList.putStringArrayListExtra("time", time);
                        toTransList.putStringArrayListExtra("type", types);
                        toTransList.putStringArrayListExtra("notes", notes);
                        toTransList.putStringArrayListExtra("others", others);
                        toTransList.putExtra("isTotal", true);
                        startActivity(toTransList);
                    }
                });

                linearLayout.addView(ll);
            }
        }
    }

}
