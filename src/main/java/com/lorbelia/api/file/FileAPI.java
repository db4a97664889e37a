/*
 * Declares Retrofit endpoints to upload a multipart file, download it by id and delete it.
 */
package com.lorbelia.api.file;

import com.lorbelia.api.Scope;
import com.lorbelia.api.file.model.FileResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface FileAPI {

    @Scope("storage.manage")
    @Multipart
    @POST("Files")
    Call<FileResponse> upload(@Part MultipartBody.Part filePart);

    /**
     * Returns the raw ResponseBody so the caller reads the bytes itself, and carries no Scope
     * annotation, unlike the other two.
     */
    @GET("Files/{id}")
    Call<ResponseBody> get(@Path("id") String id);

    @Scope("storage.manage")
    @DELETE("Files/{id}")
    Call<Void> delete(@Path("id") String id);
}
