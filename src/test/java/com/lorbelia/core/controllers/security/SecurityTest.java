/*
 * Checks that the security controller, when the main screen starts, loads the user's objects and
 * the events dictionary from the test server and writes the dictionary to a cache file. It also
 * checks that a later start answers dictionary lookups from that file. newProcess() clears the
 * dictionary singleton by reflection, once before the first start and again before the cache is
 * read.
 */
package com.lorbelia.core.controllers.security;

import static com.lorbelia.ui.main.modules.security.SecurityScreens.launchMain;
import static com.lorbelia.ui.main.modules.security.SecurityScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorbelia.App;
import com.lorbelia.api.security.model.Event;
import com.lorbelia.api.security.model.EventDesc;
import com.lorbelia.core.controllers.security.model.EventsDictionary;
import com.lorbelia.server.ReplacementServer;
import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class SecurityTest {
    private final ReplacementServer mServer = TestServer.get();

    @Test
    public void loadsObjectsAndDictionaryAtStartAndReadsTheCacheAtTheNextStart() throws Exception {
        newProcess();
        String login = Sessions.newAccount("Rita");
        int gate = mServer.addSecurityObject(login, "Gate", "Road 1");
        int yard = mServer.addSecurityObject(login, "Yard", "Road 2");
        Sessions.signIn(login);
        File cache = new File(App.get().getCacheDir(), "EventsDictionary.bin");
        // No cache file exists before the first start, so its existence later shows that this
        // start wrote it.
        assertFalse(cache.exists());

        launchMain(null);
        Security security = App.get().getSecurity();
        // The objects and the file are awaited in one condition, so the asserts below run only
        // once both are in place.
        waitFor("the objects and the dictionary", () -> security.getObjects().size() == 2 && cache.exists());
        assertEquals("Yard", security.getObject(yard).Name);
        assertEquals("Road 1", security.getObject(gate).Address);
        assertEquals("Burglary alarm", EventsDictionary.get().getEventDesc(event(130, 1)).Name);

        // The next start reads the dictionary from the cache, before and without the server.
        newProcess();
        App.get().getAPIFactory().onAuthFail();
        EventDesc fire = EventsDictionary.get().getEventDesc(event(110, 1));
        assertEquals("Fire alarm", fire.Name);
        assertTrue(fire.Alarm);
        assertEquals("Mains power restored", EventsDictionary.get().getEventDesc(event(301, 3)).Name);
        // Code 301 has a description with Q 3 but none with Q 2, so a lookup matches on both
        // fields and gives null on a miss.
        assertNull(EventsDictionary.get().getEventDesc(event(301, 2)));
    }

    /**
     * Sets only Code and Q, the two fields these lookups vary.
     */
    private static Event event(int code, int q) {
        Event event = new Event();
        event.Code = code;
        event.Q = q;
        return event;
    }

    /** Forgets the dictionary held in memory, as a new process of the app starts without it. */
    private static void newProcess() throws ReflectiveOperationException {
        // The static field holding the dictionary is private, so it is reached by reflection and
        // set to null.
        Field held = EventsDictionary.class.getDeclaredField("sEventsDictionary");
        held.setAccessible(true);
        held.set(null, null);
    }
}
