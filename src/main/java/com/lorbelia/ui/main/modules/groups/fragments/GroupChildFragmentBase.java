/*
 * Base for pages shown inside GroupsFragment. It provides the app's groups controller, the parent
 * page, and a request helper that refreshes status after each successful call. On start, each page
 * takes the parent's progress view as its own.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import com.lorbelia.App;
import com.lorbelia.core.controllers.groups.GroupsController;
import com.lorbelia.ui.core.AsyncShieldFragment;

import retrofit2.Call;

public class GroupChildFragmentBase extends AsyncShieldFragment
{
    /**
     * On a successful response, the controller refreshes status. Otherwise the response error or
     * the thrown exception is shown.
     */
    protected <T> void doCall(Call<T> req) {
        GroupsController c = getGroupsController();
        callAsync(req, (call, response) -> {
            if (response.isSuccessful())
                c.updateStatus();
            else
                showRequestError(response);
        }, (call, t) -> showRequestException(t));
    }


    protected GroupsController getGroupsController()
    {
        App app = App.get();
        return app.getGroupsController();
    }


    protected GroupsFragment getOwner()
    {
        // The parent must be a GroupsFragment; any other parent makes this cast throw
        // ClassCastException.
        return (GroupsFragment) getParentFragment();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        setProgressView(getOwner().getProgressView());
    }
}
