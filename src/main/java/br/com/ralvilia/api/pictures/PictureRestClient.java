/*
 * Builds one shared S3 TransferUtility for picture uploads and wraps each upload so its transfer
 * events reach a caller's ResponseHandler. getTransferUtility creates the S3 client on first use
 * from an access key, a secret key and an endpoint read from string resources, and starts
 * TransferService. Later calls reuse that instance and ignore their own Context. uploadAWS takes
 * that utility, puts the file under the pool/ prefix of the bucket named in resources, and
 * forwards state, progress and error callbacks. A separate AsyncHttpClient is also kept as a
 * public static.
 */
package br.com.ralvilia.api.pictures;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvilia.base.R;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

public class PictureRestClient {

    /**
     * Callbacks for an upload. id is the transfer id from TransferUtility, so one handler shared
     * by several uploads can tell them apart.
     */
    interface ResponseHandler {
        public void onProgress(int id, long tranfered, long total);

        public void onSuccess(int id, int statusCode);

        public void onStateChanged(int id, TransferState state);

        public void onFailure(int id, Throwable cause);
    }

    public static AsyncHttpClient httpClient = new AsyncHttpClient();

    public static TransferUtility transferUtility = null;

    static {
        // The shared HTTP client gets a pool of one thread, so requests made through it run one
        // after another.
        PictureRestClient.httpClient.setThreadPool(Executors.newFixedThreadPool(1));
    }

    public static String getAccessKey(Context context) {
        return context.getResources().getString(R.string.pictures_access_key);
    }

    public static String getSecretKey(Context context) {
        return context.getResources().getString(R.string.pictures_secret_key);
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null, build two
     * utilities and start the service twice.
     */
    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (PictureRestClient.transferUtility != null) {
            return PictureRestClient.transferUtility;
        }

        BasicAWSCredentials credentials = new BasicAWSCredentials(getAccessKey(context), getSecretKey(context));
        AmazonS3 s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(Region.getRegion(Regions.SA_EAST_1));
        // Set after the region, so requests go to this endpoint from resources rather than to the
        // region's default host.
        s3Client.setEndpoint(context.getResources().getString(R.string.pictures_endpoint));

        PictureRestClient.transferUtility = new TransferUtility(s3Client, context);
        // TransferService pauses the transfers while the network is down (WAITING_FOR_NETWORK) and resumes them.
        context.startService(new Intent(context, TransferService.class));

        return PictureRestClient.transferUtility;
    }

    public static TransferObserver uploadAWS(Context context, TransferUtility transferUtility, String key, File file, final ResponseHandler responseHandler) {
        final String bucket = context.getResources().getString(R.string.pictures_bucket);
        Log.d("Ralvilia", "PictureRestClient: Bucket=" + bucket);

        // The object key is the given key with a pool/ prefix: key abc.jpg becomes pool/abc.jpg
        // inside the resource-named bucket.
        TransferObserver observer = transferUtility.upload(bucket, String.format("pool/%s", key), file);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.d("Ralvilia", "S3:" + id + ":State " + state);

                // COMPLETED is passed on twice: first to onSuccess with the fixed code 201
                // Created, not a code returned by S3, and then to onStateChanged like every other
                // state.
                if (state == TransferState.COMPLETED) {
                    responseHandler.onSuccess(id, HttpURLConnection.HTTP_CREATED);
                }

                responseHandler.onStateChanged(id, state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.d("Ralvilia", "S3:" + id + ":Tranfered " + bytesCurrent + "/" + bytesTotal);
                responseHandler.onProgress(id, bytesCurrent, bytesTotal);
            }

            @Override
            public void onError(int id, Exception exception) {
                Log.e("Ralvilia", "S3:" + id + ":Error", exception);
                // The exception from the transfer goes to onFailure unchanged, tagged with the
                // same transfer id.
                responseHandler.onFailure(id, exception);
            }
        });

        // Returned so the caller can read the transfer id and state, or attach more handling.
        return observer;
    }

}
