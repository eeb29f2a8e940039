package cordova.plugin.logiclinkplugin.liveness.http;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

import retrofit2.r;

public class ApiServiceFactory {

    /**
     * The security provider is updated first. If that is impossible, no service is built and an
     * unchecked exception is thrown.
     */
    public  static ApiService createApiService(Context context, String baseUrl) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            throw new RuntimeException("Unable to update security provider.", e);
        }

        x okHttpClient = new x.a()
                .a(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .a();

        // The hierarchy adapter makes every byte[] in requests and responses go through Base64.
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayJsonAdapter())
                 .create();

        return new r.a()
                .a(okHttpClient)
                .a(baseUrl)
                .a(retrofit2.a.a.a.a(gson))
                .a()
                .a(ApiService.class);
    }
}
