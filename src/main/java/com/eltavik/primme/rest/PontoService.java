/*
 * Retrofit endpoint declarations for registering points, authenticating and pinging the device,
 * and looking up colaboradores; relative paths resolve against ApiRest's base URL.
 */
package com.eltavik.primme.rest;

import com.eltavik.primme.domain.Colaborador;
import com.eltavik.primme.domain.Dispositivo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PontoService {

    /**
     * Each form field is its own part; Retrofit omits a part passed as null, which is how a point
     * goes out without photo or location.
     */
    @Multipart
    @POST("pontos/registrar_android/")
    Call<Colaborador> create(@Part("colaborador") RequestBody colaborador,
                             @Part MultipartBody.Part foto,
                             @Part("datahora") RequestBody datahora,
                             @Part("latitude") RequestBody latitude,
                             @Part("longitude") RequestBody longitude);

    @Multipart
    @POST("auth/device/")
    Call<Dispositivo> auth(@Part("token") RequestBody token);

    /**
     * Bodyless POST that SyncService sends when nothing is queued.
     */
    @POST("dispositivos/ping/")
    Call<Dispositivo> ping();

    @GET("colaboradores/")
    Call<List<Colaborador>> findColaboradorByMatricula(@Query("matricula") String matricula);

    @GET
    Call<ResponseBody> getLogo(@Url String url);
}
