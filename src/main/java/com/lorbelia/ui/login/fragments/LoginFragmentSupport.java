/*
 * An empty abstract class with no members or behaviour.
 */
package com.lorbelia.ui.login.fragments;

public abstract class LoginFragmentSupport {
}
