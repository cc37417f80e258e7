/*
 * Tests the payment shortcut widget and the notification listener. Widget buttons are clicked on
 * views that ShadowAppWidgetManager rebuilds. WidgetService hands updates for a provider to every
 * placed widget. The notification tests post through NotificationMonitorService and read back what
 * it posts. They check the title and text shown, and the AddTransaction fields that the
 * notification's tap opens.
 */
package com.fenritor.chatterboxxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@Config(shadows = PaymentTest.WidgetService.class)
public class PaymentTest extends AppTest {
    private ShadowAppWidgetManager host;
    private int[] widgets;
    /**
     * Counts taps across the test, so press moves from one widget to the next.
     */
    private int presses;

    @Test
    public void paymentWidget() {
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Each update rebuilds the placed view from the views the manager holds, as a launcher does.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        // Two widgets, so consecutive taps land on different ones.
        widgets = host.createWidgets(AlipayWidget.class, R.layout.widget_alipay, 2);
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", press(R.id.AlipayScan).getDataString());
        assertEquals("alipayqr://platformapi/startapp?saId=20000056", press(R.id.AlipayPay).getDataString());
        Intent collect = press(R.id.AlipayCollect);
        assertEquals("alipays://platformapi/startapp?appId=20000123", collect.getDataString());
        assertEquals(Intent.ACTION_VIEW, collect.getAction());
        // While the wx activity isn't installed, the tap only shows a toast.
        press(R.id.WeChatScan);
        assertEquals("Failed, check whether WeChat is installed", ShadowToast.getTextOfLatestToast());
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registering the activity with a MAIN/LAUNCHER filter makes it resolvable. The next tap
        // then starts it with the scanner extra set.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wx, launcher);
        Intent scan = press(R.id.WeChatScan);
        assertEquals(wx, scan.getComponent());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        // With checkActivities on, starting an unresolvable intent fails. The scan tap then starts
        // nothing and shows the failure toast.
        shadowOf(app).checkActivities(true);
        assertEquals(null, press(R.id.AlipayScan));
        assertEquals("Failed, check whether Alipay is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentNotification() throws Exception {
        Notification n = post("com.eg.android.AlipayGphone", "交易提醒", "你已成功付款12.50元");
        // Sending the posted notification's contentIntent opens AddTransaction, filled in from the
        // notification.
        n.contentIntent.send(app, 0, null);
        AddTransaction a = follow(AddTransaction.class);
        // Shows the sign, amount, category and note fields, joined by spaces.
        assertEquals("- 12.50 生活日用 Alipay", fields(a));
        post("com.tencent.mm", "Amy", "[微信红包]恭喜发财").contentIntent.send(app, 0, null);
        assertEquals("+  红包 [Amy]的微信红包", fields(follow(AddTransaction.class)));
    }

    @Test
    public void notificationRules() {
        // The amount is cut from the text when one is present and left empty when not. Transfer
        // and packet messages name the sender or title instead. Other titles, other packages,
        // plain chat text and a null title post nothing.
        assertEquals("Detected Alipay transaction|$12.50 tap to record", shown("com.eg.android.AlipayGphone", "交易提醒", "付款12.50元，余额3"));
        assertEquals("Detected Alipay transaction|$ tap to record", shown("com.eg.android.AlipayGphone", "交易提醒", "付款成功"));
        assertEquals("Detected Alipay transaction|张三向你转账 tap to record", shown("com.eg.android.AlipayGphone", "支付宝消息", "张三向你转账"));
        assertEquals("Detected WeChat transaction|[微信支付]'s transfer tap to record", shown("com.tencent.mm", "微信支付", "[转账]请你确认收款"));
        assertEquals("Detected WeChat transaction|[Bob]'s transfer tap to record", shown("com.tencent.mm", "Bob", "[Transfer] Confirm receipt"));
        assertEquals("Detected WeChat transaction|微信支付 tap to record", shown("com.tencent.mm", "微信支付", "付款0.01元"));
        assertEquals("Detected WeChat transaction|[Amy]的微信红包 tap to record", shown("com.tencent.mm", "Amy", "[微信红包]恭喜发财"));
        assertEquals("none", shown("com.eg.android.AlipayGphone", "其他", "12.50"));
        assertEquals("none", shown("com.example.bank", "交易提醒", "12.50"));
        assertEquals("none", shown("com.tencent.mm", "Amy", "hello"));
        assertEquals("none", shown("com.tencent.mm", null, "[微信红包]"));
    }

    /** Taps the button on the placed widgets in turn, so each tap follows one on the other. */
    private Intent press(int button) {
        // The widget index is presses modulo the widget count. Idling lets posted work finish
        // before the started intent is read.
        host.getViewFor(widgets[presses++ % widgets.length]).findViewById(button).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification post(String pkg, String title, String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so all.get(0) can only be something this post produced.
        manager.cancelAll();
        Notification in = new Notification();
        in.extras.putString(Notification.EXTRA_TITLE, title);
        in.extras.putString(Notification.EXTRA_TEXT, text);
        Robolectric.setupService(NotificationMonitorService.class).onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, in, Process.myUserHandle(), 0));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Returns null when the listener posts nothing, and shown() turns that into none.
        return all.isEmpty() ? null : all.get(0);
    }

    private String shown(String pkg, String title, String text) {
        Notification n = post(pkg, title, text);
        return n == null ? "none" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static String fields(AddTransaction a) {
        String out = "";
        for (int id : new int[]{R.id.changeType, R.id.money, R.id.categoryText, R.id.note}) {
            // The fields are joined by single spaces, so an empty field leaves two spaces in a
            // row, as in the packet case.
            out += (out.isEmpty() ? "" : " ") + ((TextView) a.findViewById(id)).getText();
        }
        return out;
    }

    /** Hands views sent for a provider to each of its placed widgets, as Android's widget service does. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every id placed for the provider and passes them to the per-id overload, so
            // all placed widgets get the same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
