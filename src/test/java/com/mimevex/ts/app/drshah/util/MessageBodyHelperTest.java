/*
 * Tests of MessageBodyHelper.interpolateTemplate, which fills {{...}} placeholders from a Patient,
 * and of getAppointmentMsg with no session. setUp stores the names in lower case and sets four
 * dates relative to today, so expected values are built at run time with the same date format.
 */
package com.mimevex.ts.app.drshah.util;

import static org.junit.Assert.assertEquals;

import com.mimevex.ts.app.drshah.AppDriver;
import com.mimevex.ts.app.drshah.model.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageBodyHelperTest {

    private Patient patient;

    @Before
    public void setUp() {
        patient = new Patient();
        patient.setTittle("mr");
        patient.setfName("ravi");
        patient.setmName("kiran");
        patient.setlName("kumar");
        patient.setDob(AppDriver.daysFromToday(-9000));
        patient.setNextVisitDate(AppDriver.daysFromToday(7));
        patient.setLastVisitDate(AppDriver.daysFromToday(-7));
        patient.setPackageExpiryDate(AppDriver.daysFromToday(30));
    }

    @Test
    public void everySpellingOfANamePlaceholderTakesTheCapitalisedName() {
        assertEquals("Mr Ravi Ravi Ravi, Kiran Kiran Kiran, Kumar Kumar Kumar", MessageBodyHelper.interpolateTemplate(
                "{{title}} {{fname}} {{firstName}} {{firstname}}, {{mname}} {{middleName}} {{middlename}}, "
                        + "{{lname}} {{lastName}} {{lastname}}", patient));
        // Placeholders whose case or spelling is not recognised are left in the text as typed.
        assertEquals("{{FirstName}} {{name}}", MessageBodyHelper.interpolateTemplate("{{FirstName}} {{name}}", patient));
    }

    @Test
    public void datePlaceholdersShowTheDayName() {
        // Dates are expected in the form "EEE, dd MMM yyyy" with US names.
        String next = dayName(patient.getNextVisitDate());
        String last = dayName(patient.getLastVisitDate());
        assertEquals(next + "|" + next + "|" + next, MessageBodyHelper.interpolateTemplate(
                "{{appointmentdate}}|{{appointmentDate}}|{{aptDt}}", patient));
        assertEquals(last + "|" + last + "|" + last + "|" + last + "|" + last + "|" + last, MessageBodyHelper.interpolateTemplate(
                "{{lastVisitDate}}|{{lastvisitdate}}|{{lastVisitDt}}|{{previousVisitDate}}|{{previousvisitdate}}|{{prevVisitDt}}", patient));
        assertEquals(dayName(patient.getDob()) + "|" + dayName(patient.getPackageExpiryDate()),
                MessageBodyHelper.interpolateTemplate("{{dob}}|{{packageExpDate}}", patient));
        patient.setNextVisitDate(null);
        // A missing date gives empty text.
        assertEquals("on .", MessageBodyHelper.interpolateTemplate("on {{aptDt}}.", patient));
    }

    @Test
    public void dietPlanGoesInAsWrittenAndEmptyWithoutOne() {
        assertEquals("Plan: .", MessageBodyHelper.interpolateTemplate("Plan: {{dietPlan}}{{dietplan}}.", patient));
        patient.setDietPlan("no sugar, {{fname}}");
        // The diet plan text goes in verbatim: a {{fname}} inside it is not filled.
        assertEquals("Plan: no sugar, {{fname}}|no sugar, {{fname}}",
                MessageBodyHelper.interpolateTemplate("Plan: {{dietPlan}}|{{dietplan}}", patient));
        patient.setDietPlan(null);
        assertEquals("Plan: .", MessageBodyHelper.interpolateTemplate("Plan: {{dietPlan}}.", patient));
    }

    @Test
    public void typedBackslashNAndNewLinePlaceholderBreakLines() {
        // The Java literal "\\n" is a typed backslash and n. It becomes a line break, as
        // {{newLine}} does.
        assertEquals("Dear Ravi,\nsee you\nsoon\n", MessageBodyHelper.interpolateTemplate(
                "Dear {{fname}},\\nsee you{{newLine}}soon{{newLine}}", patient));
        patient.setDietPlan("rice{{newLine}}dal");
        // {{newLine}} inside the diet plan still becomes a line break, unlike the {{fname}} above.
        assertEquals("rice\ndal", MessageBodyHelper.interpolateTemplate("{{dietPlan}}", patient));
    }

    @Test
    public void noSessionGivesAnEmptyMessage() {
        assertEquals("", MessageBodyHelper.getAppointmentMsg(null, patient));
    }

    private static String dayName(Date date) {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(date);
    }
}
