package start;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: runs the app as a TV would, against the stand-in server. The launcher activity comes
 * up, then each step of -Dsteps="..." is given in turn:
 * up, down, left, right, enter, back, playpause (keys); click:ID[:N] (the N-th view with that id);
 * type:TEXT (into the focused field, "_" for a space); start:ACTIVITY (a manifest activity by its
 * simple name); wait:SECONDS (of app time, real time passing alike). After each step it prints the screen and writes its PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvStart {
    @Test
    public void run() throws Exception {
        TvHost tv = new TvHost();
        tv.launch();
        show(tv, 0, "start");
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        for (int i = 0; i < steps.length; i++) {
            if (!steps[i].isEmpty()) {
                step(tv, steps[i]);
                show(tv, i + 1, steps[i]);
            }
        }
        tv.close();
    }

    private static void step(TvHost tv, String step) throws Exception {
        String[] parts = step.split(":", 3);
        switch (parts[0]) {
            case "up": tv.key(KeyEvent.KEYCODE_DPAD_UP); break;
            case "down": tv.key(KeyEvent.KEYCODE_DPAD_DOWN); break;
            case "left": tv.key(KeyEvent.KEYCODE_DPAD_LEFT); break;
            case "right": tv.key(KeyEvent.KEYCODE_DPAD_RIGHT); break;
            case "enter": tv.key(KeyEvent.KEYCODE_DPAD_CENTER); break;
            case "back": tv.key(KeyEvent.KEYCODE_BACK); break;
            case "playpause": tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE); break;
            case "click": tv.click(parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 1); break;
            case "type": tv.type(parts[1].replace('_', ' ')); break;
            case "start": tv.start(parts[1], new Intent()); break;
            case "wait": waitBoth(tv, Double.parseDouble(parts[1])); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Lets the app's clock and real time (the app's timers and streams) pass together. */
    private static void waitBoth(TvHost tv, double seconds) throws InterruptedException {
        for (double left = seconds; left > 0; left -= 1) {
            long end = System.currentTimeMillis() + (long) (Math.min(1, left) * 1000);
            tv.waitSeconds(Math.min(1, left));
            Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
        }
    }

    private static void show(TvHost tv, int number, String step) throws Exception {
        Activity activity = tv.current();
        System.out.println("== " + number + " " + step);
        if (activity == null) {
            System.out.println("no activity on screen");
            return;
        }
        View focused = activity.getWindow().getDecorView().findFocus();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        System.out.println("focused: " + (focused == null ? "none" : describe(focused)));
        System.out.println("texts: " + tv.texts());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/screens", String.format("%02d-%s.png", number, step.replaceAll("[^A-Za-z0-9]", "_")));
        tv.screenshot(png);
        System.out.println("screen: " + png);
    }

    private static String describe(View view) {
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getName().replaceAll(".*\\.", "") + id;
    }
}
