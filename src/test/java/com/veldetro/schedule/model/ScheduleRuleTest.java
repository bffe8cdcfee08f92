package com.veldetro.schedule.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ScheduleRuleTest {

    @Test
    public void dayPatternMarksActiveDaysUppercaseInMtwrfsuOrder() {
        ScheduleRule rule = new ScheduleRule();
        boolean[] days = {true, false, true, false, true, false, false};
        rule.setDayPattern(days);

        assertEquals("MtWrFsu", rule.getDayPattern());
        assertArrayEquals(days, rule.parseDays());

        rule.setDayPattern(new boolean[7]);
        assertFalse(rule.hasAnyDay());
    }
}
