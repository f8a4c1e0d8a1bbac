package com.mimevex.ts.app.drshah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a user does: starts the launcher, signs in on the sign-in screen and follows
 * the screens the app opens.
 */
public class AppDriver {

    /**
     * Starts from the seed data with nobody signed in. ButterKnife's click debouncing is a static
     * flag that a click left pending by an earlier test would keep off. FileProvider keeps the
     * roots it read in a static cache, which would point at an earlier test's folders.
     */
    public static void reset() {
        FirebaseFirestore.resetToSeed();
        FirebaseAuth.getInstance().signOut();
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys and recreates the view of the fragment in this slot, as the back stack does. */
    public static void rebuildView(FragmentActivity activity, int slot) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(slot);
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        idle();
    }

    /** Runs posted work, then gives the task's result. */
    public static <T> T result(Task<T> task) {
        idle();
        return task.getResult();
    }

    public static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Launches MainActivity, signs in as email and returns the MainActivity controller; the
     * screen it opened next is nextStarted(main).
     */
    public static ActivityController<MainActivity> signIn(String email) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent signInIntent = shadowOf(main.get()).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        find(signIn.getWindow().getDecorView(), EditText.class).setText(email);
        findByText(signIn.getWindow().getDecorView(), "Sign in").performClick();
        shadowOf(main.get()).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), null);
        idle();
        return main;
    }

    /** Signs in and starts the screen MainActivity opened (the patient search). */
    public static <T extends Activity> T signInAndOpen(String email, Class<T> screen) {
        Intent next = shadowOf(signIn(email).get()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on a screen, one per line, in layout order. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
