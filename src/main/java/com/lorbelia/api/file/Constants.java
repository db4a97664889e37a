package com.lorbelia.api.file;

import com.lorbelia.core.Defines;

public final class Constants
{
    public static String getFileAPI()
    {
        return Defines.API_ROOT + "file/";
    }

    /**
     * The address of a stored file, loaded without authorisation.
     */
    public static String getFileURL(String fileId)
    {
        return getFileAPI() + "Files/" + fileId;
    }
}
