/*
 * Table-driven check of ShahUser's seven role predicates. Each row sets a type and expects the
 * predicates, in the order given in the comment, as a string of T and F.
 */
package com.mimevex.ts.app.drshah.model;

import static org.junit.Assert.assertEquals;

import com.mimevex.ts.app.drshah.util.ShahConstants;

import org.junit.Test;

public class ShahUserTest {

    @Test
    public void eachRoleAnswersTheRoleChecks() {
        // type: owner, doctor at least, reception at least, reception, reception any, reception junior, guest
        Object[][] roles = {
                {ShahConstants.USER_TYPE_OWNER, "TTTFFFF"},
                {ShahConstants.USER_TYPE_DOCTOR, "FTTFFFF"},
                {ShahConstants.USER_TYPE_RECEPTION, "FFTTTFF"},
                {ShahConstants.USER_TYPE_RECEPTION_JUNIOR, "FFTTFTF"},
                {ShahConstants.USER_TYPE_GUEST - 1, "FFTTFFF"},
                {ShahConstants.USER_TYPE_GUEST, "FFFFFFT"},
        };
        for (Object[] role : roles) {
            ShahUser user = new ShahUser();
            user.setType((Integer) role[0]);
            String checks = "" + flag(user.isOwner()) + flag(user.isDoctorAtleast()) + flag(user.isReceptionAtleast())
                    + flag(user.isReception()) + flag(user.isReceptionAny()) + flag(user.isReceptionJunior()) + flag(user.isGuest());
            // The type goes into the failure message, to show which row failed.
            assertEquals("type " + role[0], role[1], checks);
        }
    }

    private static char flag(boolean value) {
        return value ? 'T' : 'F';
    }
}
