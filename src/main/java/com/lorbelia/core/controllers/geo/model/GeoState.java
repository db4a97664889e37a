package com.lorbelia.core.controllers.geo.model;

import androidx.lifecycle.LiveData;

import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.core.controllers.geo.GeoLocationEx;
import com.lorbelia.core.controllers.geo.IGeoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribers of location updates and the last position. Observers are told whenever a
 * subscriber comes or goes, so the location service can stop when none is left.
 */
public class GeoState extends LiveData<GeoState> {
    private final List<IGeoListener> mListeners = new ArrayList<>();
    private GeoLocation mLastLocation;

    public GeoState() {
        super();
        postValue(this);
    }

    public synchronized boolean hasSubscribers() {
        return !mListeners.isEmpty();
    }

    public void add(IGeoListener listener) {
        synchronized (this) {
            if (mListeners.contains(listener))
                return;
            mListeners.add(listener);
        }
        postValue(this);
    }

    public void remove(IGeoListener listener) {
        synchronized (this) {
            if (!mListeners.remove(listener))
                return;
        }
        postValue(this);
    }

    public synchronized <T extends IGeoListener> T findFirstByType(Class<T> type) {
        for (IGeoListener listener : mListeners) {
            if (type.isInstance(listener))
                return type.cast(listener);
        }
        return null;
    }

    /**
     * Keeps the position as the last one and hands it to every subscriber. Subscribers may leave
     * while they are called.
     */
    public void publish(GeoLocationEx location) {
        List<IGeoListener> listeners;
        synchronized (this) {
            mLastLocation = location;
            listeners = new ArrayList<>(mListeners);
        }
        for (IGeoListener listener : listeners)
            listener.positionUpdated(location);
    }

    public synchronized GeoLocation getLastLocation() {
        return mLastLocation;
    }
}
