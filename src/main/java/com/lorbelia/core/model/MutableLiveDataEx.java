/*
 * MutableLiveData that takes its initial value through setValue, so it must be constructed on the
 * main thread.
 */
package com.lorbelia.core.model;

import androidx.lifecycle.MutableLiveData;

public class MutableLiveDataEx<T> extends MutableLiveData<T> {
    public MutableLiveDataEx(T data) {
        setValue(data);
    }
}
