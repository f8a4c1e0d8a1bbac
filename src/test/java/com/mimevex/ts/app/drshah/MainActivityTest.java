/*
 * Tests sign-in and sign-out through MainActivity. A registered doctor lands on patient search
 * with the user, config properties and branches loaded into ShahSession; disabled or unknown
 * accounts and a cancelled sign-in close the app; recreating the activity does not launch a second
 * sign-in; signing out from a patient screen clears both auth and session. Each test starts from
 * reset seed data, and session state is read through a new ShahSession on the application context.
 */
package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    /**
     * A new ShahSession per call, built on the application, so each assertion reads the state the
     * app left behind.
     */
    private ShahSession session() {
        return new ShahSession(RuntimeEnvironment.getApplication());
    }

    @Test
    public void doctorSignsInAndLandsOnSearchWithRoleAndSettings() {
        MainActivity main = AppDriver.signIn("doctor@clinic.example").get();
        // MainActivity must hand off to patient search and finish itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchPatientActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("doctor@clinic.example", session().getUser().getEmailId());
        assertEquals(ShahConstants.USER_TYPE_DOCTOR, session().getUser().getType());
        // These config values and the two branches come from the seed data loaded by reset.
        assertEquals("Sample Clinic", session().getConfigProp(ShahConstants.CONFIG_PROP_BRAND_NAME));
        assertEquals("true", session().getConfigProp(ShahConstants.CONFIG_PROP_BULK_SMS_SUBSCRIPTION));
        assertArrayEquals(new String[]{"Main Branch", "East Branch"}, session().getBranches());
    }

    @Test
    public void disabledAndUnknownUsersAreRefused() {
        for (String email : new String[]{"disabled@clinic.example", "stranger@clinic.example"}) {
            // Each email is tried from fresh seed data with nobody signed in, so the second try is
            // not affected by the first.
            AppDriver.reset();
            MainActivity main = AppDriver.signIn(email).get();
            assertEquals("User " + email + " is not registered or is disabled, contact Sr. Doctor/Admin",
                    ShadowToast.getTextOfLatestToast());
            // A refusal also signs the account out of auth, starts nothing and leaves the session
            // user with an empty email.
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(main.isFinishing());
            assertEquals("", session().getUser().getEmailId());
        }
    }

    @Test
    public void cancelledSignInClosesTheApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent signIn = shadowOf(main.get()).getNextStartedActivity();
        // The sign-in screen is answered with RESULT_CANCELED and no data, as when the user backs
        // out.
        shadowOf(main.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertTrue(main.get().isFinishing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void rotationDuringSignInDoesNotStartASecondOne() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the first sign-in launch off the queue, so the check after recreate sees only a
        // launch made by the recreated instance.
        shadowOf(main.get()).getNextStartedActivity();
        main.recreate();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void signOutFromPatientMenuClearsSessionAndShowsHome() {
        // Signs in and discards the search-screen launch.
        shadowOf(AppDriver.signIn("doctor@clinic.example").get()).getNextStartedActivity();
        // The patient exists only in memory and is passed as an object extra, so the detail screen
        // needs no stored document.
        Patient patient = new Patient();
        patient.setfName("asha");
        patient.setDob(Calendar.getInstance().getTime());
        patient.setId(ShahUtils.getPatientId("asha", patient.getDob()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
                .putExtra(PatientDetailActivity.KEY_PATIENT_OBJ, patient);
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup().get();
        AppDriver.idle();

        shadowOf(detail).clickMenuItem(R.id.menu_sign_out);
        AppDriver.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", session().getUser().getEmailId());
        assertEquals("", session().getConfigProp(ShahConstants.CONFIG_PROP_BRAND_NAME));
        assertTrue(detail.isFinishing());
        // Sign-out finishes the screen and starts the home screen, not the app's own sign-in.
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
