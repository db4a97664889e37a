/*
 * Acts as the prompt page that appears when no security API can be built. Its refresh button asks
 * the token service for a security token covering the security service scopes and stores it in the
 * shared API factory. It then pops back to the page that pushed it or, with an empty back stack,
 * opens the object list. Unsuccessful replies and call failures are only logged, and the page
 * stays open so the button can be pressed again.
 */
package com.lorbelia.ui.main.modules.security.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbelia.App;
import com.lorbelia.api.APIFactory;
import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.Constants;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.databinding.FragmentSecurityNoTokenBinding;

public final class SecurityNoTokenFragment extends SecurityFragmentBase {
    private static final String TAG = "SecurityFragmentBase";
    /**
     * Both newInstance routes create a fresh fragment with no arguments.
     */
    public static final Companion Companion = new Companion();
    private FragmentSecurityNoTokenBinding binding;

    public static final SecurityNoTokenFragment newInstance() {
        return Companion.newInstance();
    }

    /**
     * Returns to whichever screen pushed this prompt, for example the object list via onNoAPI.
     * With an empty back stack, it opens the object list instead.
     */
    private final void onTokenRefreshed() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            openFragment(SecurityObjectListFragment.newInstance(), true);
        }
    }

    private final void refreshToken() {
        APIFactory factory = App.get().getAPIFactory();
        TokensAPI tokensAPI = factory.create(TokensAPI.class, Constants.getTokenAPI());
        if (tokensAPI == null) {
            // Without a token service no request can be made, so the method stops after
            // onSessionEnded.
            onSessionEnded();
            return;
        }
        // The same scopes object is sent with the request and stored with the token, so the stored
        // token records exactly what was asked for.
        Scopes scopes = Scopes.fromClass(APIFactory.sSecurityServices);
        callAsync(tokensAPI.acquireSec(scopes.toString()), (call, response) -> {
            if (!response.isSuccessful()) {
                Logger.e(TAG, RetrofitErrorHandler.getErrorString(response));
                return;
            }
            Token token = response.body();
            // The token is stored before leaving, so the page resumed by popBackStack can create
            // its API instead of calling onNoAPI again.
            factory.setSecurityToken(factory.getLogin(), token, scopes);
            onTokenRefreshed();
        }, (call, throwable) -> {
            Logger.e(TAG, throwable);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSecurityNoTokenBinding.inflate(inflater, container, false);
        binding.btnRefresh.setOnClickListener((v) -> {
            refreshToken();
        });
        return binding.getRoot();
    }

    public static final class Companion {
        private Companion() {
        }

        public final SecurityNoTokenFragment newInstance() {
            return new SecurityNoTokenFragment();
        }
    }
}
