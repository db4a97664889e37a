/*
 * Stands in for the app's REST back end, which cannot be had: accounts, SMS confirmation and
 * shared accounts (friends) under the "user/" prefix.
 */
package com.lorbelia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {
    /** Wire form {id, login, phone, firstName, lastName, avatarId}; the rest stays server-side. */
    static final class Account {
        String id;
        String login;
        String phone;
        String firstName;
        String lastName;
        String avatarId;
        transient String password;
        transient boolean confirmed;
        transient String smsCode;
    }

    /** A sharing request from one user to another; pending until the receiver accepts it. */
    private static final class Relation {
        String from;
        String to;
        boolean confirmed;
    }

    private final ReplacementServer mServer;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final List<Relation> mRelations = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();

    Accounts(ReplacementServer server) {
        mServer = server;
    }

    Account get(String id) {
        return mAccounts.get(id);
    }

    Account byLogin(String login) {
        if (login == null)
            return null;
        for (Account a : mAccounts.values())
            if (a.login.equals(login.trim()))
                return a;
        return null;
    }

    private Account byPhoneOrLogin(String key) {
        for (Account a : mAccounts.values())
            if (key.equals(a.phone) || key.equals(a.login))
                return a;
        return null;
    }

    Account require(String login) {
        Account a = byLogin(login);
        if (a == null)
            throw new IllegalArgumentException("No account " + login);
        return a;
    }

    String add(String login, String password, String phone, String firstName, String lastName, boolean confirmed) {
        if (login == null || login.trim().isEmpty() || password == null || password.isEmpty())
            throw Wire.error(400, "Login and password are required");
        if (byLogin(login) != null)
            throw Wire.error(409, "Login already registered");
        Account a = new Account();
        a.id = mServer.newId();
        a.login = login.trim();
        a.password = password;
        a.phone = phone != null ? phone : a.login;
        a.firstName = firstName;
        a.lastName = lastName;
        a.confirmed = confirmed;
        mAccounts.put(a.id, a);
        if (!confirmed)
            issueCode(a);
        return a.id;
    }

    /** The real server texts this code to the phone; here it is only kept (see getSmsCode). */
    private void issueCode(Account a) {
        a.smsCode = String.format("%06d", mRandom.nextInt(1_000_000));
    }

    /** Wire name of a user for messages: first and last name, else the login. */
    String displayName(String id) {
        Account a = get(id);
        String name = ((a.firstName == null ? "" : a.firstName) + " " + (a.lastName == null ? "" : a.lastName)).trim();
        return name.isEmpty() ? a.login : name;
    }

    void register() {
        mServer.on("POST", "user/User", r -> {
            JsonObject in = r.json();
            String login = Wire.str(in, "login");
            add(login != null ? login : Wire.str(in, "phone"), Wire.str(in, "password"), Wire.str(in, "phone"),
                    Wire.str(in, "firstName"), Wire.str(in, "lastName"), false);
            return null;
        });
        mServer.on("POST", "user/ConfirmationCode/{login}", r -> {
            Account a = known(r.param("login"));
            if (a.smsCode == null || !a.smsCode.equals(r.string()))
                throw Wire.error(400, "Wrong confirmation code");
            a.confirmed = true;
            a.smsCode = null;
            return null;
        });
        mServer.on("PUT", "user/ConfirmationCode/{login}", r -> {
            Account a = known(r.param("login"));
            if (a.confirmed)
                throw Wire.error(409, "Account already confirmed");
            issueCode(a);
            return null;
        });
        mServer.on("GET", "user/User/current", r -> get(mServer.tokens.check(r, "accounts.read").userId));
        mServer.on("GET", "user/User/{id}", r -> {
            mServer.tokens.check(r, "accounts.read");
            Account a = get(r.param("id"));
            if (a == null)
                throw Wire.error(404, "No such user");
            return a;
        });
        mServer.on("PUT", "user/User", r -> {
            Account me = get(mServer.tokens.check(r, "accounts.update").userId);
            JsonObject in = r.json();
            String password = Wire.str(in, "password");
            if (password != null && password.isEmpty())
                throw Wire.error(400, "Password must not be empty");
            if (password != null) me.password = password;
            if (Wire.str(in, "phone") != null) me.phone = Wire.str(in, "phone");
            if (Wire.str(in, "firstName") != null) me.firstName = Wire.str(in, "firstName");
            if (Wire.str(in, "lastName") != null) me.lastName = Wire.str(in, "lastName");
            if (Wire.str(in, "avatarId") != null) me.avatarId = Wire.str(in, "avatarId");
            return null;
        });
        registerSharing();
    }

    private Account known(String login) {
        Account a = byLogin(login);
        if (a == null)
            throw Wire.error(404, "No such login");
        return a;
    }

    private void registerSharing() {
        mServer.on("POST", "user/SharedAccount", r -> {
            mServer.tokens.check(r, "accounts.read");
            List<String> known = new ArrayList<>();
            for (String phone : r.string().split(","))
                if (!phone.trim().isEmpty() && byPhoneOrLogin(phone.trim()) != null)
                    known.add(phone.trim());
            return known;
        });
        mServer.on("POST", "user/SharedAccount/{phone}", r -> {
            String me = mServer.tokens.check(r, "accounts.update").userId;
            Account other = byPhoneOrLogin(r.param("phone"));
            if (other == null)
                throw Wire.error(404, "No user with this phone");
            if (other.id.equals(me))
                throw Wire.error(400, "Cannot share with yourself");
            if (find(me, other.id) == null) {
                Relation rel = new Relation();
                rel.from = me;
                rel.to = other.id;
                mRelations.add(rel);
                mServer.notifications.notify(other.id, "Friend request",
                        displayName(me) + " wants to share with you", null, null, null);
            }
            return null;
        });
        mServer.on("GET", "user/SharedAccount", r -> {
            String me = mServer.tokens.check(r, "accounts.read").userId;
            boolean in = r.qBool("Incoming"), out = r.qBool("Outcoming");
            boolean confirmed = r.qBool("IncludeConfirmed"), pending = r.qBool("IncludePending");
            List<JsonObject> list = new ArrayList<>();
            for (Relation rel : mRelations) {
                boolean incoming = rel.to.equals(me);
                if (!incoming && !rel.from.equals(me))
                    continue;
                if ((incoming ? in : out) && (rel.confirmed ? confirmed : pending)) {
                    JsonObject ua = new JsonObject();
                    ua.add("user", Wire.GSON.toJsonTree(get(incoming ? rel.from : rel.to)));
                    ua.addProperty("incoming", incoming);
                    ua.addProperty("confirmed", rel.confirmed);
                    list.add(ua);
                }
            }
            return list;
        });
        mServer.on("PUT", "user/SharedAccount", r -> {
            String me = mServer.tokens.check(r, "accounts.update").userId;
            JsonObject in = r.json();
            for (String id : ids(in, "acceptedUserIds")) {
                Relation rel = find(id, me);
                if (rel != null)
                    rel.confirmed = true;
            }
            for (String id : ids(in, "declinedUserIds"))
                mRelations.remove(find(id, me));
            return null;
        });
        mServer.on("DELETE", "user/SharedAccount", r -> {
            String me = mServer.tokens.check(r, "accounts.update").userId;
            List<String> ids = r.qAll("userIds");
            for (Iterator<Relation> it = mRelations.iterator(); it.hasNext(); ) {
                Relation rel = it.next();
                if ((rel.from.equals(me) && ids.contains(rel.to)) || (rel.to.equals(me) && ids.contains(rel.from)))
                    it.remove();
            }
            return null;
        });
    }

    private Relation find(String from, String to) {
        for (Relation rel : mRelations)
            if (rel.from.equals(from) && rel.to.equals(to))
                return rel;
        return null;
    }

    private static List<String> ids(JsonObject in, String key) {
        List<String> ids = new ArrayList<>();
        if (in.has(key) && in.get(key).isJsonArray())
            for (JsonElement e : in.getAsJsonArray(key))
                ids.add(e.getAsString());
        return ids;
    }
}
