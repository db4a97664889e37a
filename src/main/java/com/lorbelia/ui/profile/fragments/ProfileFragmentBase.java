/*
 * Base class for the profile screens. On attach it requires the host to implement
 * OnFragmentInteractionListener and keeps that host until detach. Its helpers forward title, Up
 * arrow, progress and back requests to the host and do nothing while detached. Errors and messages
 * appear as long toasts on the current activity, and every subclass takes part in the options
 * menu.
 */
package com.lorbelia.ui.profile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.core.IFragmentListener;

public class ProfileFragmentBase extends Fragment {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ProfileFragmentBase() {
    }

    protected void setTitle(int stringId) {
        // A null listener means the fragment is detached, such as when a network reply arrives
        // after leaving the screen, and the call is then dropped.
        if (null != mListener) {
            mListener.setTitle(stringId);
        }
    }

    protected void showError(int stringId) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();
        }
    }

    protected void setTitle(String title) {
        if (null != mListener) {
            mListener.setTitle(title);
        }
    }

    protected void showError(String error) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }

    protected OnFragmentInteractionListener getOwner () {
        return mListener;
    }

    protected UserAPI getService () {
        return App.get().getAPIFactory().create(UserAPI.class, Constants.getAPI());
    }

    /**
     * Always true, which decides FragmentProfile's menu and phone view.
     */
    protected boolean isSelfProfile() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the listener fails at once, at attach.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for these
        // fragments.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by ProfileActivity on each back stack change while this fragment fills the container;
     * empty unless overridden.
     */
    public void onShow () {

    }

    protected void navigateBack() {
        OnFragmentInteractionListener owner = getOwner();

        if (null != owner) {
            owner.navigateBack();
        }
    }

    protected void showMessage(int messageId) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
        }
    }

    protected void showProgress(boolean visible) {
        OnFragmentInteractionListener owner = getOwner();

        if (null != owner) {
            owner.showProgress(visible);
        }
    }

    protected void showUp(boolean visible) {
        if (null != mListener) {
            mListener.showUp(visible);
        }
    }

    public interface OnFragmentInteractionListener extends IFragmentListener {
        Account getAccount();

        boolean isSelfProfile();

        void pushFragment(Fragment view);

        void showProgress(boolean show);
    }
}
