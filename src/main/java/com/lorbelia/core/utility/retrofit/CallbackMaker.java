package com.lorbelia.core.utility.retrofit;

import androidx.annotation.NonNull;

import dc.b_2;
import dc.d_2;
import dc.f0_2;

public class CallbackMaker {
    /**
     * Either handler may be null. The matching event is then silently dropped.
     */
    public static <T> d_2<T> makeCallback(IResponseHandler<T> rh, IErrorHandler<T> eh) {
        return new d_2<T>() {
            @Override
            public void onResponse(@NonNull b_2<T> call, @NonNull f0_2<T> response) {
                if (rh != null)
                    rh.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull b_2<T> call, Throwable t) {
                if (eh != null)
                    eh.onFailure(call, t);
            }
        };
    }

    /**
     * Neither argument may be null. The master always runs before the slave, and an exception
     * thrown by the master stops the slave from running.
     */
    public static <T> d_2<T> mergeCallback(d_2<T> master, d_2<T> slave) {
        return new d_2<T>() {
            @Override
            public void onFailure(@NonNull b_2<T> call, Throwable t) {
                master.onFailure(call, t);
                slave.onFailure(call, t);
            }

            @Override
            public void onResponse(@NonNull b_2<T> call, @NonNull f0_2<T> response) {
                master.onResponse(call, response);
                slave.onResponse(call, response);
            }
        };
    }

    public interface IErrorHandler<T> {
        void onFailure(@NonNull b_2<T> call, Throwable t);
    }

    public interface IResponseHandler<T> {
        void onResponse(@NonNull b_2<T> call, @NonNull f0_2<T> response);
    }
}
