/*
 * Edits the first name, last name and avatar of a deep copy of the host's account, so the shared
 * account stays unchanged until a save succeeds. Save, from the menu, requires both names to pass
 * their TextValidators, copies the fields into the copy and sends it to UserAPI.update. On success
 * the copy replaces App's account and the screen pops back. Tapping the avatar starts
 * PhotoUploadActivity, and the returned image id is put on the copy and shown at once.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.ui.imageupload.PhotoUploadActivity;
import com.lorbelia.utility.forms.Forms;
import com.lorbelia.utility.forms.IFieldValidator;
import com.lorbelia.utility.forms.TextValidator;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Vector;

public class FragmentProfileEdit extends ProfileFragmentBase {

    /**
     * Passed to PhotoUploadActivity.makeIntent as its size argument.
     */
    private static final int s_avatarDimensions = 256;
    /**
     * Request code for the photo pick; onActivityResult matches results to it.
     */
    private static final int SELECT_PHOTO_CODE = 1;
    private Vector<IFieldValidator> m_validators = new Vector<>();
    private View mView;
    /**
     * The working copy made in onAttach, which runs before onCreateView reads it.
     */
    private Account mAccount;
    private ImageView mAvatar;

    public FragmentProfileEdit() {
    }

    public static Fragment newInstance() {
        return new FragmentProfileEdit();
    }

    /**
     * Nothing is stored or sent unless Forms.validate accepts every validator.
     */
    private void saveValues() {
        if (Forms.validate(m_validators)) {
            storeValues();
        }
    }

    /**
     * Needs mView, mAccount and mAvatar already set, which onCreateView ensures by calling it
     * last.
     */
    public void displayValues() {

        Forms.setFormValue(mView, R.id.ed_first_name, mAccount.getFirstName());
        Forms.setFormValue(mView, R.id.ed_last_name, mAccount.getLastName());

        String avatarId = mAccount.getAvatarId();

        // A null or empty avatar id skips loading and keeps the layout's image.
        if ((null != avatarId) && !avatarId.isEmpty()) {
            String avatarURL = com.lorbelia.api.file.Constants.getFileURL(avatarId);
            Picasso.get().load(avatarURL).into(mAvatar);
        }

        // The intent is built from this fragment, so the result comes back to this fragment's
        // onActivityResult.
        mAvatar.setOnClickListener(view -> startActivityForResult(PhotoUploadActivity.makeIntent(this, s_avatarDimensions, true), SELECT_PHOTO_CODE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SELECT_PHOTO_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The new image's id is read from the "imageId" extra of the returned intent.
                String imageId = data.getStringExtra("imageId");

                if ((null != imageId) && !imageId.isEmpty()) {
                    // Changes only the copy; the avatar reaches the server only when the form is
                    // saved.
                    mAccount.setAvatarId(imageId);

                    String photoURL = com.lorbelia.api.file.Constants.getFileURL(imageId);

                    Picasso.get().load(photoURL).into(mAvatar);
                }
            }
        } else {
            // Results for other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Called after super.onAttach, which has stored the owner, so it is set here.
        OnFragmentInteractionListener owner = getOwner();

        Account account = owner.getAccount();

        com.rits.cloning.Cloner cloner = new com.rits.cloning.Cloner();

        // clone the account so edits do not touch the shared object
        mAccount = cloner.deepClone(account);

        // The edit screen reuses the profile title.
        owner.setTitle(R.string.title_profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the save action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.profile_edit_menu, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile_edit, null);

        m_validators.clear();

        // Both name fields get their own validator, rebuilt with each new view.
        m_validators.add(new TextValidator((EditText) mView.findViewById(R.id.ed_first_name), true));
        m_validators.add(new TextValidator((EditText) mView.findViewById(R.id.ed_last_name), true));

        mAvatar = mView.findViewById(R.id.img_avatar);

        // Must come after mAvatar is found, since displayValues sets its click listener.
        displayValues();

        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.action_save == id) {
            saveValues();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // dismiss the on-screen keyboard by clicking a random area
    private View.OnTouchListener m_touchListener = (view, event) -> {
        FragmentActivity activity = getActivity();

        View focus = activity.getCurrentFocus();

        if (null != focus && focus.getWindowToken() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        // Returning false leaves the touch to the view's other handlers.
        return false;
    };

    /**
     * Copies the names from the form into the account copy, then sends the whole copy.
     */
    public void storeValues() {

        mAccount.setFirstName(Forms.getFormValue(mView, R.id.ed_first_name, mAccount.getFirstName()));
        mAccount.setLastName(Forms.getFormValue(mView, R.id.ed_last_name, mAccount.getLastName()));

        App app = App.get();

        // If no service is created, nothing is sent and no feedback is shown.
        UserAPI service = app.getAPIFactory().create(UserAPI.class, com.lorbelia.api.user.Constants.getAPI());

        if (null != service) {
            showProgress(true);
            service.
                    update(mAccount).
                    enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(Call<Void> call, Throwable throwable) {
                            showProgress(false);
                            showError(R.string.msg_connection_error);
                        }

                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            showProgress(false);
                            if (!response.isSuccessful()) {
                                // On failure the copy and the form are kept, so the user can save
                                // again.
                                Logger.e(FragmentProfileEdit.class.getName(), response);
                                showError(R.string.msg_connection_error);
                            } else {
                                // save the updated account into the app
                                app.setAccount(mAccount);
                                // Pops back to FragmentProfile, whose onResume shows the account
                                // just stored in App.
                                navigateBack();
                            }
                        }
                    });
        }
    }
}
