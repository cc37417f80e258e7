/*
 * Listens to every notification posted on the device, picks out those from two fixed app packages
 * by title or text markers, and posts a notification of its own for each match.
 * onNotificationPosted pulls the package, title and text, and analysis chooses a type tag and
 * content. extractNum takes an amount where one is needed, and sendNotification builds an intent
 * for AddTransaction, opened on tap, whose extras prefill the sign, amount, notes and category. No
 * state is kept between notifications.
 */
package com.fenritor.chatterboxxxx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationMonitorService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pack = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        // getCharSequence reads plain and styled text alike, and gives null when the extra is
        // missing. A null title makes analysis ignore the notification.
        String title = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
        String text = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);
        analysis(pack,title,text);
    }
    private void analysis(String pack,String title,String text){

        // Notifications without a title are skipped. The first package's branches accept a null
        // text, while the second package needs a non-null text before any check.
        if(title!=null){
            if(pack.equals("com.eg.android.AlipayGphone")){
                if(title.equals("交易提醒")){
                    // A null text, or one with no digits (extractNum returns null), sends "".
                    String num = text!=null?extractNum(text):null;
                    sendNotification(num!=null?num:"","Alipay","AlipayOut");
                }else if(title.equals("支付宝消息")){
                    // Here the whole text becomes the content, and no amount is taken from it.
                    sendNotification(text,"Alipay","AlipayIn");
                }
            }else if(pack.equals("com.tencent.mm") && text!=null){
                // The text markers are checked before the title, so a transfer text wins even when
                // the title would also match the next branch.
                if(text.indexOf("[Transfer] Confirm receipt")!=-1||text.indexOf("[转账]请你确认收款")!=-1){
                    sendNotification("["+title+getString(R.string.noti_transfer),"WeChat","WeChatIn");
                }else if(title.equals("微信支付")){
                    sendNotification("微信支付","WeChat","WeChatOut");
                }
                else if(text.indexOf("微信红包")!=-1){
                    sendNotification("["+title+"]的微信红包","WeChat","WeChatRed");
                }
            }
        }
    }
    // Returns the first number in the text, or null if there is none
    private String extractNum(String string){
        // Matches digits with an optional fraction; only the first match is kept, so "x 3 y 4.50"
        // gives "3".
        Pattern p = Pattern.compile("(\\d+(\\.\\d+)?)");
        Matcher m = p.matcher(string);
        String price = null;
        if(m.find()) {
            price = m.group();
        }
        return price;
    }
    private void sendNotification(String content,String title,String type){

        // Creating a channel whose id already exists does not add a second one, so calling this
        // for every notification keeps a single channel with id 1, which the builder uses below.
        NotificationChannel notificationChannel = new NotificationChannel( "1","awpay",NotificationManager.IMPORTANCE_HIGH);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        Context context = getApplicationContext();
        Intent in = new Intent(context, AddTransaction.class);
        // Each tag fills the extras read by AddTransaction. Only the first package's outgoing tag
        // passes an amount; the others pass an empty money so the amount is entered by hand. An
        // unknown tag leaves the intent without extras.
        if(type.equals("AlipayOut")){
            in.putExtra("type", "-");
            in.putExtra("money", content);
            in.putExtra("notes", "Alipay");
        }else if(type.equals("AlipayIn")){
            in.putExtra("type", "+");
            in.putExtra("money", "");
            in.putExtra("notes", content);
            in.putExtra("category","转账");
        }
        if (type.equals("WeChatIn")) {
            in.putExtra("type", "+");
            in.putExtra("money", "");
            in.putExtra("notes",  content);
            in.putExtra("category","转账");
        }else if(type.equals("WeChatOut")){
            in.putExtra("type", "-");
            in.putExtra("money", "");
            in.putExtra("notes", content);
        }
        if(type.equals("WeChatRed")){
            in.putExtra("type","+");
            in.putExtra("money","");
            in.putExtra("notes",content);
            in.putExtra("category","红包");
        }

        // The time in milliseconds gives each notification its own id, so a later one replaces
        // no earlier one. The same id serves as request code and notification id.
        int id = (int) System.currentTimeMillis();

        // With CLEAR_TOP and SINGLE_TOP, an AddTransaction already on top is reused instead of
        // stacking a new copy.
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the pending intent fire only once, and UPDATE_CURRENT puts the latest
        // extras into it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, in, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getString(R.string.noti_detect)+" "+title+" "+getString(R.string.noti_transaction));
        // Only the outgoing tag's content is a bare number, so it alone gets the money sign in
        // front.
        if(type.equals("AlipayOut")) {
            mBuilder.setContentText(getString(R.string.money_sign)+content+" "+getString(R.string.noti_click));
        }
        else {
            mBuilder.setContentText(content+" "+getString(R.string.noti_click));
        }
        mBuilder.setChannelId("1");
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        // Assigning rather than or-ing makes auto-cancel the only flag, so the notification is
        // removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
