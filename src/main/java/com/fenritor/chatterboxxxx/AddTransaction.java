/*
 * Collects one income or expense entry, optionally pre-filled from the intent extras notes, money,
 * category and type. The date and time fields start from values supplied by OtherMethods. Tapping
 * the category, date or time rows opens pickers from Dialogs, which receive the TextViews used
 * here. Saving reads every field back from the views and stores the entry through Databases, then
 * refreshes the widget. Expenses are also added to a running total in the budget preferences, and
 * the screen then returns to NeoIndex2 with CLEAR_TOP.
 */
package com.fenritor.chatterboxxxx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AddTransaction extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transaction);

        String getNotes = getIntent().getStringExtra("notes");
        String getMoney = getIntent().getStringExtra("money");
        String getCategory = getIntent().getStringExtra("category");
        String getType = getIntent().getStringExtra("type");

            // Each extra is applied only when present, so a plain launch keeps the layout's
            // defaults; the type extra replaces the sign shown on the toggle button.
            if(getNotes != null){
                EditText note = findViewById(R.id.note);
                note.setText(getNotes);
            }
            if(getMoney != null){
                EditText money = findViewById(R.id.money);
                money.setText(getMoney);
            }
            if(getCategory != null){
                TextView category = findViewById(R.id.categoryText);
                category.setText(getCategory);
            }
            if(getType != null){
                Button type = findViewById(R.id.changeType);
                type.setText(getType);
            }

            OtherMethods otherMethods = new OtherMethods();
        // Initialise date and time
        TextView datedateText = findViewById(R.id.datedateText);
        // Joins the first three entries of getDate() with hyphens; this raw string is what the
        // save handler stores, while dateText shows the langCode-formatted version of it.
        datedateText.setText(otherMethods.getDate().get(0)+"-"+otherMethods.getDate().get(1)+"-"+otherMethods.getDate().get(2));
        TextView dateText = findViewById(R.id.dateText);
        int langCode = otherMethods.getLangCode(this);
        dateText.setText(otherMethods.displayDate(datedateText.getText().toString(), langCode));
        TextView timeText = findViewById(R.id.timeText);
        timeText.setText(otherMethods.getTime(0));
        // Toggle between income and expense
        Button setType = findViewById(R.id.changeType);
        setType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact texts + and - flip; any other text, such as a type extra with
                // some other value, leaves the button unchanged on every tap.
                if(setType.getText().equals("+")){
                    setType.setText("-");
                }else if(setType.getText().equals("-")){
                            setType.setText("+");
                        }
                    }
        });

        TextView categoryText = findViewById(R.id.categoryText);
        LinearLayout category = findViewById(R.id.category);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs dialogs = new Dialogs();
                // Hands categoryText to the category dialogue, so that view is the one the save
                // handler later reads the category from.
                dialogs.categoryDialogue(AddTransaction.this, categoryText, false);
            }
        });
        LinearLayout date = findViewById(R.id.dateContainer);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs dialogs = new Dialogs();
                // Receives both the displayed dateText and the raw datedateText, the latter being
                // the form the save handler reads and stores.
                dialogs.datePickerDialogue(AddTransaction.this, dateText, datedateText, true);
            }
        });
        LinearLayout time = findViewById(R.id.timeContainer);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs dialogs = new Dialogs();
                dialogs.timePickerDialogue(AddTransaction.this, timeText);
            }
        });
        // Save the transaction
        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText moneyTemp = findViewById(R.id.money);
                String money_ = moneyTemp.getText().toString();
                // An empty amount is stored as 0.00 rather than an empty string, which also keeps
                // the parseFloat in updateBudget from receiving empty text for expenses.
                if(money_.equals("")){
                    money_ = "0.00";
                }
                // Values are read from the views at save time, so changes made through the pickers
                // or the toggle after onCreate are included.
                String category_ = ((TextView)findViewById(R.id.categoryText)).getText().toString();
                String type_ = ((TextView)findViewById(R.id.changeType)).getText().toString();
                String notes_ = ((TextView)findViewById(R.id.note)).getText().toString();
                String time_ = ((TextView)findViewById(R.id.timeText)).getText().toString();
                String date_ = ((TextView)findViewById(R.id.datedateText)).getText().toString();
                // Every entry saved from this screen goes under the fixed tab Others.
                String tabTemp = "Others";
                Databases databases = new Databases();
                databases.writeTransactions(money_,category_,date_,time_,type_,notes_,tabTemp);
                Toast.makeText(AddTransaction.this, "\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
                otherMethods.updateWidget(AddTransaction.this);

                // Only expenses count towards the budget; income entries leave the consume total
                // as it is.
                if(type_.equals("-")){
                   updateBudget(money_);
                }
                Intent intent = new Intent(AddTransaction.this, NeoIndex2.class);
                // CLEAR_TOP finishes the activities above an existing NeoIndex2 in the task, so
                // this screen does not stay on the back stack when one is there.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    /**
     * Adds an expense amount to the consume total only while hasBudget is true; for example, a
     * stored 12.5 plus 7.5 gives 20.0, saved as the float's string form. An empty stored value
     * counts as 0. commit() writes synchronously before the activity moves on.
     */
    private void updateBudget(String newConsume){
        SharedPreferences sp = getSharedPreferences("budget",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(sp.getBoolean("hasBudget",false)){
            String temp = sp.getString("consume","0");
            if(temp.equals("")){
                temp = "0";
            }
            String sum = Float.parseFloat(temp) + Float.parseFloat(newConsume) + "";
            editor.putString("consume",sum);
            editor.commit();
        }
    }
}
