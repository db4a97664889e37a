/*
 * Process-wide cache of event descriptions, persisted to a file in the app's cache directory by
 * Java serialization. get() lazily restores it from disk; get(data) replaces its contents and
 * writes them back. Lookups match an event to its description by qualifier and code.
 */
package com.lorbelia.core.controllers.security.model;

import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.EventDesc;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.utility.IO;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventsDictionary implements Serializable {

    /**
     * The singleton, guarded by the class lock through the static synchronized accessors.
     */
    private static EventsDictionary sEventsDictionary = null;

    private static final String sFile = "EventsDictionary.bin";

    private List<EventDesc> mEventDictionary = new ArrayList<>();

    synchronized public static EventsDictionary get() {
        if (null == sEventsDictionary) {
            sEventsDictionary = restore();
        }

        return sEventsDictionary;
    }

    /**
     * Either path persists the data: the constructor stores it, and the else branch stores it
     * explicitly.
     */
    synchronized public static EventsDictionary get(List<EventDesc> data) {
        if (null == sEventsDictionary) {
            sEventsDictionary = new EventsDictionary(data);
        } else {
            sEventsDictionary.mEventDictionary = data;
            sEventsDictionary.store();
        }

        return sEventsDictionary;
    }

    /**
     * Returns the first entry whose FQ equals the event's Q and whose Id equals its Code, or null
     * if none matches.
     */
    synchronized public EventDesc getEventDesc(Event event) {
        for (EventDesc ed : mEventDictionary) {
            if (ed.FQ == event.Q && ed.Id == event.Code) {
                return ed;
            }
        }

        return null;
    }

    synchronized public boolean isEmpty() {
        return mEventDictionary.isEmpty();
    }

    /**
     * A missing or unreadable file yields an empty dictionary, so get() never returns null.
     */
    private static EventsDictionary restore() {
        EventsDictionary dict = IO.deserialize(EventsDictionary.class, new File(CoreApp.getCore().getCacheDir(), sFile));

        if (null != dict) {
            return dict;
        }

        return new EventsDictionary();
    }

    synchronized private boolean store() {
        return IO.serialize(this, new File(CoreApp.getCore().getCacheDir(), sFile));
    }

    private EventsDictionary(List<EventDesc> data) {
        mEventDictionary = data;
        store();
    }

    private EventsDictionary() {
    }
}
