/*
 * Builds Retrofit callbacks from separate response and failure handlers, and chains two callbacks
 * so that both see each outcome.
 */
package com.lorbelia.core.utility.retrofit;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackMaker {
    /**
     * Either handler may be null, in which case the matching event is ignored; makeCallback(rh,
     * null) drops failures silently.
     */
    public static <T> Callback<T> makeCallback(IResponseHandler<T> rh, IErrorHandler<T> eh) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                if (rh != null)
                    rh.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<T> call, Throwable t) {
                if (eh != null)
                    eh.onFailure(call, t);
            }
        };
    }

    /**
     * For each event, master runs before slave. Neither may be null, and if master throws, slave
     * is not reached.
     */
    public static <T> Callback<T> mergeCallback(Callback<T> master, Callback<T> slave) {
        return new Callback<T>() {
            @Override
            public void onFailure(@NonNull Call<T> call, Throwable t) {
                master.onFailure(call, t);
                slave.onFailure(call, t);
            }

            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                master.onResponse(call, response);
                slave.onResponse(call, response);
            }
        };
    }

    /**
     * Single-method interfaces, so each half can be written as a lambda.
     */
    public interface IErrorHandler<T> {
        void onFailure(@NonNull Call<T> call, Throwable t);
    }

    public interface IResponseHandler<T> {
        void onResponse(@NonNull Call<T> call, @NonNull Response<T> response);
    }
}
