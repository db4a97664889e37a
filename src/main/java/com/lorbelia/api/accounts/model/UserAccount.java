package com.lorbelia.api.accounts.model;

import com.lorbelia.api.user.model.Account;

/**
 * A relation to another user: incoming when the other user asked, confirmed once accepted.
 */
public class UserAccount {
    public Account user;
    public boolean incoming;
    public boolean confirmed;
}
