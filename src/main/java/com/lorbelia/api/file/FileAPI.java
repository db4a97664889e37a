package com.lorbelia.api.file;

import com.lorbelia.api.Scope;
import com.lorbelia.api.file.model.FileResponse;

import db.MultipartBody;
import db.ResponseBody;

import dc.Call;

import fc.DELETE;
import fc.GET;
import fc.Multipart;
import fc.POST;
import fc.Part;
import fc.Path;

/**
 * get carries no Scope, unlike upload and delete. The file body comes back unparsed.
 */
public interface FileAPI {

    @Scope("storage.manage")
    @Multipart
    @POST("Files")
    Call<FileResponse> upload(@Part MultipartBody.Part filePart);

    @GET("Files/{id}")
    Call<ResponseBody> get(@Path("id") String id);

    @Scope("storage.manage")
    @DELETE("Files/{id}")
    Call<Void> delete(@Path("id") String id);
}
