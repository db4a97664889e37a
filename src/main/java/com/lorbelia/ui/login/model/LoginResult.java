/*
 * Holds the outcome of one login attempt for one login. success() is true only when both error and
 * exception are null, so the login-only constructor is the success case.
 */
package com.lorbelia.ui.login.model;

public class LoginResult {
    public final String login;
    public String error;
    public String hint;
    public Throwable exception;
    public boolean success() {
        return exception == null && error == null;
    }
    public LoginResult(String login, String hint, String error) {
        this.login = login; this.error = error; this.hint = hint;
    }
    public LoginResult(String login, String hint, Throwable exception) {
        // Copies the exception message into error; even when that message is null, success() still
        // reports failure because exception is set.
        this.login = login; this.error = exception.getMessage(); this.hint = hint; this.exception = exception;
    }
    public LoginResult(String login) {
        this.login = login;
    }
}
