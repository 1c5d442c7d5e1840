package com.selrolix.common.libs;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DateLibTest {

    private static final Date NOON = DateLib.add(DateLib.getDate(2024, 3, 15), 1, 12);

    @Test
    public void addMovesByTheToleranceUnit() {
        assertEquals(DateLib.getDate(2024, 3, 17), DateLib.add(DateLib.getDate(2024, 3, 15), 0, 2));
        assertEquals(DateLib.getDate(2024, 3, 14), DateLib.add(DateLib.getDate(2024, 3, 15), 0, -1));
        Calendar c = Calendar.getInstance();
        c.setTime(DateLib.add(NOON, 2, -90));
        assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals(90, DateLib.getDateDiff(DateLib.add(NOON, 2, -90), NOON, TimeUnit.MINUTES));
    }

    @Test
    public void checklistDatesRoundTripMonthFirst() throws Exception {
        assertEquals("03/05/2024", DateLib.format(DateLib.getDate(2024, 3, 5)));
        assertEquals(DateLib.getDate(2024, 3, 5), DateLib.parse("03/05/2024"));
        assertEquals(null, DateLib.format(null));
    }
}
