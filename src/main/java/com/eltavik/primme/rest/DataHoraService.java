package com.eltavik.primme.rest;

import com.eltavik.primme.domain.DatahoraSIPE;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Interface do Serviço de synchronizar a hora do aparelho
 */
public interface DataHoraService {

    /**
     * Pegar a data horado SIPE
     * @return Call
     */
    @GET("datahora/")
    Call<DatahoraSIPE> datahora();

}
