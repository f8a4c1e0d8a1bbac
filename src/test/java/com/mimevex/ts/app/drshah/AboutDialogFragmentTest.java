package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogFragmentTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void aboutFromSearchMenuShowsVersionAndCloses() {
        SearchPatientActivity search = AppDriver.signInAndOpen("doctor@clinic.example", SearchPatientActivity.class);
        shadowOf(search).clickMenuItem(R.id.action_about);
        AppDriver.idle();
        DialogFragment about = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.TAG);
        assertTrue(about.getDialog().isShowing());
        assertEquals("1.0", ((TextView) about.getDialog().findViewById(R.id.version)).getText().toString());

        about.getDialog().findViewById(R.id.close_btn).performClick();
        AppDriver.idle();
        assertNull(search.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.TAG));
    }
}
