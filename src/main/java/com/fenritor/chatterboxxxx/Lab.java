/*
 * Shows a lab menu with two entries: one opens the main NeoIndex2 screen, and the other opens a
 * bottom dialog listing import-history records. The records are read from the "importHistory"
 * preferences under "history", as a JSON object whose "data" array holds entries with id, date,
 * num and type. Each entry is parsed into four parallel lists that share one index, and each
 * becomes a card with a delete button. Delete hides the card and offers undo in a Snackbar. If the
 * Snackbar closes without undo, the entry's transactions are deleted, removeHistory drops the
 * stored entry, and NeoIndex2 is started with CLEAR_TOP.
 */
package com.fenritor.chatterboxxxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lab extends AppCompatActivity{

    // 多功能实验室
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab);
        RelativeLayout importHistory = findViewById(R.id.importHistory);
        RelativeLayout neoIndex = findViewById(R.id.neoIndex);

        importHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importHistoryDialog(Lab.this);
            }
        });

        neoIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent neoIndex2 = new Intent(Lab.this, NeoIndex2.class);
                neoIndex2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(neoIndex2);
            }
        });
    }

    private void importHistoryDialog(Context context){
        // num stays 0 when nothing is stored, so the drawing loop below draws no cards.
        int num = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_import_history, null);
        builder.setView(view);
        builder.setCancelable(true);
        //读取记录
        SharedPreferences sharedPreferences = context.getSharedPreferences("importHistory", Context.MODE_PRIVATE);
        String history_data = sharedPreferences.getString("history", null);
        // A null value means the key was never written, so the hint in the dialog layout stays
        // visible.
        if(history_data != null){
            //有数据,隐藏提示
            view.findViewById(R.id.importHistoryHint).setVisibility(View.GONE);

            //将data数据存入变量
            ArrayList<Double> id = new ArrayList<>();
            ArrayList<String> date = new ArrayList<>();
            ArrayList<Integer> number = new ArrayList<>();
            ArrayList<String> type = new ArrayList<>();
            try {
                JSONObject data_read = new JSONObject(history_data);
                JSONArray data = data_read.getJSONArray("data");
                num = data.length();
                for(int i = 0; i < num; i++) {
                    id.add(((JSONObject) data.get(i)).getDouble("id"));
                    date.add(((JSONObject) data.get(i)).getString("date"));
                    number.add(((JSONObject) data.get(i)).getInt("num"));
                    type.add(((JSONObject) data.get(i)).getString("type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An entry missing a field stops the reading. Only the entries read in full are
                // drawn.
                num = type.size();
            }
            for(int i = 0; i < num; i++){
                final TextView type_text = new TextView(context);
                type_text.setTextSize(16);
                type_text.setTextColor(context.getColor(R.color.colorBlack));
                final TextView num_text = new TextView(context);
                num_text.setTextSize(14);
                LinearLayout.LayoutParams num_text_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                num_text_params.leftMargin = 20;
                num_text.setLayoutParams(num_text_params);
                TextView date_text = new TextView(context);
                date_text.setTextSize(14);
                date_text.setTextColor(context.getColor(R.color.colorBlack));
                TextView id_text = new TextView(context);

                type_text.setText(type.get(i) + " " + getString(R.string.backup));
                // An entry with num 12 reads as the "all" string, then " 12 ", then the "tiao"
                // string.
                num_text.setText(getString(R.string.all) + " " + number.get(i) + " " + getString(R.string.tiao));
                date_text.setText(getString(R.string.import_time) + " " + date.get(i));
                // Double.toString renders an id of 5 as "5.0". The view is hidden and only holds
                // the value in the row.
                id_text.setText(id.get(i).toString());
                id_text.setVisibility(View.GONE);	//隐藏id

                //用linearLayout布置type与num、date与删除按钮
                LinearLayout type_l = new LinearLayout(context);
                LinearLayout date_l = new LinearLayout(context);
                final LinearLayout texts_l = new LinearLayout(context);
                final LinearLayout main = new LinearLayout(context);
                type_l.setOrientation(LinearLayout.HORIZONTAL);
                final TextView del = new TextView(context);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                p.rightMargin = 10;
                del.setLayoutParams(p);
                del.setText(getString(R.string.delete));
                del.setTextSize(16);
                del.setTextColor(context.getColor(R.color.colorRed));
                del.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                // finalI is the entry's position in the lists read when the dialog was built.
                // removeHistory deletes by the entry's id, since an earlier deletion shifts the
                // stored array.
                final int finalI = i;
                // Every card goes into this same container, so a card's delete and undo act on the
                // list the user sees.
                final LinearLayout mainLinearLayout = view.findViewById(R.id.history);

                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the view is removed here. The stored record and its transactions
                        // stay until the Snackbar closes without undo.
                        mainLinearLayout.removeView(main);
                        //调用snackbar提示是否撤销
                        Snackbar.make(view, getString(R.string.deleted), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.undo), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //用户点击撤销,重新显示内容
                                        mainLinearLayout.addView(main);
                                    }
                                })
                                .setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar transientBottomBar, int event) {
                                        switch (event) {
                                            // A consecutive dismissal happens when another
                                            // Snackbar replaces this one, for example when a
                                            // second card is deleted. The first deletion is then
                                            // made final.
                                            case DISMISS_EVENT_CONSECUTIVE://用户点击另一个删除按钮
                                            case DISMISS_EVENT_MANUAL://被调用dismiss()
                                            case DISMISS_EVENT_SWIPE://用户滑动
                                            case DISMISS_EVENT_TIMEOUT://超时
                                                /**
                                                 * 未撤销,真正删除记录
                                                 */
                                                new Databases().deleteTransactions(id.get(finalI).toString());
                                                removeHistory(id.get(finalI));
                                                // A fresh NeoIndex2 is started with CLEAR_TOP after
                                                // each final deletion.
                                                Intent i = new Intent(Lab.this, NeoIndex2.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                break;
                                            // Undo needs no further work here because the undo
                                            // action already put the card back.
                                            case DISMISS_EVENT_ACTION://用户点击撤销
                                                break;
                                        }
                                    }
                                })
                                .show();
                    }
                });

                type_l.addView(type_text);
                type_l.addView(num_text);
                type_l.setPadding(10, 10, 10, 10);
                date_l.addView(date_text);
                date_l.addView(id_text);
                date_l.setPadding(10, 10, 10, 10);

                //布置content与删除按钮
                main.setOrientation(LinearLayout.HORIZONTAL);
                main.setBackground(context.getDrawable(R.drawable.bg_card));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = 20;
                main.setLayoutParams(params);
                main.setPadding(20, 20, 20, 20);
                texts_l.setOrientation(LinearLayout.VERTICAL);
                texts_l.addView(type_l);
                texts_l.addView(date_l);
                main.addView(texts_l);
                main.addView(del);

                //布置content至history
                mainLinearLayout.addView(main);
            }
        }


        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This resource call replaces the transparent drawable set on the line before.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);//获取dialog的背景，设置背景圆角
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);//dialog在布局中的位置

        // The width is set after show(), taking the display's full width in pixels, so the bottom
        // dialog spans the screen.
        alertDialog.show();

        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width=alertDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(lp);
    }

    /**
     * Removes the entry whose id is removeId from the stored "data" array and writes it back
     * synchronously with commit(). The rewritten object holds only the "data" key, so any other
     * top-level key in the stored JSON is dropped.
     */
    private void removeHistory(double removeId){
        try {
            //读取记录
            SharedPreferences sharedPreferences = getSharedPreferences("importHistory", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String history_data = sharedPreferences.getString("history", null);
            // Only cards built from non-null stored data call this, so "history" holds a value
            // when it is read here.
            JSONObject data_read = new JSONObject(history_data);
            JSONArray data = data_read.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // optDouble yields NaN for an entry without an id, and NaN never equals removeId,
                // so such entries are kept. The break removes only the first match.
                if (data.getJSONObject(i).optDouble("id") == removeId) {
                    data.remove(i);
                    break;
                }
            }
            JSONObject dataWriter = new JSONObject();
            dataWriter.put("data", data);
            editor.putString("history", dataWriter.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
