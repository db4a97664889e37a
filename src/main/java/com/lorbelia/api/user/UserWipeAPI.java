package com.lorbelia.api.user;

import dc.b_2;

import fc.a_2;
import fc.o_2;

public interface UserWipeAPI {
    /**
     * The IMEI string is the whole request body, not a path segment.
     */
    @o_2("Wipe")
    b_2<Void> wipe(@a_2 String imei);
}
