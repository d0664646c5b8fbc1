package start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.StandInServer;

/**
 * The host's part of a TV, under Robolectric: starts the stand-in server, launches activities,
 * starts the activity that the app starts and returns to the previous one when the current one
 * finishes, gives remote-control keys, and lets the app's threads and main looper do their work.
 * The start (TvStart) and the tests share it.
 */
public class TvHost {
    /** A 960x540 television screen. */
    public static final String TV = "w960dp-h540dp-land-television-mdpi";

    public final StandInServer server;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public TvHost() {
        server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6789");
        // A TV has no touch screen, so it is never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** Launches the manifest's launcher activity, as the TV's launcher does. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts an activity of the manifest by its simple class name, as `am start` does. */
    public Activity start(String simpleName, Intent extras) throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        for (ActivityInfo activity : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (activity.name.endsWith("." + simpleName)) {
                return launch(new Intent(extras).setComponent(new ComponentName(context, activity.name)));
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
    }

    public Activity launch(Intent intent) {
        if (!screens.isEmpty() && screens.peek().get().isResumed()) {
            screens.peek().pause();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.push(controller);
        controller.setup();
        settle();
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /**
     * Lets the app's background work (its AsyncTasks, and what comes to the main looper) land until
     * nothing has come for a while,
     * then starts what the app started and closes what it finished.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long giveUp = quietSince + 10_000;
        while (System.currentTimeMillis() < giveUp && System.currentTimeMillis() - quietSince < 400) {
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (!shadowOf(getMainLooper()).isIdle() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(getMainLooper()).idle();
            sleep(20);
        }
        follow();
    }

    private void follow() {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        boolean finished = activity.isFinishing();
        if (finished) {
            screens.pop().pause().stop().destroy();
        }
        if (next != null && next.getComponent() != null) {
            launch(next);
        } else if (finished) {
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
            }
            settle();
        }
    }

    /**
     * Holds the AsyncTasks that the app starts from now on, in order, until runTasks: the caller runs
     * each (its background part on the caller's thread; what it posts waits for the main looper).
     */
    public List<Runnable> holdTasks() {
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** The app's AsyncTasks run on their own threads again. */
    public void runTasks() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Plays the app forward by some seconds of its clock, its threads running meanwhile. */
    public void waitSeconds(double seconds) {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(250, end - SystemClock.uptimeMillis())));
            sleep(10);
        }
        settle();
    }

    /** One remote-control key: the focused view gets it; an unhandled arrow moves the focus. */
    public void key(int keyCode) {
        Activity activity = current();
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        int direction = direction(keyCode);
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        settle();
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    /** Clicks the n-th (from 1) shown view with this id, or its first clickable parent. */
    public void click(String idName, int n) {
        List<View> found = new ArrayList<>();
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        collect(current().getWindow().getDecorView(), v -> v.getId() == id, found);
        View view = found.get(n - 1);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Types text into the focused field. */
    public void type(String text) {
        ((EditText) current().getWindow().getDecorView().findFocus()).append(text);
        settle();
    }

    /** The texts shown on screen, in layout order. */
    public List<String> texts() {
        List<View> views = new ArrayList<>();
        collect(current().getWindow().getDecorView(), v -> v instanceof TextView, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        return texts;
    }

    interface Match {
        boolean test(View view);
    }

    private static void collect(View view, Match match, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, found);
            }
        }
    }

    /** Writes a PNG of the screen (with native graphics). */
    public void screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Closes every screen, stops the server and Glide. */
    public void close() {
        runTasks();
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        shadowOf(getMainLooper()).idle();
        Glide.tearDown();
        server.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
