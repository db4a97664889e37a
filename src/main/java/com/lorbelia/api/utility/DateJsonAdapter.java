package com.lorbelia.api.utility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import z5.f_2;
import z5.h_2;
import z5.i_2;
import z5.j_2;
import z5.n_2;
import z5.o_2;
import z5.p_2;
import z5.q_2;

public class DateJsonAdapter implements q_2, i_2
{
    /**
     * The pattern has no zone field, so the trailing "Z" added in deserialize is left unparsed and
     * text is read in the JVM default time zone.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    public static void add(f_2 builder)
    {
        Class<Date> type = Date.class;

        DateJsonAdapter adapter = new DateJsonAdapter();
        builder.c(type, adapter);
        builder.c(Date.class, adapter);
    }

    @Override
    public j_2 serialize(Object src, Type typeOfSrc, p_2 context)
    {
        return serialize((Date)src, typeOfSrc, context);
    }

    @Override
    public Date deserialize(j_2 json, Type typeOfT, h_2 context)
    {
        // A null element yields a null date rather than an error.
        if (json == null)
            return null;

        try
        {
            String date = json.h();
            // "/Date(ms)/" form: index 6 skips "/Date(" and length-2 drops ")/", so
            // "/Date(1500000000000)/" gives "1500000000000". An offset suffix such as "+0300"
            // makes parseLong throw.
            if (date.startsWith("/Date("))
            {
                date = date.substring(6, date.length() - 2);
                return new Date(Long.parseLong(date));
            }
            else if(date.contains("T"))
            {
                // Keeps the first 19 characters "yyyy-MM-ddTHH:mm:ss" and drops fractions or
                // offset. Shorter text throws, and the exception is rethrown wrapped in n_2.
                date = date.substring(0, 19) + "Z";
                return formatter.parse(date);
            }
            else
            {
                return new Date(json.g());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new n_2(e);
        }
    }

    public j_2 serialize(Date src, Type typeOfSrc, p_2 context)
    {
        try
        {
            // Written from getTime() milliseconds, the form the last read branch takes back.
            return src == null ? null : new o_2(src.getTime());
        }
        catch (Exception e)
        {	e.printStackTrace();
            throw new n_2(e);
        }
    }
}
