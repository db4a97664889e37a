/*
 * Shows the signed-in account's name, phone and avatar, refreshing them each time the fragment
 * resumes. The account comes from App rather than from the host activity. The edit menu item
 * pushes FragmentProfileEdit, one button pushes FragmentChangePassword and another starts
 * PinActivity. Because it re-reads App on resume, an account saved by the edit screen shows once
 * that screen is popped.
 */
package com.lorbelia.ui.profile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.ui.login.PinActivity;
import com.lorbelia.utility.UI;
import com.squareup.picasso.Picasso;

import com.google.common.base.Strings;

/**
 * Fragment that displays user profile.
 */
public class FragmentProfile extends ProfileFragmentBase {
    @BindView(R.id.img_avatar)
    protected ImageView mProfileImg;
    private Unbinder mUnbinder;
    private View mView;

    public FragmentProfile() {
    }

    /**
     * Needs mView and mProfileImg bound, so it runs from onResume, after onCreateView.
     */
    private void displayProfile() {
        Account account = getAccount();

        // With no account nothing is filled in, and the title and menu are left untouched.
        if (null == account) return;

        // setup the name
        String name = UI.formatName(account.getFirstName(), account.getLastName());

        // With isSelfProfile returning true, the phone view below gets false as its last argument.
        UI.setText(mView, R.id.lbl_name, name);

        // add the phone
        UI.setupPhoneView(mView, R.id.lblPhone1, account.getPhone(), !isSelfProfile());

        // determine the correct profile image
        if (!Strings.isNullOrEmpty(account.getAvatarId())) {
            // A null or empty avatar id skips loading, so the image the layout already shows
            // stays.
            String avatarURL = com.lorbelia.api.file.Constants.getFileURL(account.getAvatarId());
            Picasso.get().load(avatarURL).into(mProfileImg);
        }

        // set the correct header title
        showUp(true);

        // Re-set on every resume, so the title returns to this screen's after a pushed screen is
        // popped.
        setTitle(R.string.title_profile);

        // invalidate the options menu
        Activity activity = getActivity();

        if (activity != null) {
            // Makes the activity rebuild the menu, which calls onCreateOptionsMenu again.
            activity.invalidateOptionsMenu();
        }
    }

    private void editProfile() {
        getOwner().pushFragment(FragmentProfileEdit.newInstance());
    }

    private Account getAccount() {
        return App.get().getAccount();
    }

    private void storeProfile() {
    }

    @OnClick(R.id.btn_change_password)
    protected void changePassword() {
        getOwner().pushFragment(FragmentChangePassword.newInstance());
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The base isSelfProfile returns true, so profile_mine_menu is the one inflated.
        inflater.inflate(isSelfProfile() ? R.menu.profile_mine_menu : R.menu.profile_menu, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_profile, null);

        // bind to the view members
        mUnbinder = ButterKnife.bind(this, mView);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the bind in onCreateView; a second unbind would throw.
        mUnbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.action_edit == id) {
            editProfile();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and again after returning from a pushed screen or PinActivity.
        displayProfile();
    }

    @OnClick(R.id.btn_setup_pin)
    protected void setupPin() {
        Intent intent = new Intent(getActivity(), PinActivity.class);

        startActivity(intent);
    }
}
