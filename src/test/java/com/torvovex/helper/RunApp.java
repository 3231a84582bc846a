package com.torvovex.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvovex.helper.activity.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The run command's driver: does the host's part and no more. It starts the backend stand-in,
 * launches the manifest's launcher activity, follows each activity the app starts, carries out
 * the steps given in -Dsteps (comma separated: tap:ID, type:ID=TEXT, back, wait:SECONDS, copy:TEXT
 * puts TEXT on the clipboard as another app would, and for a WebView, whose pages do not run
 * here: page:ID, its page finishes loading, and
 * js:ID=OBJECT.METHOD(TEXT or @FILE), the page's script calls the app's JavaScript bridge; for a
 * list or grid: scroll:ID=POSITION scrolls to the row, item:ID=POSITION taps the item, or
 * clicks its view where the list has no item listener) and
 * after each step prints the current activity and the dialogs and popups over it with the id
 * names and texts of their visible views and writes a PNG of the screen under target/screens/.
 * Views are found in the topmost window that has them.
 *
 * mvn -q test -Dtest=RunApp -Dsteps="wait:3,tap:some_id"
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestCase {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot = 0;

    @Test
    public void run() throws Exception {
        stack.push(Robolectric.buildActivity(LoadingActivity.class).setup());
        report("start");
        String steps = System.getProperty("steps", "wait:3");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            Activity activity = current();
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("wait:")) {
                waitFor(Double.parseDouble(step.substring(5)));
            } else if (step.startsWith("tap:")) {
                find(activity, step.substring(4)).performClick();
            } else if (step.startsWith("type:")) {
                String[] idText = step.substring(5).split("=", 2);
                ((TextView) find(activity, idText[0])).setText(idText[1]);
            } else if (step.startsWith("copy:")) {
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("text", step.substring(5)));
            } else if (step.startsWith("page:")) {
                WebView webView = (WebView) find(activity, step.substring(5));
                String url = Shadows.shadowOf(webView).getLastLoadedUrl();
                Shadows.shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
                Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            } else if (step.startsWith("js:")) {
                String[] idCall = step.substring(3).split("=", 2);
                callBridge((WebView) find(activity, idCall[0]), idCall[1]);
            } else if (step.startsWith("scroll:") || step.startsWith("item:")) {
                String[] idPosition = step.substring(step.indexOf(':') + 1).split("=", 2);
                AdapterView<?> list = (AdapterView<?>) find(activity, idPosition[0]);
                int position = Integer.parseInt(idPosition[1]);
                if (step.startsWith("scroll:")) {
                    list.setSelection(position);
                } else if (list.getOnItemClickListener() == null) {
                    // an item that handles its own clicks, as the home tab's category cells do
                    list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
                } else {
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
                            position, list.getItemIdAtPosition(position));
                }
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            settle();
            report(step);
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void waitFor(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            pass(0.1);
            follow();
        }
    }

    /** Runs what is due on the main looper, then follows started and finished activities. */
    private void settle() throws InterruptedException {
        waitFor(0.3);
    }

    private void follow() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("[run] intent outside the app: " + next);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop();
                }
                stack.push(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while (stack.size() > 1 && current().isFinishing()) {
            Activity finished = stack.pop().pause().stop().destroy().get();
            // A result goes back to the activity that started this one for it.
            Shadows.shadowOf(current()).receiveResult(finished.getIntent(),
                    Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
            stack.peek().restart().resume();
        }
    }

    /**
     * Calls OBJECT.METHOD(argument) of the WebView's JavaScript bridge on a thread of its own, as
     * the WebView's JavaBridge thread does; an argument "@FILE" is the file's text.
     */
    private static void callBridge(WebView webView, String call) throws Exception {
        String target = call.substring(0, call.indexOf('('));
        String argument = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        if (argument.startsWith("@")) {
            argument = new String(Files.readAllBytes(Paths.get(argument.substring(1))), StandardCharsets.UTF_8);
        }
        final Object bridge = Shadows.shadowOf(webView).getJavascriptInterface(target.substring(0, target.indexOf('.')));
        String name = target.substring(target.indexOf('.') + 1);
        Method found;
        try {
            found = bridge.getClass().getMethod(name, String.class);
        } catch (NoSuchMethodException e) {
            // a bridge method without an argument, called as METHOD()
            found = bridge.getClass().getMethod(name);
        }
        final Method method = found;
        method.setAccessible(true);
        final String text = argument;
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (method.getParameterCount() == 0) {
                        method.invoke(bridge);
                    } else {
                        method.invoke(bridge, text);
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** The activity's window and the windows shown over it (dialogs, popups), bottom up. */
    private static List<View> windows(Activity activity) {
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View decor = activity.getWindow().getDecorView();
        int at = all.indexOf(decor);
        return at < 0 ? Collections.singletonList(decor) : new ArrayList<>(all.subList(at, all.size()));
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = null;
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0 && view == null && id != 0; i--) {
            view = windows.get(i).findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private void report(String step) throws Exception {
        Activity activity = current();
        System.out.println("[run] after " + step + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        for (View window : windows(activity)) {
            print(window, "  ");
        }
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run] screen: " + png.getPath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = null;
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (name != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (name != null ? " #" + name : "") + (text != null && !text.isEmpty() ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
