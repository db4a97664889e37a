/*
 * Keeps the fleet list as remote data and refreshes it from the fleet service. requestUpdate
 * starts an asynchronous call, and only a successful response with a body replaces the held list.
 * Failures and error responses are just logged, leaving the previous list in place.
 */
package com.lorbelia.ui.main.modules.kids.controllers;

import com.lorbelia.Defines;
import com.lorbelia.api.fleet.Constants;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.core.CoreApp;
import com.lorbelia.core.model.LiveRemoteData;
import com.lorbelia.core.utility.logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class FleetController
{
	private FleetAPI mFleetAPI;

	/**
	 * Starts as an empty list, so getFleet returns usable data before any request completes.
	 */
	private LiveRemoteData<List<FleetItem>> mFleet = new LiveRemoteData<>(new ArrayList<>());

	private FleetAPI getFleetAPI()
	{
		// The API client is created on first use and reused by later requests.
		if (mFleetAPI == null)
			mFleetAPI = CoreApp.getCore().getAPIFactory().create(FleetAPI.class, Constants.getFleetAPI());

		return mFleetAPI;
	}

	public LiveRemoteData<List<FleetItem>> getFleet()
	{
		return mFleet;
	}

	public void requestUpdate()
	{
		getFleetAPI().getFleet(Defines.APPLICATION_ID).enqueue(new Callback<>()
		{
			@Override
			public void onFailure(Call<List<FleetItem>> call, Throwable t)
			{
				Logger.e("FleetController.requestUpdate", call, t);
			}

			@Override
			public void onResponse(Call<List<FleetItem>> call, Response<List<FleetItem>> response)
			{
				// A non-2xx status or a missing body counts as an error, so the stored list is
				// never set to null.
				if (response.isSuccessful() && response.body() != null)
				{
					mFleet.setData(response.body());
				} else
				{
					Logger.e("FleetController.requestUpdate", response);
				}
			}
		});
	}
}
