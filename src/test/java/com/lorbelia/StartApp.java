package com.lorbelia;

import android.app.Activity;

import com.lorbelia.testing.AppTestRunner;
import com.lorbelia.testing.Screens;
import com.lorbelia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

/**
 * The start: the replacement server, the app under Robolectric, LauncherActivity followed to the
 * screen it reaches, and that screen printed (title and visible texts). Run it with the README's
 * start command.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            System.out.println("Server: " + TestServer.get().getRoot());
            Activity screen = Screens.launch(null);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println("Title: " + Screens.title(screen));
            for (String text : Screens.visibleTexts(screen))
                System.out.println("  " + text);
        }
    }
}
