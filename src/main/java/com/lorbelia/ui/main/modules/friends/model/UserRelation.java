/*
 * Holds up to two account links for one user, one for each direction, and add fills the matching
 * slot.
 */
package com.lorbelia.ui.main.modules.friends.model;

import com.lorbelia.api.Entity;
import com.lorbelia.api.accounts.model.UserAccount;
import com.lorbelia.api.user.model.Account;

public class UserRelation
{
	public       UserAccount outgoing;
	public       UserAccount incoming;

	public UserRelation(UserAccount account)
	{
		add(account);
	}

	public void add(UserAccount account)
	{
		if(account.incoming)                {incoming = account;}
		else                                {outgoing= account;}
	}

	public Account getUser()
	{
		// Incoming wins when both are set, and the result is null when neither slot is filled.
		UserAccount relation = incoming!=null ? incoming : outgoing;
		return relation==null ? null : relation.user;
	}

	public String getUserId()
	{
		Entity entity = getUser();
		return entity==null ? null : entity.getId();
	}
}
