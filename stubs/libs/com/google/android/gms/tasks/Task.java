// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks), which cannot be had
// here. The stand-ins that return tasks finish their work before returning, so a task is always
// complete and a listener runs as soon as it is added.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (mException == null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }
}
