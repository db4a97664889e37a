/*
 * Holds typed references to the required views of the fragment_register layout, with a FrameLayout
 * as the root. Both inflate overloads end in bind. bind looks up a Button, a LinearLayout, an
 * AutoCompleteTextView, a ScrollView, two EditTexts and an included sub-layout by ID, in a fixed
 * order. It then either calls the private constructor or throws, naming the first ID it could not
 * find. An instance never changes after it is built, and getRoot returns the same view that bind
 * received.
 */
package com.lorbelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lorbelia.R;

public final class FragmentRegisterBinding {
    /**
     * The layout's top element must be a FrameLayout, because bind casts the view it receives to
     * this type.
     */
    private final FrameLayout rootView;

    public final Button btnRegister;

    public final LinearLayout emailLoginForm;

    public final AutoCompleteTextView login;

    public final ScrollView loginForm;

    public final EditText password;

    public final EditText passwordConfirm;

    /**
     * Holds a wrapper around the view found under R.id.shield rather than the view itself;
     * shield.getRoot() returns that view.
     */
    public final IncludeProgressShieldBinding shield;

    private FragmentRegisterBinding(FrameLayout rootView, Button btnRegister, LinearLayout emailLoginForm,
            AutoCompleteTextView login, ScrollView loginForm, EditText password, EditText passwordConfirm,
            IncludeProgressShieldBinding shield) {
        this.rootView = rootView;
        this.btnRegister = btnRegister;
        this.emailLoginForm = emailLoginForm;
        this.login = login;
        this.loginForm = loginForm;
        this.password = password;
        this.passwordConfirm = passwordConfirm;
        this.shield = shield;
    }

    /**
     * With no parent, the inflater has no container to take LayoutParams from, and the root is
     * left detached.
     */
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, so the parent only supplies LayoutParams and the
        // addView below does the attaching; parent must therefore be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_register, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRegisterBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id first. When a lookup returns null, the break leaves the
        // labeled block with id still naming the missing view, and the later lookups are skipped.
        missingId: {
            id = R.id.btn_register;
            Button btnRegister = ViewBindings.findChildViewById(rootView, id);
            if (btnRegister == null) {
                break missingId;
            }

            id = R.id.email_login_form;
            LinearLayout emailLoginForm = ViewBindings.findChildViewById(rootView, id);
            if (emailLoginForm == null) {
                break missingId;
            }

            id = R.id.login;
            AutoCompleteTextView login = ViewBindings.findChildViewById(rootView, id);
            if (login == null) {
                break missingId;
            }

            id = R.id.login_form;
            ScrollView loginForm = ViewBindings.findChildViewById(rootView, id);
            if (loginForm == null) {
                break missingId;
            }

            id = R.id.password;
            EditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.password_confirm;
            EditText passwordConfirm = ViewBindings.findChildViewById(rootView, id);
            if (passwordConfirm == null) {
                break missingId;
            }

            id = R.id.shield;
            View shield = ViewBindings.findChildViewById(rootView, id);
            if (shield == null) {
                break missingId;
            }
            // IncludeProgressShieldBinding.bind casts the shield view to LinearLayout, so a shield
            // of another type throws ClassCastException here, after all six earlier lookups have
            // passed.
            IncludeProgressShieldBinding binding_shield = IncludeProgressShieldBinding.bind(shield);

            // The root cast runs only after every child is found, so a wrong root type shows up as
            // ClassCastException, not as the missing-ID error.
            return new FragmentRegisterBinding((FrameLayout) rootView, btnRegister, emailLoginForm, login, loginForm,
                    password, passwordConfirm, binding_shield);
        }
        // getResourceName returns the ID in package:type/entry form; for example, if
        // password_confirm is absent, the message ends with id/password_confirm.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
