package com.lorbelia.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The credential an API method asks for. Scopes.fromClass leaves out methods above the given level.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Security {
    Access value();

    enum Access {
        PIN(1),
        PASS(2);

        public final int level;

        Access(int level) {
            this.level = level;
        }
    }
}
