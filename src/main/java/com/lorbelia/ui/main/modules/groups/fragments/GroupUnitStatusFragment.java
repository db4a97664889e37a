/*
 * Shows the unit status list, or a promotional web page when there are no units. Both the adapter
 * and this fragment observe the controller's status. The adapter draws the rows, while this
 * fragment disables geo tracking when no unit is active and toggles the web page. Row events come
 * back here: changeStatus sends the new active flag with this device's UUID, and
 * associateWithCurrentDevice sends setDevice for the unit, both through doCall. The web view is
 * found in onCreateView, before observation starts in onViewCreated, so onChanged has it.
 */
package com.lorbelia.ui.main.modules.groups.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.api.groups.model.UnitStatusUpdate;
import com.lorbelia.controllers.groups.GroupUnitGeoTrackerDelegate;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.controllers.groups.GroupsController;
import com.lorbelia.core.model.RemoteData;
import com.lorbelia.ui.main.modules.groups.adapters.UnitStatusRecyclerViewAdapter;
import com.lorbelia.utility.WebViewHelper;

import java.util.List;

public class GroupUnitStatusFragment
        extends GroupChildFragmentBase
        implements Observer<RemoteData<List<UnitStatus>>>
{
    private WebView mWebView;

    @Override
    public void onChanged(RemoteData<List<UnitStatus>> response)
    {
        boolean isActive = false;
        // The loop stops at the first active unit; for example, [inactive, active, inactive] gives
        // true after two checks. An empty list gives false, so tracking is disabled and the promo
        // is shown.
        for (UnitStatus unit : response.getData())
        {
            if (unit.isActive) {
                isActive = true;
                break;
            }
        }

        if (!isActive)
            GroupUnitGeoTrackerDelegate.disable();

        showPromo(response.getData().isEmpty());
    }


    public static GroupUnitStatusFragment newInstance()
    {
        GroupUnitStatusFragment fragment = new GroupUnitStatusFragment();
        return fragment;
    }


    private void showPromo(boolean show)
    {
        if (show) {
            // If the page is already visible it is already loaded, so repeated empty emissions do
            // not reload it.
            if (mWebView.getVisibility() == View.VISIBLE)
                return;
            mWebView.loadUrl("https://groups.example/mobilev1/group.html");
        }
        // Any non-empty list hides the page again.
        mWebView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    public void associateWithCurrentDevice(UnitStatus item) {
        GroupsController c = getGroupsController();
        doCall(c.setDevice(item));
    }


    public void changeStatus(UnitStatus item, boolean isActive)
    {
        CoreApp app = CoreApp.getCore();
        // The update carries this device's UUID together with the requested active flag.
        UnitStatusUpdate upd = new UnitStatusUpdate(app.getDeviceUUID());
        upd.isActive = isActive;

        doCall(getGroupsController().setStatus(item, upd));
    }



    @Override
    protected GroupsFragment getOwner()
    {
        return (GroupsFragment) getParentFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_unit_list, container, false);
        RecyclerView rv = view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));

        mWebView = view.findViewById(R.id.webView);
        WebViewHelper.attach(mWebView);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.list);

        LiveData<RemoteData<List<UnitStatus>>> observable = App.get().getGroupsController().getStatus();
        rv.setAdapter(new UnitStatusRecyclerViewAdapter(this, observable, this));
        // With the fragment as owner, onChanged runs for the current value once the fragment is
        // started and for every later emission.
        observable.observe(this, this);
    }
}
