/*
 * Holds a user's login, password, phone, names and avatar id on top of Entity's id, so an
 * Account's link reads "Account?<id>".
 */
package com.lorbelia.api.user.model;

import com.lorbelia.api.Entity;

/**
 * A user account. Fields left null are not sent, so an update carries only what was set.
 */
public class Account extends Entity {
    private String login;
    /**
     * Has only a setter, so it can be put into an outgoing account, but no getter of this class
     * reads it back.
     */
    private String password;
    private String phone;
    private String firstName;
    private String lastName;
    private String avatarId;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
}
