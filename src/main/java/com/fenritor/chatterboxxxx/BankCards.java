/*
 * Lists saved bank cards and lets the user copy, delete and add them. Cards live in the "card"
 * preferences as two comma-joined strings, cardNums and cardNames, whose entries pair up by
 * position, so every change edits both at the same index. Tapping a card copies its number, a long
 * press removes it, and the add button opens a bottom dialog that appends a new pair. After each
 * save the activity finishes and starts a fresh copy of itself, which rereads the preferences and
 * rebuilds the rows.
 */
package com.fenritor.chatterboxxxx;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.yzapp.cardedittextview.CardEditTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BankCards extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cards);

        SharedPreferences prefs = getSharedPreferences("card", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        String cardNums = prefs.getString("cardNums","");
        String cardNames = prefs.getString("cardNames","");
        // Splitting "" yields one empty element, which is why cards[0] is checked below. Numbers
        // hold only digits and names are saved without ASCII commas, so no entry splits in two.
        String[] cards = cardNums.split(",");
        String[] name = cardNames.split(",");
        final LinearLayout ll = findViewById(R.id.cardContainer);
        // name[i] assumes cardNames has at least as many entries as cardNums; this class always
        // adds and removes from both together.
        if (cards.length > 0 && !cards[0].equals("")) {
            for (int i = 0; i < cards.length; i++) {
                final int index = i;
                final TextView number = new TextView(this);
                number.setTextSize(14);
                number.setTextColor(getColor(R.color.colorBlack));

                final TextView card = new TextView(this);
                card.setTextSize(16);
                card.setTextColor(getColor(R.color.colorBlack));

                TextView pid = new TextView(this);

                card.setText(name[i]);
                number.setText(cards[i]);
                pid.setVisibility(View.GONE);

                // Per card: layout (horizontal, card background) holds textColumn and the red
                // delete label, and textColumn stacks the name row above the number row.
                final LinearLayout textColumn = new LinearLayout(this);
                LinearLayout numberRow = new LinearLayout(this);

                //文字横向
                LinearLayout textLayout = new LinearLayout(this);
                LinearLayout layout = new LinearLayout(this);
                textLayout.setOrientation(LinearLayout.HORIZONTAL);

                //分类名称线性
                textColumn.setOrientation(LinearLayout.VERTICAL);

                //删除标识符
                TextView tv = new TextView(this);
                // The label fills the remaining width and is right-aligned, so it marks the card's
                // right end. Deletion itself is done by long-pressing the whole card.
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tvParams.rightMargin = 10;
                tv.setLayoutParams(tvParams);
                tv.setText(getString(R.string.delete));
                tv.setTextSize(16);
                tv.setTextColor(getColor(R.color.colorRed));
                tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                textLayout.addView(card);
                textLayout.setPadding(10, 10, 10, 10);

                numberRow.addView(number);
                numberRow.addView(pid);
                numberRow.setPadding(10, 10, 10, 10);

                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setBackground(getDrawable(R.drawable.bg_card));
                layout.setPadding(20, 20, 20, 20);

                //点击效果
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getTheme().obtainStyledAttributes(typedValue.resourceId,
                        attribute);
                Drawable selectedItemDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                layout.setForeground(selectedItemDrawable);

                textColumn.addView(textLayout);
                textColumn.addView(numberRow);

                //增加空间
                LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutP.topMargin = 30;
                layout.setLayoutParams(layoutP);

                layout.setClickable(true);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Spaces are stripped before copying, so a number shown as "1234 5678" is
                        // copied as "12345678".
                        ClipData myClip = ClipData.newPlainText("账本", number.getText().toString().replaceAll(" ", ""));
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(BankCards.this, "已复制", Toast.LENGTH_SHORT).show();
                    }
                });

                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 删除当前卡片并保存
                        List<String> moveList = Arrays.asList(cards);
                        List<String> moveName = Arrays.asList(name);
                        List<String> firstList = new ArrayList<>(moveList);
                        List<String> firstName = new ArrayList<>(moveName);
                        firstList.remove(index);
                        firstName.remove(index);
                        String[] moveList_ = firstList.toArray(new String[firstList.size()]);
                        String[] moveName_ = firstName.toArray(new String[firstName.size()]);
                        // Joining with commas writes back the format that onCreate splits.
                        // Removing the only card stores an empty string, which the check in
                        // onCreate treats as no cards.
                        editor.putString("cardNums",StringUtils.join(moveList_, ","));
                        editor.putString("cardNames",StringUtils.join(moveName_, ","));
                        // commit finishes the write before returning, so the restarted activity
                        // reads the new values.
                        editor.commit();

                        // Restarting rebuilds every row from the saved strings. After a deletion,
                        // the indexes and arrays captured by the other rows would no longer match
                        // the stored entries.
                        finish();
                        Intent toCard = new Intent(BankCards.this, BankCards.class);
                        startActivity(toCard);

                        return true;
                    }
                });


                layout.addView(textColumn);
                layout.addView(tv);
                ll.addView(layout);
            }
        }

        ImageButton button = findViewById(R.id.addCard);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardDialog(BankCards.this);
            }
        });

    }

    /**
     * Bottom-anchored dialog with number and name fields. Saving appends the pair to the stored
     * strings and restarts BankCards. The finish() inside acts on this activity, so context is
     * expected to be it.
     */
    private void cardDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogLayout = View.inflate(context, R.layout.dialog_bankcard, null);
        builder.setView(dialogLayout);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        final SharedPreferences prefs = context.getSharedPreferences("card", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        final CardEditTextView cardEditTextView = dialogLayout.findViewById(R.id.cardNum);
        final EditText cardName = dialogLayout.findViewById(R.id.cardName);
        final TextView button = dialogLayout.findViewById(R.id.save);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNums = prefs.getString("cardNums","");
                String cardNames = prefs.getString("cardNames","");

                String key = cardEditTextView.getText().toString();
                // A blank number becomes "Empty" so no slot is empty. String.split drops trailing
                // empty strings, so a blank last number would vanish on reload and take its card
                // row with it.
                if(key.isEmpty()){
                    key = "Empty";
                }

                // A comma in the name becomes a full-width one, since "," separates the entries.
                String name = cardName.getText().toString().replace(",", "，");
                // A blank name gets a default for the same reason: a dropped trailing name would
                // leave the names array shorter, and name[i] in onCreate would run past its end.
                if(name.isEmpty()){
                    name = "银行卡";
                }

                // The first card is stored alone, and later ones are appended after a comma, so
                // the newest card is listed last.
                if(!cardNums.equals("")){
                    key = cardNums+ ","+ key;
                    name = cardNames+","+name;
                }

                editor.putString("cardNums",key);
                editor.putString("cardNames",name);
                editor.commit();

                finish();
                Intent toCard = new Intent(context, BankCards.class);
                context.startActivity(toCard);

                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        //将属性设置给窗体
        WindowManager.LayoutParams dialogWindow = dialog.getWindow().getAttributes();

        // The width is set after show(), from the display width, so the bottom-anchored dialog
        // spans the whole screen.
        dialogWindow.width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(dialogWindow);
    }

}
