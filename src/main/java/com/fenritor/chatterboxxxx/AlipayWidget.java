/*
 * Provides a home-screen widget whose four buttons each send a broadcast back to this same class.
 * A button's view id travels in the intent data as buttonID:id. onReceive parses that id and maps
 * it to a mode number from 0 to 3 for OtherMethods.toAlipayOrWeChat, then rebuilds every placed
 * instance of the widget.
 */
package com.fenritor.chatterboxxxx;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class AlipayWidget extends AppWidgetProvider {

    /**
     * Builds a fresh RemoteViews for the layout and attaches one PendingIntent per button; being
     * static, it needs no provider instance.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_alipay);

        views.setOnClickPendingIntent(R.id.WeChatScan,buildPendingIntent(context,R.id.WeChatScan));
        views.setOnClickPendingIntent(R.id.AlipayScan,buildPendingIntent(context,R.id.AlipayScan));
        views.setOnClickPendingIntent(R.id.AlipayPay,buildPendingIntent(context,R.id.AlipayPay));
        views.setOnClickPendingIntent(R.id.AlipayCollect,buildPendingIntent(context,R.id.AlipayCollect));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onEnabled(Context context) {}
    @Override
    public void onDisabled(Context context) {}
    private static PendingIntent buildPendingIntent(Context context,int viewID) {
        Intent intent = new Intent();
        intent.setClass(context, AlipayWidget.class);
        intent.setAction("alipay.widget.chatterboxxxx");
        // The id goes into the data URI rather than an extra because Intent comparison ignores
        // extras; distinct data keeps the four PendingIntents, all with request code 0, from
        // collapsing into one.
        intent.setData(Uri.parse("buttonID"+":"+viewID));
        return PendingIntent.getBroadcast(context,0,intent,0);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts with this action are handled here; all others, including the system's
        // widget broadcasts, pass straight to super.onReceive.
        if (intent.getAction().equals("alipay.widget.chatterboxxxx")) {
            // For data buttonID:123 the scheme-specific part is 123, the view id parsed on the
            // next line.
            String msg = intent.getData().getSchemeSpecificPart();
            int viewID = Integer.parseInt(msg);
            OtherMethods otherMethods = new OtherMethods();
            // Maps each button to a mode: 0 for AlipayScan, 1 for AlipayPay, 2 for AlipayCollect
            // and 3 for WeChatScan; unknown ids do nothing here but still refresh the widget
            // below.
            switch (viewID){
                case R.id.AlipayCollect:
                    otherMethods.toAlipayOrWeChat(context,2);
                    break;
                case R.id.AlipayPay:
                    otherMethods.toAlipayOrWeChat(context,1);
                    break;
                case R.id.AlipayScan:
                    otherMethods.toAlipayOrWeChat(context,0);
                    break;
                case R.id.WeChatScan:
                    otherMethods.toAlipayOrWeChat(context,3);
                    break;
                default:
                    break;
            }

            String localClassName = AlipayWidget.class.getName();// 指定更新的位置
            ComponentName componentName = new ComponentName(context, localClassName);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Rebuild each placed widget with its pending intents; a bare layout would replace
            // them and leave the buttons dead.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(componentName));
        }
        // Called last so AppWidgetProvider still dispatches its standard broadcasts to onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);
    }
}
