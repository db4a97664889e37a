/*
 * Holds the two security scope strings and the security API base path, built by appending
 * security-api/ to the shared root.
 */
package com.lorbelia.api.security;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static final String SECURITY_READ = "security.read";
    public static final String SECURITY_CONTROL = "security.control";

    public static final String SecurityApi = Defines.API_ROOT + "security-api/";
}
