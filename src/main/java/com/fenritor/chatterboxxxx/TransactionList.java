/*
 * Shows a list of transactions passed in as parallel Intent extras, one list per field, as
 * analyseFindQuery builds them. onCreate reads the lists and the count, and can sum income and
 * spending into the total box. It then builds one tappable row per entry with the category, signed
 * price, note and date. Tapping a row sends that entry's fields to Details, and the options menu
 * opens a filter through Dialogs. Each list must hold at least count entries in matching order,
 * because every index reads the same position from all of them.
 */
package com.fenritor.chatterboxxxx;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TransactionList extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_transaction_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Dialogs dialogs = new Dialogs();
        //noinspection SimplifiableIfStatement
        if (id == R.id.filter) {
            // The filter dialog is handled in Dialogs; returning true marks the menu item as
            // consumed.
            dialogs.filterDialogue(this, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        final OtherMethods otherMethods = new OtherMethods();
        Log.e("xxxx","xxxx");

        // Get the intent
        final Intent intent = getIntent();

        // Get data
        String title = intent.getStringExtra("title");
        // count defaults to 0 when the extra is missing. In that case no list entries are read and
        // both loops are skipped.
        int count = intent.getIntExtra("count", 0);
        final ArrayList<Integer> id = intent.getIntegerArrayListExtra("id");
        final ArrayList<String> price = intent.getStringArrayListExtra("price");
        final ArrayList<String> category = intent.getStringArrayListExtra("category");
        final ArrayList<String> date = intent.getStringArrayListExtra("date");
        final ArrayList<String> time = intent.getStringArrayListExtra("time");
        final ArrayList<String> type = intent.getStringArrayListExtra("type");
        final ArrayList<String> notes = intent.getStringArrayListExtra("notes");
        boolean isTotal = intent.getBooleanExtra("isTotal", false);

        getSupportActionBar().setTitle(title);

        // Without isTotal, the total box is removed from its parent, so the list moves up into its
        // place.
        if (isTotal == false) {
            // Remove total box
            LinearLayout totalBox = findViewById(R.id.total);
            LinearLayout listContainer = findViewById(R.id.scrollContainer);
            listContainer.removeView(totalBox);
        } else {
            // With count 0, the total fields keep whatever the layout shows.
            if (count > 0) {
                // Calculate total
                BigDecimal totalIn = new BigDecimal("0");
                BigDecimal totalOut = new BigDecimal("0");
                TextView textIn = findViewById(R.id.in);
                TextView textOut = findViewById(R.id.out);
                // Only types "+" and "-" are counted. Prices are parsed as BigDecimal, so decimal
                // text adds exactly and keeps the larger scale. For "+" 12.50, "-" 3 and "-" 4.25,
                // the income total is 12.50 and the spending total is 7.25.
                for (int a = 0; a < count; a++) {
                    if (type.get(a).equals("+")) {
                        totalIn = totalIn.add(new BigDecimal(price.get(a)));
                    }
                    if (type.get(a).equals("-")) {
                        totalOut = totalOut.add(new BigDecimal(price.get(a)));
                    }
                }
                textIn.setText("+" + getString(R.string.money_sign) + totalIn.toString());
                textOut.setText("-" + getString(R.string.money_sign) + totalOut.toString());
            }
        }

        // Insert details
        LinearLayout listContainer = findViewById(R.id.listContainer);

        if (count > 0) {
            for (int a = 0; a < count; a++) {
                // A final copy of the index lets the click listener below read this row's values
                // later.
                final int position = a;
                TextView noteTextView = new TextView(this);
                noteTextView.setText(notes.get(a));
                // The note shows on one line, at most about 20 ems wide, and ends in an ellipsis
                // when longer.
                noteTextView.setMaxEms(20);
                noteTextView.setMaxLines(1);
                noteTextView.setEllipsize(TextUtils.TruncateAt.END);
                TextView categoryTextView = new TextView(this);
                categoryTextView.setText(category.get(a));
                categoryTextView.setTextColor(getColor(R.color.colorBlack));
                categoryTextView.setTextSize(19);
                TextView priceTextView = new TextView(this);
                // The type sign comes before the money sign, so a spending of 8 reads as "-", the
                // money sign, then "8". "+" and "-" pick the two colours below, and any other type
                // keeps the default colour.
                priceTextView.setText(type.get(a) + getString(R.string.money_sign) + price.get(a));
                priceTextView.setTextSize(18);
                if (type.get(a).equals("+")) {
                    priceTextView.setTextColor(getColor(R.color.colorMain2));
                } else if (type.get(a).equals("-")) {
                    priceTextView.setTextColor(getColor(R.color.colorMain1));
                }
                TextView dateTextView = new TextView(this);
                // Language code 1 is passed, so dates here always use the Chinese month-and-day
                // form from displayDate.
                dateTextView.setText(otherMethods.displayDate(date.get(a), 1));

                RelativeLayout contentLayoutR = new RelativeLayout(this);
                RelativeLayout.LayoutParams priceLayoutParams;
                priceLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The price spans the full width with right gravity, so it ends at the right edge
                // while the category sits at the left of the same row.
                priceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                priceTextView.setLayoutParams(priceLayoutParams);
                priceTextView.setGravity(Gravity.RIGHT);
                contentLayoutR.addView(categoryTextView);
                contentLayoutR.addView(priceTextView);
                RelativeLayout noteAndDateL = new RelativeLayout(this);
                RelativeLayout.LayoutParams dateLayoutParams;
                dateLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gives the date the same right-edge layout as the price row, beside the note.
                dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                dateTextView.setLayoutParams(dateLayoutParams);
                dateTextView.setGravity(Gravity.RIGHT);
                noteAndDateL.addView(noteTextView);
                noteAndDateL.addView(dateTextView);

                View viewLine = new View(this);
                viewLine.setBackgroundColor(getColor(R.color.colorLine));
                RelativeLayout.LayoutParams viewLineLayoutParams;
                // A 1-pixel-high divider with a 20-pixel top margin separates the rows.
                viewLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                viewLineLayoutParams.topMargin = 20;
                viewLine.setLayoutParams(viewLineLayoutParams);

                // Create background
                TypedValue outValue = new TypedValue();
                // The theme's selectableItemBackground drawable becomes the row's foreground,
                // giving press feedback on tap. The TypedArray is recycled once that drawable is
                // taken.
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                final int[] attribute= new int[] {android.R.attr.selectableItemBackground};
                final TypedArray array = getTheme().obtainStyledAttributes(outValue.resourceId, attribute);

                LinearLayout infoLinearLayout = new LinearLayout(this);
                infoLinearLayout.setForeground(array.getDrawable(0));
                array.recycle();
                // Padding is in pixels: 50 on the left and right, 20 on top, and none below,
                // because the divider ends the row.
                infoLinearLayout.setPadding(50,20,50,0);
                infoLinearLayout.setOrientation(LinearLayout.VERTICAL);
                infoLinearLayout.addView(contentLayoutR);
                infoLinearLayout.addView(noteAndDateL);
                infoLinearLayout.addView(viewLine);

                listContainer.addView(infoLinearLayout);

                // View details
                infoLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Details receives only this row's values; id goes as an Integer extra and
                        // the rest as Strings.
                        Intent detail = new Intent(TransactionList.this, Details.class);
                        detail.putExtra("id", id.get(position));
                        detail.putExtra("price", price.get(position));
                        detail.putExtra("category", category.get(position));
                        detail.putExtra("date", date.get(position));
                        detail.putExtra("time", time.get(position));
                        detail.putExtra("type", type.get(position));
                        detail.putExtra("notes", notes.get(position));
                        startActivity(detail);
                    }
                });

            }
        }

    }
}
