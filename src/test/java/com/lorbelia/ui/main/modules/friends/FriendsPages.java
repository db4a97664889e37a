package com.lorbelia.ui.main.modules.friends;

import android.view.View;
import android.widget.ListView;

import com.lorbelia.App;
import com.lorbelia.api.accounts.SharedAccountsAPI;
import com.lorbelia.api.accounts.model.UserAccount;
import com.lorbelia.api.user.Constants;
import com.lorbelia.api.user.model.ShareRequestResponse;
import com.lorbelia.testing.Sessions;
import com.lorbelia.testing.TestServer;
import com.lorbelia.ui.main.modules.MainPages;
import com.lorbelia.ui.main.modules.friends.fragments.FriendsFragmentBase;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Set;
import java.util.TreeSet;

import retrofit2.Call;

/**
 * People with accounts and phone numbers, their friend requests made through the app's own API,
 * and the relations the server holds.
 */
public final class FriendsPages {
    /** Someone with an account. */
    public static final class Person {
        public final String name;
        public final String login;
        public final String id;
        public final String phone;

        Person(String name, String login, String id, String phone) {
            this.name = name;
            this.login = login;
            this.id = id;
            this.phone = phone;
        }

        /** The number as an address book may hold it: "8 (9xx) xxx-xx-xx". */
        public String dialled() {
            return "8 (" + phone.substring(2, 5) + ") " + phone.substring(5, 8) + "-"
                    + phone.substring(8, 10) + "-" + phone.substring(10);
        }
    }

    /** A new account with a phone number of its own ("+79" and nine digits). */
    public static Person person(String name) {
        return person(name, false);
    }

    /** The same, logging in with its phone number when phoneIsLogin. */
    public static Person person(String name, boolean phoneIsLogin) {
        String phone = String.format("+79%09d", Math.floorMod(System.nanoTime(), 1_000_000_000L));
        String login = phoneIsLogin ? phone : TestServer.newLogin(name);
        return new Person(name, login, TestServer.get().addAccount(login, "secret", phone, name, "Tester", true), phone);
    }

    /** Signs the person in; the system has made the manifest's Picasso provider. */
    public static void signIn(Person person) {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorbelia.com.squareup.picasso");
        Sessions.signIn(person.login);
    }

    /** One person asks another, by phone, to be friends. */
    public static void request(Person from, Person to) {
        signIn(from);
        execute(api().createRequest(to.phone, FriendsFragmentBase.sDefaultScopes));
    }

    /** The person accepts the request of another. */
    public static void accept(Person who, Person from) {
        signIn(who);
        ShareRequestResponse answer = new ShareRequestResponse();
        answer.acceptedUserIds.add(from.id);
        execute(api().processRequests(answer));
    }

    /**
     * The signed-in user's relations on the server, as "name in|out confirmed|pending".
     */
    public static Set<String> relations() {
        Set<String> relations = new TreeSet<>();
        for (UserAccount account : execute(api().getSharedAccounts(true, true, true, true)))
            relations.add(account.user.getFirstName() + (account.incoming ? " in " : " out ")
                    + (account.confirmed ? "confirmed" : "pending"));
        return relations;
    }

    /** The list's row whose first text is this name. */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(MainPages.text(list.getChildAt(i))))
                return list.getChildAt(i);
        throw new AssertionError("No row " + name);
    }

    private static SharedAccountsAPI api() {
        return App.get().getAPIFactory().create(SharedAccountsAPI.class, Constants.getAPI());
    }

    private static <T> T execute(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
