package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.mc;

final class l1 implements a3_2 {
    /**
     * Single shared instance; the private constructor prevents any other.
     */
    static final a3_2 a = new l1();

    private l1() {}

    @Override
    public final Object zza() {
        c3_2 ignored = e3_2.c;
        return mc.d();
    }
}
