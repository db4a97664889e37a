package com.lorbelia.api.user;

import com.lorbelia.api.Scope;
import com.lorbelia.api.user.model.Account;

import fc.a_2;
import fc.b_2;
import fc.f_2;
import fc.o_2;
import fc.p_2;
import fc.s_2;

import java.util.Map;

public interface UserAPI {
    // Registration

    @o_2("ConfirmationCode/{login}")
    dc.b_2<Void> sendSMSCode(@s_2("login") String login, @a_2 String nothing);

    /**
     * Shares its path with sendSMSCode, and only the annotation differs, so the two calls are not
     * interchangeable.
     */
    @p_2("ConfirmationCode/{login}")
    dc.b_2<Void> requestSMSCode(@s_2("login") String login, @a_2 String nothing);

    @o_2("User")
    dc.b_2<Void> register(@a_2 Account info);

    // Recover

    @o_2("User/recover")
    dc.b_2<Void> recover(@a_2 Map<String, String> values);

    // Account

    @p_2("User")
    @Scope("accounts.update")
    dc.b_2<Void> update(@a_2 Account info);

    @f_2("User/current")
    @Scope("accounts.read")
    dc.b_2<Account> getAccount();

    /**
     * Overload of the call above, which reads the current user; this one reads the account for the
     * given id.
     */
    @f_2("User/{id}")
    @Scope("accounts.read")
    dc.b_2<Account> getAccount(@s_2("id") String id);

    /**
     * Takes no id and works on the bare User path under accounts.write, not accounts.update.
     */
    @b_2("User")
    @Scope("accounts.write")
    dc.b_2<Void> deleteAccount();
}
