/*
 * Extends the token model with Parcelable support so that a token can travel between Android
 * components. writeToParcel and the private parcel constructor must handle the same fields in the
 * same order: access token, login, expiry, scope string, name and public id. A change to one side
 * without the other misreads every field that follows.
 */
package com.lorbelia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorbelia.api.Scopes;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;

import android.text.TextUtils;

public class MasterTokenEx extends MasterToken implements Parcelable {

    private MasterTokenEx(Parcel in) {
        mAccessToken = in.readString();
        mLogin = in.readString();
        mValidUntil = in.readLong();

        String scopeString = in.readString();

        // An empty scope string stands for no scopes, leaving mScopes unset, because writeToParcel
        // writes null scopes as "".
        if (!TextUtils.isEmpty(scopeString)) {
            mScopes = new Scopes(scopeString);
        }

        mName = in.readString();
        mPublicId = in.readString();
    }

    public static final Creator<MasterTokenEx> CREATOR = new Creator<MasterTokenEx>() {
        @Override
        public MasterTokenEx createFromParcel(Parcel in) {
            return new MasterTokenEx(in);
        }

        @Override
        public MasterTokenEx[] newArray(int size) {
            return new MasterTokenEx[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeString(mLogin);
        dest.writeLong(mValidUntil);
        dest.writeString(null == mScopes ? "" : mScopes.toString());
        dest.writeString(mName);
        dest.writeString(mPublicId);
    }

    public MasterTokenEx(String accessToken, long validUntil, Scopes scopes, String name) {
        super(accessToken, validUntil, scopes, name);
    }

    public MasterTokenEx(Token token) {
        super(token);
    }
}
