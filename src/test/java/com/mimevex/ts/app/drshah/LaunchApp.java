package com.mimevex.ts.app.drshah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher and signs in as -Demail (default the seeded doctor), then
 * prints what the patient search shows. Run it as the README says; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        AppDriver.reset();
        String email = System.getProperty("email", "doctor@clinic.example");
        System.out.println("== MainActivity: signing in as " + email);
        Intent next = shadowOf(AppDriver.signIn(email).get()).getNextStartedActivity();
        if (next == null) {
            System.out.println("refused: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity search = Robolectric.buildActivity(SearchPatientActivity.class, next).setup().get();
        AppDriver.idle();
        System.out.println("== " + search.getClass().getSimpleName() + " (" + search.getTitle() + ")");
        System.out.print(AppDriver.screenText(search.getWindow().getDecorView()));
    }
}
