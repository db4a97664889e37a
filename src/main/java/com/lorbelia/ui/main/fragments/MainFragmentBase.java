package com.lorbelia.ui.main.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorbelia.ui.core.AsyncShieldFragment;
import com.lorbelia.ui.core.IFragmentListener;
import com.lorbelia.ui.main.MainActivity;

/**
 * Base of the main screen's pages. It holds the host listener and offers helpers that do nothing
 * while detached, so late network callbacks cannot crash.
 */
public class MainFragmentBase extends AsyncShieldFragment {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Back was pressed on the host. True when the page used it.
     */
    public boolean goBack() {
        return false;
    }

    /**
     * Leaves this page for the one under it, when there is one.
     */
    protected boolean tryGoBack() {
        if (!isAdded())
            return false;

        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() == 0)
            return false;

        fm.popBackStack();
        return true;
    }

    protected void setTitle(int stringId) {
        if (null != mListener) {
            mListener.setTitle(stringId);
        }
    }

    protected void setTitle(String title) {
        if (null != mListener) {
            mListener.setTitle(title);
        }
    }

    protected void showUp(boolean visible) {
        if (null != mListener) {
            mListener.showUp(visible);
        }
    }

    protected void pushFragment(MainFragmentBase fragment, String tag) {
        if (null != mListener) {
            mListener.pushFragment(fragment, tag);
        }
    }

    protected void openFragment(MainFragmentBase fragment, boolean withAnimation) {
        if (null != mListener) {
            mListener.openFragment(fragment, withAnimation);
        }
    }

    protected void showError(int stringId) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();
        }
    }

    protected void showError(String error) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }

    protected void showMessage(String message) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the user the session is over and offers to log in again, with the main screen's
     * dialog.
     */
    protected void onSessionEnded() {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showSessionEnded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * setTitle, navigateBack and showUp come from IFragmentListener.
     */
    public interface OnFragmentInteractionListener extends IFragmentListener {
        void openFragment(MainFragmentBase fragment, boolean withAnimation);

        void pushFragment(MainFragmentBase fragment, String tag);
    }
}
