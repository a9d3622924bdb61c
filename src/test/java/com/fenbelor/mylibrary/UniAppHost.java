/*
 * Drives one module call end to end inside Robolectric. run reads system properties, resolves and
 * instantiates the module, then calls each named method with arguments built from the options.
 * After every step it settles the main looper and any new threads. It then walks whatever the call
 * started: activities before services, with each started activity built, printed, pictured and
 * searched for further starts. Only the newest showing dialog is reported, and the static shown
 * set keeps one dialog from being reported twice in the same JVM.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.android.service.PushService;
import io.dcloud.application.DCloudApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: does the uni-app runtime's part, and no more. Robolectric starts the
 * application (MyApplication and the registered hooks); this opens a page Activity, creates the
 * module registered under -Dmodule, gives it a WXSDKInstance on that page and calls its @JSMethod
 * -Dmethod (or several, comma-separated, in turn) with the JSON of -Doptions (or -DoptionsFile)
 * and a JSCallback. Replies and global
 * events are printed; then each Activity and Service the call started is started from its Intent,
 * and each screen's visible texts are printed and its picture written to target/uniapp-host/.
 * <pre>mvn -q test -Dtest=UniAppHost -Dmodule=PermissionModule -Dmethod=isotificationPermission -Doptions='{}'</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniAppHost {
    /**
     * Upper bound on each settle, in milliseconds; a call whose threads outlive it is left running
     * and the host moves on.
     */
    private static final long WAIT_MS = 10_000;

    @Test
    public void run() throws Exception {
        String moduleName = System.getProperty("module");
        String methodName = System.getProperty("method");
        // The options must parse as a JSON object; readOptions supplies "{}" when neither property
        // is set.
        JSONObject options = JSON.parseObject(readOptions());

        // page is the Activity the module's WXSDKInstance is built on, and startAll reads its
        // started Intents before the application's.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's default notification sound, as a phone has one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // As on a device, a MediaPlayer call in the wrong state reports an error instead of throwing.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A null class name means no module under that name, so the host stops here with the name
        // in the message.
        String className = DCloudApplication.moduleClass(App.INSTANCE, moduleName);
        if (className == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        // newInstance needs a public no-argument constructor on the module class.
        WXModule module = (WXModule) Class.forName(className).newInstance();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // Global events that the module fires go to stdout, with their parameters as JSON.
        module.mWXSDKInstance.globalEventListener = new WXSDKInstance.GlobalEventListener() {
            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
                System.out.println("event " + eventName + ": " + JSON.toJSONString(params));
            }
        };

        // -Dmethod=a,b calls a then b on the same module, as a page does, each with the options.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The thread snapshot is taken once, before the first method, so threads started by an
        // earlier method still count as busy while settling after a later one.
        for (String name : methodName.split(",")) {
            Method method = findJSMethod(module.getClass(), name.trim());
            // arguments fills only JSONObject and JSCallback parameters and passes null for any
            // other, which reflection rejects for a primitive parameter.
            method.invoke(module, arguments(method, options));
            settle(before);
        }
        String push = System.getProperty("push");
        // An absent or empty push property skips the delivery.
        if (push != null && !push.isEmpty()) {
            // -Dpush='{"message":...}': a push message arrives, broadcast as the push service does
            PushService.deliverMessage(App.INSTANCE, JSON.parseObject(push).getString("message"));
            settle(before);
        }

        // Catches a dialog the call itself showed, before any started screen is examined.
        showDialog();
        List<Object> started = new ArrayList<>();
        startAll(page, started);
        // started collects every Intent and Service that startAll found, system screens included,
        // so an empty list means the call started nothing.
        if (started.isEmpty()) {
            System.out.println("nothing started");
        }
    }

    private static String readOptions() throws Exception {
        String file = System.getProperty("optionsFile");
        // optionsFile wins over options when both are set, and the file is read whole as UTF-8.
        if (file != null && !file.isEmpty()) {
            return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        String inline = System.getProperty("options");
        // Absent or empty options become an empty JSON object.
        return inline == null || inline.isEmpty() ? "{}" : inline;
    }

    private static Method findJSMethod(Class<?> type, String name) {
        // getMethods covers only public methods, inherited ones included, in no fixed order; with
        // overloads, the first one carrying @JSMethod is used.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JSMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no @JSMethod " + name);
    }

    private static Object[] arguments(Method method, JSONObject options) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // The type must match exactly, so a parameter declared as Map or Object is left null.
            if (types[i] == JSONObject.class) {
                args[i] = options;
            } else if (types[i] == JSCallback.class) {
                // Each callback parameter gets its own callback that only prints, and keep-alive
                // replies are marked so that repeated replies can be told apart.
                args[i] = new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println("reply: " + JSON.toJSONString(data));
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        System.out.println("reply (keep alive): " + JSON.toJSONString(data));
                    }
                };
            }
        }
        return args;
    }

    /** Runs the main looper until the threads the call started have ended, bounded. */
    private static void settle(Set<Thread> before) throws InterruptedException {
        // For example, a call whose worker thread ends after 300 ms goes round about six times,
        // idling the looper each time, then breaks.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            // A thread counts as busy only if it is new since the snapshot, still alive and not a
            // daemon, so daemon pools never hold the host up.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= !before.contains(t) && t.isAlive() && !t.isDaemon();
            }
            if (!busy) {
                break;
            }
            Thread.sleep(50);
        }
        // One last idle runs whatever the finishing threads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startAll(Activity page, List<Object> started) throws Exception {
        // At most five Intents are taken per call of startAll, which bounds a chain of screens
        // that keep starting one another; each recursion through startActivity allows five more
        // for that screen.
        for (int round = 0; round < 5; round++) {
            // Activities started from this screen are taken before those started through the
            // application context, and all activities before any service.
            Intent intent = shadowOf(page).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(App.INSTANCE).getNextStartedActivity();
            }
            if (intent != null) {
                startActivity(intent, started);
                continue;
            }
            Intent service = shadowOf(App.INSTANCE).getNextStartedService();
            // With no pending activity and no pending service, the loop ends early.
            if (service == null) {
                return;
            }
            startService(service, started);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startActivity(Intent intent, List<Object> started) throws Exception {
        System.out.println("started activity: " + intent);
        started.add(intent);
        // An Intent without a component, such as a system settings action, is recorded but not
        // built.
        if (intent.getComponent() == null) {
            System.out.println("  (a system screen, not this app's)");
            return;
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume and makes it visible, so its
        // views are in place for printing.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // A fresh thread snapshot means only the threads this new screen started are waited for.
        settle(Thread.getAllStackTraces().keySet());
        System.out.println("screen " + type.getSimpleName() + ":");
        printTexts(screen.getWindow().getDecorView());
        writePng(screen.getWindow().getDecorView(), type.getSimpleName());
        showDialog();
        // The new screen's own starts are followed before the caller's loop continues.
        startAll(screen, started);
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent, List<Object> started) throws Exception {
        System.out.println("started service: " + intent);
        Class<? extends Service> type =
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand is given flags 0 and start id 1, and the built Service is what goes into
        // started.
        started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        settle(Thread.getAllStackTraces().keySet());
    }

    private static final Set<Dialog> shown = new HashSet<>();

    private static void showDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // shown.add is false for a dialog already reported, so each dialog is printed and pictured
        // once; only the newest dialog is looked at, so an older one still open is not reported.
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
            // Pictures are numbered by how many dialogs have been reported so far, so the second
            // one is written as dialog2.png.
            writePng(dialog.getWindow().getDecorView(), "dialog" + shown.size());
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown skips its whole subtree, so texts in GONE panels are not
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View view, String name) throws Exception {
        // A view that was never laid out is measured and laid out at exactly 480 by 800 pixels;
        // otherwise createBitmap would be given a zero size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/uniapp-host");
        // The directory is relative to the process working directory and is created if absent.
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }
}
