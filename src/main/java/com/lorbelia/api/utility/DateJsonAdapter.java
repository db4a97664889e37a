package com.lorbelia.api.utility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class DateJsonAdapter implements JsonSerializer, JsonDeserializer
{
    /**
     * The pattern has no zone field, so the trailing "Z" added in deserialize is left unparsed and
     * text is read in the JVM default time zone. Shared by every thread, so it is used under its own lock.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /** Reads the "Z" added in deserialize, so text that the server marks as UTC is read in UTC. */
    private static final SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.ENGLISH);

    public static void add(GsonBuilder builder)
    {
        DateJsonAdapter adapter = new DateJsonAdapter();
        builder.registerTypeAdapter(Date.class, adapter);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
    {
        return serialize((Date)src, typeOfSrc, context);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        // A null element yields a null date rather than an error.
        if (json == null)
            return null;

        try
        {
            String date = json.getAsString();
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
                // offset; text that ends in "Z" is read in UTC, other text in the device's time
                // zone. Shorter text throws, and the exception is rethrown wrapped in JsonParseException.
                SimpleDateFormat format = date.endsWith("Z") ? utcFormatter : formatter;
                date = date.substring(0, 19) + "Z";
                synchronized (format)
                {
                    return format.parse(date);
                }
            }
            else
            {
                return new Date(json.getAsLong());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }

    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
    {
        try
        {
            // Written from getTime() milliseconds, the form the last read branch takes back.
            return src == null ? null : new JsonPrimitive(src.getTime());
        }
        catch (Exception e)
        {	e.printStackTrace();
            throw new JsonParseException(e);
        }
    }
}
