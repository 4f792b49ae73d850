/*
 * Drives a Robolectric app the way a device would. launch resolves the launcher activity and
 * starts it. pump then repeats rounds: it idles the main looper, feeds started services to a
 * single UUService controller, pushes started activities onto a stack whose last entry is the
 * screen in front, and removes the ones that finish. Rounds continue until one round finds nothing
 * to do. waitFor and later move real time and the looper clock by the same amount, so worker
 * threads and posted main-thread work stay in step. close tears down whatever is left and clears
 * the app's run flag.
 */
package com.garrovo.uuaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.uuaid.Application.UUService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Robolectric leaves out: builds each activity and service the app starts (one UUService,
 * every intent delivered in order), stops the screen below a new opaque one, destroys the activities that finish and
 * restarts the one below, and idles the main looper in step with the clock while waiting.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the open screens, bottom first. Only start adds to it, and only finish and
     * close remove from it, so every entry has been set up.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * At most one UUService lives at a time. It is built from the first start intent, and later
     * intents go to the same controller until the service stops itself or close runs.
     */
    private ServiceController<UUService> service;
    /** Intents for activities outside the app (a map, the package installer), in order. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public Activity launch() throws ClassNotFoundException {
        // setPackage limits the query to this app. get(0) throws if the manifest names no launcher
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // An explicit component is needed here, because start files an intent without one under
        // outside.
        main.setClassName(app, info.activityInfo.name);
        start(main);
        // Pumping before returning lets the first screen's own starts and posted work run, so the
        // screen returned may be one that the first screen opened.
        pump();
        return top();
    }

    /** The screen in front. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        // Gives null instead of throwing when another screen is in front, so callers can poll it
        // inside waitFor.
        return cls.isInstance(a) ? (T) a : null;
    }

    /** Carries out what the app asked for since the last call, and runs what is due on the main thread. */
    public void pump() {
        ShadowApplication sa = shadowOf(app);
        // Any round that delivers an intent or finishes a screen sets busy and forces another
        // round. Such a step can post work or queue more starts.
        boolean busy = true;
        while (busy) {
            busy = false;
            // Idling first lets posted runnables record their startService or startActivity calls
            // before the queues are drained.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = sa.getNextStartedService()) != null; busy = true) {
                if (service == null) {
                    service = Robolectric.buildService(UUService.class, i).create();
                }
                // Every intent is delivered with flags 0 and the same start id 1.
                service.withIntent(i).startCommand(0, 1);
            }
            // This check comes after the intents, so a service that stops itself in onStartCommand
            // is destroyed in the same round. The next start intent then builds a new one.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            for (Intent i; (i = sa.getNextStartedActivity()) != null; busy = true) {
                start(i);
            }
            // Walking from the top down keeps the lower indices valid while finish removes
            // entries. A screen finishing below the top is removed without touching the others.
            for (int n = stack.size() - 1; n >= 0; n--) {
                if (stack.get(n).get().isFinishing()) {
                    finish(n);
                    busy = true;
                }
            }
        }
    }

    private void start(Intent i) {
        if (i.getComponent() == null) {
            outside.add(i);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            // The old top is paused before the new screen is set up. It is stopped only
            // afterwards, once the new screen's theme can be read.
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(cls, i).setup());
            if (below != null && !seeThrough(top())) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            // A class name that does not load fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    private void finish(int n) {
        ActivityController<? extends Activity> gone = stack.remove(n);
        // This is computed after the removal, so n equals the new size only if it was the last
        // index. Example: with three screens, finish(2) leaves size 2, so wasTop is true.
        boolean wasTop = n == stack.size();
        gone.pause();
        // Only the departure of the top brings the next screen back. Behind a see-through top it
        // was never stopped, so resume is enough; behind an opaque top it runs restart first.
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            (seeThrough(gone.get()) ? below : below.restart()).resume();
        }
        // The leaving screen is stopped and destroyed only after the screen below has resumed.
        gone.stop().destroy();
    }

    /** A screen with a translucent or floating theme leaves the one below it visible, so that one is not stopped. */
    private static boolean seeThrough(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        // Either attribute alone makes the screen see-through. An attribute the theme lacks counts
        // as false, and the array is recycled before returning.
        boolean r = t.getBoolean(0, false) || t.getBoolean(1, false);
        t.recycle();
        return r;
    }

    /** Pumps until the condition holds; false after the time limit. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        // The limit uses wall time, so it counts the sleeps in later as well as the time spent in
        // pumps and in the condition.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            // The condition is checked after every pump, including the first, so a state that one
            // pump reaches returns true without any wait.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            later(20);
        }
    }

    /** Lets real and app time pass together. */
    public void later(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // After the real sleep, this runs the main-thread tasks that fall due within the same
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a view of the screen in front, after a pause that no double-click guard counts as a double click. */
    public void click(int id) {
        // This pause adds 900 ms of real and looper time to every click.
        later(900);
        top().findViewById(id).performClick();
        pump();
    }

    /** Destroys what is still running. */
    public void close() {
        // Screens are closed top first, each through pause, stop and destroy, without the restart
        // that finish would give the screen below.
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
            service = null;
        }
        // A poll tick already under way when the service is destroyed would reach the next test's server with this
        // one's session; on a phone the process ends instead. The poll sends only while isRun holds.
        ((Global_data) app).setRun(false);
    }

    /** The texts of the shown views of a screen, in tree order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE drops its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint, and a null hint becomes empty. Empty results
            // are skipped, so each text view adds at most one entry.
            String s = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint() == null ? "" : t.getHint());
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
