/*
 * Builds the HTTP stack for calls to the server. The base URL comes from the sipe.url system
 * property or else from the stored server address, Gson converts Date values as UTC text, and an
 * OkHttp interceptor adds Authorization and x-tenant headers to every request. Both getURLSIPE and
 * getRetrofit read myPrefs, which must be set first, as ApiRest_ does on construction.
 */
package com.eltavik.primme.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.eltavik.primme.DnsUtil;
import com.eltavik.primme.common.IPrefs_;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRest {
    IPrefs_ myPrefs;


    /**
     * The system property sipe.url, when set (e.g. http://127.0.0.1:8080/), replaces the server's
     * address.
     */
    public String getURLSIPE() {
        return System.getProperty("sipe.url", "https://" +
                DnsUtil.pegarSomenteTenant(myPrefs.endereco_servidor().get()) +
                ".api.eltavik.com");
    }

    /**
     * Keeps the part after the first dot of what pegarSomenteTenant returns: "x.y.z" gives "y",
     * "x" gives "x"; any exception, such as unset preferences, yields an empty tenant header.
     */
    private String getTenant() {
        try {
            String endereco_servidor = DnsUtil.pegarSomenteTenant(myPrefs.endereco_servidor().get());
            return endereco_servidor.contains(".") ? endereco_servidor.split("\\.")[1] : endereco_servidor;
        } catch (Exception e) {
            return "";
        }
    }

    private Retrofit retrofit;
    private Gson gson;
    private OkHttpClient httpClient;


    /**
     * Builds a new Gson, OkHttp client and Retrofit on every call, replacing the fields, so a
     * changed app id or server address takes effect on the next call.
     */
    public Retrofit getRetrofit() {
        // Token and tenant are read once here and captured by the interceptor, so the headers stay
        // fixed for the life of the returned client.
        final String token = myPrefs.app_id().get(), empresa = getTenant();

        // Cria o cliente REST... gson formato data...
        // As datas vão e vêm em UTC, como diz o 'Z' do formato.
        final SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatoData.setTimeZone(TimeZone.getTimeZone("UTC"));
        // nullSafe makes a null Date write as JSON null and a JSON null read as null, without
        // reaching the formatter.
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date data) throws IOException {
                out.value(formatoData.format(data));
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                try {
                    return formatoData.parse(in.nextString());
                } catch (ParseException e) {
                    // Wrapping the parse failure makes Gson report a malformed date as a JSON
                    // syntax error.
                    throw new JsonSyntaxException(e);
                }
            }
        }.nullSafe()).create();

        // Two-minute connect and read timeouts bound each blocking call, such as SyncService's
        // execute.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Request request = original.newBuilder()
                                .header("Authorization", "Device " + token)
                                .header("x-tenant", empresa)
                                .method(original.method(), original.body())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(getURLSIPE())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        return retrofit;
    }
}
