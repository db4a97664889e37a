package com.lorbelia.api.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorbelia.api.APIFactory;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateJsonAdapterTest {
    private final Gson mGson = APIFactory.getGSON();

    @Test
    public void readsTheThreeDateForms() throws Exception {
        assertEquals(1500000000000L, mGson.fromJson("\"/Date(1500000000000)/\"", Date.class).getTime());
        assertEquals(1500000000000L, mGson.fromJson("1500000000000", Date.class).getTime());

        // ISO text is read in the device's time zone; fractions and offset are dropped.
        Date local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2021-03-04 05:06:07");
        assertEquals(local, mGson.fromJson("\"2021-03-04T05:06:07.123+03:00\"", Date.class));
    }

    @Test
    public void writesMillisecondsAndRefusesBrokenText() {
        assertEquals("1500000000000", mGson.toJson(new Date(1500000000000L)));
        assertThrows(JsonParseException.class, () -> mGson.fromJson("\"2021-03-04T05\"", Date.class));
        assertThrows(JsonParseException.class, () -> mGson.fromJson("\"/Date(15+0300)/\"", Date.class));
    }
}
