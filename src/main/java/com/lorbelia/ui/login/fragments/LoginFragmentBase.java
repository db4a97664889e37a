/*
 * Base class for the fragments of the login flow. When it attaches, it requires the host Context
 * to implement OnFragmentInteractionListener and keeps that host until it detaches. The protected
 * helpers pass title and up-button changes to the host, and they do nothing while no host is
 * attached. Messages and errors appear as long toasts, but only while an activity is present. Each
 * onResume calls onShow, an empty hook that subclasses override to refresh the page whenever it
 * becomes visible.
 */
package com.lorbelia.ui.login.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.core.AsyncShieldFragment;
import com.lorbelia.ui.core.IFragmentListener;

public class LoginFragmentBase extends AsyncShieldFragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * that is why every helper checks it first.
     */
    private OnFragmentInteractionListener mListener;
    //region IFragmentListener Helpers
    protected void setTitle(int titleId) {
        if (mListener != null) mListener.setTitle(titleId);
    }

    protected void showUp(boolean next) {
        if (mListener != null) mListener.showUp(next);
    }
    //endregion

    protected UserAPI getService() {
        // Gets a UserAPI client from the app-wide API factory, bound to the user API endpoint from
        // Constants, each time it is called.
        return App.get()
                .getAPIFactory()
                .create(UserAPI.class, Constants.getAPI());
    }

    protected void setTitle(String title) {
        if (mListener != null) mListener.setTitle(title);
    }

    protected void showMessage(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown exactly like showMessage, as a long toast; nothing sets an error apart visually.
     */
    protected void showError(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overload that takes a string resource id instead of text.
     */
    protected void showError(int msgResource) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msgResource, Toast.LENGTH_LONG).show();
        }
    }

    //region Lifecycle

    public void onShow() {

    }

    /**
     * The first page gets onShow here; later ones also get it from the activity when the back
     * stack changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails as soon as the fragment attaches, instead of at the first listener call, when
            // the host lacks the interface.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns null after onDetach, so callers must check before use.
     */
    protected OnFragmentInteractionListener getOwner() {
        return mListener;
    }
    //endregion

    public interface OnFragmentInteractionListener extends IFragmentListener {
        void login(String login, String password);

        void pinLogin();

        void pushFragment(Fragment fragment);

        void showProgress(boolean show);

        void onConfirmed();

        void activate(String login);

        Account getAccount();

        void setCreds(String login, String psw);
    }
}
