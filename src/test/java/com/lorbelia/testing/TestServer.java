package com.lorbelia.testing;

import com.lorbelia.server.ReplacementServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The replacement server the tests talk to: started once, on a free port, before the app reads
 * the system property "api.root". Tests keep apart by using their own logins.
 */
public final class TestServer {
    private static final AtomicInteger sCounter = new AtomicInteger();
    private static ReplacementServer sServer;

    public static synchronized ReplacementServer get() {
        if (sServer == null) {
            try {
                sServer = ReplacementServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("api.root", sServer.getRoot());
        }
        return sServer;
    }

    /**
     * A login no other test uses.
     */
    public static String newLogin(String base) {
        return base + sCounter.incrementAndGet() + "_" + System.nanoTime();
    }
}
