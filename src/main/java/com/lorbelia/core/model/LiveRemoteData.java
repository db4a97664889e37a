/*
 * A LiveData holder of RemoteData that posts each new value, so its setters may be called from any
 * thread.
 */
package com.lorbelia.core.model;

public class LiveRemoteData<T> extends MutableLiveDataEx<RemoteData<T>> {
    public LiveRemoteData(T data) {
        super(new RemoteData<>(data));
    }

    public void setData(T data) {
        postValue(new RemoteData<>(data));
    }

    /**
     * Mutates the current value's error in place and reposts the same object, keeping its existing
     * data.
     */
    public void setError(String error) {
        RemoteData<T> model = getValue();

        if (null != model) {
            model.setError(error);
        }

        postValue(model);
    }
}
