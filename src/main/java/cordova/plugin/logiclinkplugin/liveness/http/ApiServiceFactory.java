/*
 * Builds a ready ApiService. It first makes sure the device's security provider is current, then
 * wires an OkHttp client and a Gson converter into Retrofit. Each call builds a new client and
 * service, and nothing is cached between calls.
 */
package cordova.plugin.logiclinkplugin.liveness.http;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {

    public  static ApiService createApiService(Context context, String baseUrl) {
        try {
            // The install runs synchronously. If Play services are missing or need repair, the
            // factory throws an unchecked exception instead of returning a service.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            throw new RuntimeException("Unable to update security provider.", e);
        }

        // Connect, read and write each get their own 60-second limit, rather than one limit for
        // the whole call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Byte arrays in request and response objects travel as Base64 strings through
        // ByteArrayJsonAdapter.
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayJsonAdapter())
                 .create();

        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService.class);
    }
}
