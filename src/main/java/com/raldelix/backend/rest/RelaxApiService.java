/*
 * Builds a Retrofit client for one base URL with Gson conversion and exposes the generated
 * RelaxService. The Context constructor passes a default OkHttp client to the Call.Factory
 * constructor, which accepts any other factory instead.
 */
package com.raldelix.backend.rest;

import android.content.Context;

import androidx.annotation.NonNull;

import com.raldelix.backend.rest.service.RelaxService;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the {@link RelaxService};
 * This class will automatically setup the default OkHttp and Retrofit builder.
 */
public class RelaxApiService {
    /**
     * Must end in a slash, because Retrofit rejects a base URL whose path lacks one.
     */
    public static final String BASE_URL = "https://music-api.example/";

    private RelaxService apiService;

    public RelaxApiService(@NonNull Context context) {
        this(createDefaultOkHttpClientBuilder(context).build());
    }

    public RelaxApiService(@NonNull Call.Factory client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Retrofit builds a proxy here, so RelaxService must be an interface or this call throws.
        apiService = retrofit.create(RelaxService.class);
    }

    /**
     * Returns the builder unbuilt so callers can add interceptors or change settings before
     * build().
     */
    public static OkHttpClient.Builder createDefaultOkHttpClientBuilder(Context context) {
        // The pool keeps no idle connections and evicts them after one nanosecond, so requests
        // effectively do not reuse connections; connect, write and read each time out after one
        // minute.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                .retryOnConnectionFailure(true);

        // time outs
        okHttpClientBuilder
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES);
        return okHttpClientBuilder;
    }

    public RelaxService getApiService() {
        return apiService;
    }


}
