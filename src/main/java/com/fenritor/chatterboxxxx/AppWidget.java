/*
 * Home-screen widget that shows the current period's expense and income totals and has two tap
 * targets. Tapping the widget opens NeoIndex2, and the add button opens AddTransaction with empty
 * money and notes extras. onUpdate calls updateAppWidget for every widget id it receives, and each
 * call recomputes the totals from the database.
 */
package com.fenritor.chatterboxxxx;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_app);

        Databases databases = new Databases();
        OtherMethods otherMethods = new OtherMethods();

        // The first two items of getDate() are passed as the period. Index 0 of the result is
        // shown, and the float prints in Java's default format, so 12.5 shows as 12.5.
        float monthExpense= databases.calculateMoney("all","-",
                otherMethods.getDate().get(0).toString(),otherMethods.getDate().get(1).toString())[0];
        views.setTextViewText(R.id.monthOut, "-"+context.getString(R.string.money_sign)+monthExpense);

        float monthIncome= databases.calculateMoney("all","+",
                otherMethods.getDate().get(0).toString(),otherMethods.getDate().get(1).toString())[0];
        views.setTextViewText(R.id.monthIn, "+"+context.getString(R.string.money_sign)+ monthIncome);

        Intent intent = new Intent(context, NeoIndex2.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetContainer, pendingIntent);

        intent = new Intent(context, AddTransaction.class);
        intent.putExtra("money", "");
        intent.putExtra("notes", "");
        // Both PendingIntents use request code 0 but target different activities, so the system
        // keeps them apart. FLAG_UPDATE_CURRENT makes the stored intent carry these extras.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.addTrans, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
