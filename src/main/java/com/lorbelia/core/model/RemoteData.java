package com.lorbelia.core.model;

/**
 * Data loaded from the server together with the error of the last attempt to refresh it.
 */
public class RemoteData<T> {
    private final T mData;
    private String mError;

    public RemoteData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }
}
