/*
 * Keeps the list of security objects in memory and, on init, fetches the event dictionary once
 * into the shared EventsDictionary cache. The methods that touch the object list are synchronized
 * on the instance, and the dictionary callback locks the same monitor.
 */
package com.lorbelia.core.controllers.security;

import com.lorbelia.api.APIFactory;
import com.lorbelia.api.security.Constants;
import com.lorbelia.api.security.EventDictionary;
import com.lorbelia.api.security.model.EventDesc;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.core.utility.retrofit.CallbackMaker;

import java.util.ArrayList;
import java.util.List;

public class Security {

    /**
     * Stays false until a non-empty dictionary arrives, so a failed or empty fetch lets a later
     * init retry.
     */
    private boolean mEventDictionaryUpdated = false;
    private List<SecObject> mObjects = new ArrayList<>();

    private void updateEventsDict(final APIFactory api) {
        if (mEventDictionaryUpdated) {
            return;
        }

        EventDictionary eventDictionaryService = api.create(EventDictionary.class, Constants.SecurityApi);

        if (null == eventDictionaryService) {
            return;
        }

        eventDictionaryService.list().enqueue(CallbackMaker.makeCallback((call, response) -> {
            if (!response.isSuccessful()) {
                return;
            }

            List<EventDesc> dict = response.body();

            // Only a non-empty dictionary is stored and marks the update as done
            if (null == dict || dict.isEmpty()) {
                return;
            }

            // Inside the lambda, this is the enclosing Security, so this block excludes the
            // synchronized methods.
            synchronized (this) {
                mEventDictionaryUpdated = true;
                EventsDictionary.get(dict);
            }
        }, null));
    }

    /**
     * Linear scan by Id; returns null when no object matches.
     */
    public synchronized SecObject getObject(int id) {
        for (SecObject so : mObjects) {
            if (so.Id == id) {
                return so;
            }
        }

        return null;
    }

    /**
     * Returns the held list itself, so callers' changes affect this instance.
     */
    public synchronized List<SecObject> getObjects() {
        return mObjects;
    }

    public synchronized void init(final APIFactory api) {
        updateEventsDict(api);
    }

    public synchronized void setObjects(List<SecObject> objects) {
        mObjects = objects;
    }

    /**
     * Matches by equals(): a matching object is replaced in place, otherwise the object is
     * appended.
     */
    public synchronized void updateObject(SecObject object) {
        int objIdx = mObjects.indexOf(object);

        if (-1 == objIdx) {
            mObjects.add(object);
        } else {
            mObjects.set(objIdx, object);
        }
    }
}
