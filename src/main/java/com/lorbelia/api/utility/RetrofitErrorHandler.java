/*
 * Reads the error body of an unsuccessful Retrofit response, either parsed into a given type with
 * the shared Gson from APIFactory or as raw text that log prints to standard error. An OkHttp
 * response body is a one-shot stream, so only one of these helpers can read a given response.
 */
package com.lorbelia.api.utility;

import com.lorbelia.api.APIFactory;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.IOException;

public class RetrofitErrorHandler
{
    /**
     * Returns null when there is no error body or when parsing fails. A parse exception is
     * printed, not thrown.
     */
    public static <T, E> E getError(Response<T> response, Class<E> type)
    {
        ResponseBody body = response.errorBody();
        if (body != null)
        {
            try
            {
                return APIFactory.getGSON().fromJson(body.charStream(), type);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static <T> String getErrorString(Response<T> response)
    {
        ResponseBody body = response.errorBody();
        try
        {
            // Without a body this falls back to raw().message(). An IOException yields null.
            return body != null ? body.string() : response.raw().message();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public static <T> String log(Response<T> response)
    {
        String error = getErrorString(response);
        if (error != null && !error.isEmpty())
            System.err.println("RetrofitError:" + error);

        // Always returns an empty string, whether or not anything was printed.
        return "";
    }
}
