package com.lorbelia.ui.main.modules.alert.fragments;

import static com.lorbelia.ui.main.modules.alert.AlertTesting.*;
import static org.junit.Assert.*;

import androidx.fragment.app.FragmentActivity;

import com.lorbelia.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AlertCheckFragmentTest {
    @Test
    public void withoutAHandleTheCheckLeadsToTheSetUp() {
        signedIn("Olga");
        hostService();

        FragmentActivity main = openPage(AlertCheckFragment.class);

        awaitPage(main, AlertEnablerFragment.class);
    }

    @Test
    public void anActiveHandleStartsTheServiceAndLeadsToTheTrigger() throws Exception {
        signedIn("Pavel");
        registerHandle(true);
        hostService();

        FragmentActivity main = openPage(AlertCheckFragment.class);

        awaitPage(main, AlertTriggerFragment.class);
    }
}
