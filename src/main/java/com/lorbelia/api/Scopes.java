/*
 * Holds a deduplicated set of scope strings. The set is filled from whitespace-separated strings,
 * from other Scopes, or from @Scope annotations on the declared methods of API classes, optionally
 * capped by a @Security access level. includes tests membership or a full subset. toString joins
 * the scopes with single spaces.
 */
package com.lorbelia.api;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

public class Scopes {
    private HashSet<String> mScopes = new HashSet<>();

    public Scopes(String... scopes) {
        append(scopes);
    }

    public static Scopes fromClass(Security.Access min_security, Class... api_classes) {
        Scopes result = new Scopes();
        for (Class cls : api_classes) {
            // getDeclaredMethods covers only methods declared by the class itself, not inherited
            // ones.
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                Scope s_attr = method.getAnnotation(Scope.class);
                if (s_attr == null)
                    continue;

                Security s_sec = method.getAnnotation(Security.class);
                if ((s_sec != null) && (s_sec.value().level > min_security.level))
                    continue;

                result.mScopes.add(s_attr.value());
            }
        }

        return result;
    }

    public static Scopes fromClass(Class... api_classes) {
        Scopes result = new Scopes();

        for (Class cls : api_classes) {
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                Scope s_attr = method.getAnnotation(Scope.class);
                if (s_attr == null)
                    continue;
                result.mScopes.add(s_attr.value());
            }
        }

        return result;
    }

    public void append(String... scopes) {
        for (String scope : scopes) {
            // Splits on whitespace, so "read write" adds "read" and "write". The set drops
            // duplicates.
            String[] parts = scope.split("\\s");
            mScopes.addAll(Arrays.asList(parts));
        }
    }

    public void append(Scopes... other) {
        for (Scopes scope : other)
            mScopes.addAll(scope.mScopes);
    }

    /**
     * Returns true when other is empty.
     */
    public boolean includes(Scopes other) {
        for (String scope : other.mScopes) {
            if (!mScopes.contains(scope))
                return false;
        }
        return true;
    }

    public boolean includes(String scope) {
        return mScopes.contains(scope);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Order follows HashSet iteration, not insertion. The trailing space is removed by trim.
        for (String scope : mScopes)
            result.append(scope).append(" ");
        return result.toString().trim();
    }
}
