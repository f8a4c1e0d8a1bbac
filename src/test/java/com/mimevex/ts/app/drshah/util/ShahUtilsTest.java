package com.mimevex.ts.app.drshah.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Calendar;

public class ShahUtilsTest {

    @Test
    public void patientIdDependsOnTrimmedLowerCaseNameAndBirthDayOnly() {
        Calendar morning = Calendar.getInstance();
        morning.add(Calendar.YEAR, -30);
        morning.set(Calendar.HOUR_OF_DAY, 0);
        morning.set(Calendar.MINUTE, 1);
        Calendar night = (Calendar) morning.clone();
        night.set(Calendar.HOUR_OF_DAY, 23);
        night.set(Calendar.MINUTE, 58);
        Calendar nextDay = (Calendar) morning.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);

        String id = ShahUtils.getPatientId(" Asha ", morning.getTime());
        assertEquals(id, ShahUtils.getPatientId("ASHA", night.getTime()));
        assertNotEquals(id, ShahUtils.getPatientId("asha", nextDay.getTime()));
    }
}
