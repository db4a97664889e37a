package com.lorbelia.api.file.model;

/**
 * The answer to an upload: the id under which the file is stored.
 */
public class FileResponse {
    public String fileName;
}
