package com.veldetro.api.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class AdaptersTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

    @Test
    public void datesInTheCloudFormatsAreRead() throws Exception {
        SimpleDateFormat plain = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        assertEquals(plain.parse("2019-03-04 05:06:07.089"), gson.fromJson("\"2019-03-04T05:06:07.089\"", Date.class));
        assertEquals(plain.parse("2019-03-04 05:06:07.000"), gson.fromJson("\"2019-03-04T05:06:07\"", Date.class));
        assertEquals(plain.parse("2019-03-04 00:00:00.000"), gson.fromJson("\"2019-03-04\"", Date.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("\"04/03/2019\"", Date.class));
    }

    @Test
    public void scheduleTimesAndDays() {
        assertEquals(27000, ScheduleUtils.parseTimeToSeconds("07:30:15"));
        assertEquals(0, ScheduleUtils.parseTimeToSeconds("7"));
        assertEquals("07:30", ScheduleUtils.formatSecondsToTime(27015));
        assertEquals(6, ScheduleUtils.indexOfDay("sunday"));
        assertEquals(-1, ScheduleUtils.indexOfDay("someday"));
        assertEquals("", ScheduleUtils.dayName(7));
    }
}
