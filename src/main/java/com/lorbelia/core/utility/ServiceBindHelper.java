/*
 * Wraps Context.bindService in a small state machine, so repeated bind or unbind calls never bind
 * or unbind twice. Subclasses supply the bind Intent and turn the returned IBinder into a T.
 * getService() holds that T from the connection callback until a disconnect or unbind sets it back
 * to null.
 */
package com.lorbelia.core.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceBindHelper<T> {
    private enum State {
        NONE, BINDING, CONNECTED, UNBOUND, DISCONNECTED
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mState = State.CONNECTED;
            mService = ServiceBindHelper.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mState = State.DISCONNECTED;
            mService = null;
            ServiceBindHelper.this.onServiceDisconnected(name);
        }
    }

    private final ServiceConnection mServConn = new ServiceConnectionImpl();
    private final Context mContext;

    private State mState = State.NONE;
    private T mService;

    public ServiceBindHelper(Context context) {
        this.mContext = context;
    }

    public final boolean bind() {
        // While a bind is pending or connected, another bind() returns true without binding again.
        if (mState == State.BINDING || mState == State.CONNECTED) {
            return true;
        }
        if (mState == State.DISCONNECTED) {
            // After the system reports a disconnect, the earlier binding is released through
            // unbind() before a fresh bind.
            unbind();
        }
        mState = State.BINDING;
        // A refused bind leaves the helper unbound, so a later bind() tries again.
        if (!mContext.bindService(createBindIntent(), mServConn, Context.BIND_AUTO_CREATE)) {
            mState = State.NONE;
            return false;
        }
        return true;
    }

    protected abstract Intent createBindIntent();

    public T getService() {
        return mService;
    }

    protected abstract T onServiceConnected(ComponentName name, IBinder service);

    protected void onServiceDisconnected(ComponentName name) {
    }

    public final void unbind() {
        // unbindService runs only after a bind() that went through, and never twice in a row.
        if (mState == State.NONE || mState == State.UNBOUND) {
            return;
        }
        mState = State.UNBOUND;
        mService = null;
        mContext.unbindService(mServConn);
    }
}
