/*
 * Resolves display text for form labels and enum values. It looks up a string resource whose name
 * equals the key in the app's own package; getIdentifier returns 0 when none exists, and the key
 * itself is then shown. Enum constants use the key "<SimpleClassName>_<toString()>", so constant
 * RED of enum Color looks up "Color_RED". An overridden toString changes the key.
 */
package com.lorbelia.utility.forms;

import android.content.Context;

public class Localizer {

    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String localizeKey(Context context, String key) {
        int id = getStringIdentifier(context, key);

        if (id != 0) {
            return context.getString(id);
        } else {
            return key;
        }
    }

    public static String toStringEnum(Context context, Enum<?> data) {
        String  key = data.toString(),
                className = data.getDeclaringClass().getSimpleName();

        return localizeKey(context, className + "_" + key);
    }

    public static String toStringType(Context context, String name) {
        return localizeKey(context, name);
    }
}
