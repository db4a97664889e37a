/*
 * Holds descriptive fields for an alarm and builds a display name from the name parts.
 */
package com.lorbelia.api.groups.model;

public class AlarmInfo {

    public String firstName;
    public String lastName;
    public String middleName;
    public String details;
    public String reason;
    public String phone;
    public String photoUri;

    /**
     * Skips null or empty parts and inserts a space only before non-first parts, so no leading or
     * doubled spaces appear.
     */
    private static void next(StringBuilder builder, String part)
    {
        if (part == null || part.isEmpty())
            return;

        if (builder.length() != 0)
            builder.append(" ");

        builder.append(part);
    }

    /**
     * Order is last, first, middle: lastName "X", firstName null, middleName "Y" gives "X Y"; all
     * three missing gives an empty string.
     */
    public String getDisplayName()
    {
        StringBuilder builder = new StringBuilder();
        next(builder, lastName);
        next(builder, firstName);
        next(builder, middleName);
        return builder.toString();
    }
}
