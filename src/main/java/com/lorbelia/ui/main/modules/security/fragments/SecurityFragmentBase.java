package com.lorbelia.ui.main.modules.security.fragments;

import com.lorbelia.App;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.api.security.Constants;
import com.lorbelia.ui.main.fragments.MainFragmentBase;

public class SecurityFragmentBase extends MainFragmentBase {
    protected final SecurityAPI getSecurityService() {
        return App.get().getAPIFactory().create(SecurityAPI.class, Constants.SecurityApi);
    }

    /**
     * Called when no security API can be created. It replaces the screen with the token prompt,
     * which pops back here once a token is acquired. A page pushed over another goes back instead:
     * the page below finds no API when it resumes and asks in turn, so the prompt comes up once.
     */
    protected final void onNoAPI() {
        //Not signed in for security
        if (tryGoBack())
            return;
        pushFragment(SecurityNoTokenFragment.Companion.newInstance(), "onNoAPI");
    }
}
