/*
 * Builds Retrofit adapters for the app's API from an OkHttp client with a disk cache and
 * caller-given timeouts, a Gson converter using snake_case field names, and ApiErrorHandler. An
 * interceptor stamps identifying headers on each request. The short overload supplies default
 * timeouts. getMetadataSilent reads manifest metadata with fallbacks instead of throwing, and the
 * interceptor uses it on every request.
 */
package br.com.ralvilia.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiRestAdapter {

    public static RestAdapter get(final Context ctx, String endpoint, int connectTimeout, int readTimeout) {

        // Runs once per request, so the app name, version and device id are read again each time
        // rather than captured once.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade request) {

                // Null when metadata exists but lacks the key; the User-Agent then reads
                // "RalviliaApp-null/...".
                String appName = getMetadataSilent(ctx, "app_name");

                // Kept when the package lookup below fails.
                String appVersion = "unknown-version";

                try {
                    appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    // keeps the default version
                }

                String uuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

                request.addHeader("User-Agent", "RalviliaApp-" + appName + "/" + appVersion);
                request.addHeader("X-Ralvilia-APP_NAME", appName);
                request.addHeader("X-Ralvilia-APP_VERSION", appVersion);
                request.addHeader("X-Ralvilia-DEVICE_UUID", uuid);
            }
        };

        // Maps Java camelCase fields to snake_case JSON keys, so createdAt becomes created_at.
        // Dates are parsed and written with a numeric zone offset.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        int cacheSize = 5 * 1024 * 1024; // 5 MiB

        // The response cache lives in the app's cache directory and is capped at 5 * 1024 * 1024 =
        // 5242880 bytes.
        Cache cache = new Cache(ctx.getCacheDir(), cacheSize);
        OkHttpClient client = new OkHttpClient();
        client.setCache(cache);

        // Both timeouts are taken in seconds.
        client.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        client.setReadTimeout(readTimeout, TimeUnit.SECONDS);

        // FULL logging writes every request and response, headers and bodies included, to the log.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new OkClient(client))
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(new ApiErrorHandler())
                .setConverter(new GsonConverter(gson));

        return builder.build();
    }

    public static RestAdapter get(Context ctx, String endpoint) {
        // Defaults are 60 seconds to connect and 120 seconds to read.
        return get(ctx, endpoint, 60, 120);
    }

    /**
     * Returns "unknown-app" when the package or its metadata bundle is missing, and null when the
     * bundle lacks the key. Unlike RegistrationUtils.getMetadata it never throws.
     */
    public static String getMetadataSilent(Context ctx, String key) {

        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData == null) return "unknown-app";

            return ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown-app";
        }
    }
}
