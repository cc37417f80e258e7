/*
 * Edits one stored transaction. The intent extras fill the amount field, the type button and the
 * category, date, time and note views. Taps on the category, date and time rows open Dialogs
 * pickers that write into those views. Nothing is stored until save, which reads every view back,
 * overwrites the row with the intent's id, refreshes the widget and returns to NeoIndex2; delete
 * passes the same id to the delete dialog.
 */
package com.fenritor.chatterboxxxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One transaction in the form of AddTransaction. The extras id, price, category, date, time, type
 * and notes fill it. Save writes the edits over the row, delete asks through the delete dialog.
 */
public class Details extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Intent intent = getIntent();
        // The id arrives as a Serializable Integer, which getIntExtra reads back.
        final int id = intent.getIntExtra("id", 0);
        // Both helpers are made once here and captured by the listeners below, so every tap uses
        // the same instances.
        final OtherMethods otherMethods = new OtherMethods();
        final Databases databases = new Databases();

        final EditText money = findViewById(R.id.money);
        money.setText(intent.getStringExtra("price"));
        final Button setType = findViewById(R.id.changeType);
        setType.setText(intent.getStringExtra("type"));
        final TextView categoryText = findViewById(R.id.categoryText);
        categoryText.setText(intent.getStringExtra("category"));
        // datedateText keeps the stored yyyy-MM-dd value, dateText shows it for the language.
        final TextView datedateText = findViewById(R.id.datedateText);
        datedateText.setText(intent.getStringExtra("date"));
        final TextView dateText = findViewById(R.id.dateText);
        // The shown date is derived from the stored one with the device language code; the date
        // picker below gets both views so they change together.
        dateText.setText(otherMethods.displayDate(datedateText.getText().toString(), otherMethods.getLangCode(this)));
        final TextView timeText = findViewById(R.id.timeText);
        timeText.setText(intent.getStringExtra("time"));
        final EditText note = findViewById(R.id.note);
        note.setText(intent.getStringExtra("notes"));

        setType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text is the stored type; a text other than + or - is left
                // unchanged by a tap.
                if (setType.getText().equals("+")) {
                    setType.setText("-");
                } else if (setType.getText().equals("-")) {
                    setType.setText("+");
                }
            }
        });
        LinearLayout category = findViewById(R.id.category);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given categoryText, which save reads back, so a picked category
                // reaches the row only when save is tapped.
                new Dialogs().categoryDialogue(Details.this, categoryText, false);
            }
        });
        LinearLayout date = findViewById(R.id.dateContainer);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Dialogs().datePickerDialogue(Details.this, dateText, datedateText, true);
            }
        });
        LinearLayout time = findViewById(R.id.timeContainer);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Dialogs().timePickerDialogue(Details.this, timeText);
            }
        });

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money_ = money.getText().toString();
                // The same rule as AddTransaction: an empty amount is stored as "0.00".
                if (money_.equals("")) {
                    money_ = "0.00";
                }
                // others is kept, so an imported row stays in its import batch.
                databases.updateTransactions(id, money_, categoryText.getText().toString(),
                        datedateText.getText().toString(), timeText.getText().toString(),
                        setType.getText().toString(), note.getText().toString(),
                        databases.readOthers(id));
                // The widget is refreshed after the write so its monthly totals include the edited
                // amount and type.
                otherMethods.updateWidget(Details.this);
                Intent home = new Intent(Details.this, NeoIndex2.class);
                // With CLEAR_TOP, if NeoIndex2 is already in the task, the activities above it,
                // this one included, are closed rather than a new copy being stacked on top.
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }
        });
        Button delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes only through the dialog, which gets the id; this screen does not
                // remove the row itself.
                new Dialogs().deleteDialogue(Details.this, id);
            }
        });
    }
}
