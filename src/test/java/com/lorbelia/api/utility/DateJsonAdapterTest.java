/*
 * Tests the Date handling of the Gson returned by APIFactory.getGSON. It covers the three accepted
 * input forms, reading on several threads at once, writing as epoch milliseconds and refusing
 * malformed text.
 */
package com.lorbelia.api.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorbelia.api.APIFactory;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DateJsonAdapterTest {
    private final Gson mGson = APIFactory.getGSON();

    @Test
    public void readsTheThreeDateForms() throws Exception {
        // The /Date(ms)/ wrapper and a bare JSON number give the same millisecond value.
        assertEquals(1500000000000L, mGson.fromJson("\"/Date(1500000000000)/\"", Date.class).getTime());
        assertEquals(1500000000000L, mGson.fromJson("1500000000000", Date.class).getTime());

        // ISO text is read in the device's time zone; fractions and offset are dropped.
        Date local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2021-03-04 05:06:07");
        assertEquals(local, mGson.fromJson("\"2021-03-04T05:06:07.123+03:00\"", Date.class));
        // ... unless it is marked as UTC
        assertEquals(1614834367000L, mGson.fromJson("\"2021-03-04T05:06:07.123Z\"", Date.class).getTime());
    }

    @Test
    public void readsOnSeveralThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> reads = new ArrayList<>();
        for (int t = 1; t <= 4; t++) {
            // Each thread gets its own timestamp. For example, t = 2 gives 2021-02-12T12:02:22, so
            // a read that mixed state between threads would give a different Date.
            String text = "2021-0" + t + "-1" + t + "T1" + t + ":0" + t + ":2" + t;
            Date expected = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(text);
            reads.add(pool.submit(() -> {
                // Each thread makes 2000 reads on the one shared Gson, and the first mismatch
                // makes its future return false.
                for (int i = 0; i < 2000; i++)
                    if (!expected.equals(mGson.fromJson('"' + text + '"', Date.class)))
                        return false;
                return true;
            }));
        }
        pool.shutdown();
        for (Future<Boolean> read : reads)
            assertTrue(read.get());
    }

    @Test
    public void writesMillisecondsAndRefusesBrokenText() {
        // Writing gives a bare millisecond number, not the /Date()/ form that reading also
        // accepts.
        assertEquals("1500000000000", mGson.toJson(new Date(1500000000000L)));
        // Both strings are malformed, and each must raise JsonParseException.
        assertThrows(JsonParseException.class, () -> mGson.fromJson("\"2021-03-04T05\"", Date.class));
        assertThrows(JsonParseException.class, () -> mGson.fromJson("\"/Date(15+0300)/\"", Date.class));
    }
}
