package com.lorbelia.api.utility;

import com.lorbelia.api.APIFactory;

import db.j0_2;

import dc.f0_2;

import java.io.IOException;

public class RetrofitErrorHandler
{
    /**
     * Returns null when there is no error body or when the shared GSON cannot map it to type.
     */
    public static <T, E> E getError(f0_2<T> response, Class<E> type)
    {
        j0_2 body = response.d();
        if (body != null)
        {
            try
            {
                return APIFactory.getGSON().h(body.d(), type);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static <T> String getErrorString(f0_2<T> response)
    {
        j0_2 body = response.d();
        try
        {
            // Without a body this falls back to g().Y(). An IOException yields null.
            return body != null ? body.Q() : response.g().Y();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Always returns "" so it can sit inside an expression. Output goes to stderr only for
     * non-empty text.
     */
    public static <T> String log(f0_2<T> response)
    {
        String error = getErrorString(response);
        if (error != null && !error.isEmpty())
            System.err.println("RetrofitError:" + error);

        return "";
    }
}
