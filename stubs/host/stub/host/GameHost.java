// Stand-in for the native game: starts the app under Robolectric as its users do (the stand-in
// platform server, then MainActivity, the manifest's launcher) and plays the game's native side:
// the init and set-callback messages, then each line of a calls file, printing what reached native.
package stub.host;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.cytatix.pocolondungeons.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    static final String INIT = "{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_init_method\",\"kick9_cocos2dx_params\":"
            + "{\"appid\":\"3101000001\",\"appkey\":\"sandbox-app-key\",\"region\":\"us\",\"servertype\":\"sandbox\"}}";
    static final String CALLBACK = "{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_set_callback_method\"}";

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("game.calls", args[0]);
        }
        Result result = new JUnitCore().run(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String logPath = System.getenv("GAME_NATIVE_LOG");
        File log = logPath == null ? null : new File(logPath);
        if (log != null) {
            log.delete();
        }
        PlatformServer server = PlatformServer.start(PlatformServer.PORT);
        server.pointTwitter4j();
        try {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"),
                    new InAppBillingStandIn(RuntimeEnvironment.getApplication()));
            // Alarms go off as on a device (local notifications) once their time has come; idle()
            // fires those set on the wall clock.
            ShadowAlarmManager.setAutoSchedule(true);
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            call(INIT);
            call(CALLBACK);
            String calls = System.getProperty("game.calls", "");
            List<String> lines = calls.isEmpty() ? Collections.<String>emptyList()
                    : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    call(line);
                }
            }
        } finally {
            server.stop();
        }
        System.out.println("Notifications posted:");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(notifications).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("What reached native:");
        if (log != null && log.exists()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                System.out.println("  " + line);
            }
        }
    }

    /** A JSON message goes to the bridge; "Class.method arg ..." is a static call of the shell's. */
    static void call(String line) throws Exception {
        if (line.startsWith("{")) {
            KNPlatformCocos2dxHelper.handleMessageFromNative(line);
        } else {
            String[] parts = line.split("\\s+");
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            int dot = parts[0].lastIndexOf('.');
            String owner = parts[0].substring(0, dot);
            Class<?> type = Class.forName(owner.contains(".") ? owner
                    : (owner.equals("MainActivity") || owner.startsWith("GRFile") || owner.equals("GRUtility")
                        ? "jp.cytatix.pocolondungeons." : "jp.cytatix.pocolondungeons.lib.") + owner);
            // Of the static methods with that name and arity, the first whose parameters take
            // the arguments wins, numbers and flags before text.
            Method target = null;
            Object[] values = null;
            int fewestTexts = Integer.MAX_VALUE;
            for (Method m : type.getMethods()) {
                if (!m.getName().equals(parts[0].substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())
                        || m.getParameterCount() != args.length) {
                    continue;
                }
                Object[] converted = convert(m.getParameterTypes(), args);
                int texts = Collections.frequency(Arrays.asList(m.getParameterTypes()), String.class);
                if (converted != null && texts < fewestTexts) {
                    target = m;
                    values = converted;
                    fewestTexts = texts;
                }
            }
            Object result = target.invoke(null, values);
            if (target.getReturnType() != void.class) {
                System.out.println("< " + result);
            }
        }
        idle();
    }

    static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        try {
            for (int i = 0; i < args.length; i++) {
                Class<?> p = types[i];
                if (!p.isPrimitive() && p != String.class) {
                    return null;
                }
                values[i] = p == int.class ? Integer.valueOf(args[i]) : p == long.class ? Long.valueOf(args[i])
                        : p == double.class ? Double.valueOf(args[i]) : p == boolean.class ? parseFlag(args[i])
                        : args[i];
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return values;
    }

    static Boolean parseFlag(String text) {
        if (!text.equals("true") && !text.equals("false")) {
            throw new IllegalArgumentException(text);
        }
        return Boolean.valueOf(text);
    }

    /** Runs the main looper until the app's network replies have come in and been handled. */
    static void idle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            launchStartedActivities();
            fireDueWallClockAlarms();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the alarms set on the wall clock (RTC, RTC_WAKEUP) whose time has come. */
    static void fireDueWallClockAlarms() {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ((alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP)
                    && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Plays Android's part for the app's own activities: each one started is created and shown. */
    static void launchStartedActivities() throws Exception {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(
                    RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("[started " + next.getComponent().getShortClassName() + "]");
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class), next).setup();
            }
        }
    }
}
