/*
 * Shows the account's jobs as markers at their customers' coordinates on a map and follows the
 * device's location. onCreate asks for the map asynchronously and builds a location client.
 * onResume connects that client and onPause disconnects it. While connected, onConnected
 * subscribes to updates that arrive in onLocationChanged. When the map is ready, onMapReady stores
 * it, turns on the my-location layer, registers the click listeners and draws the markers. Each
 * marker is linked to its job, so tapping a marker's info window opens that job. mMap stays null
 * until onMapReady runs, so the location callback checks it before moving the camera.
 */
package br.com.selratro.app.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageButton;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.Results;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends AppBaseJobActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Null until onMapReady; location fixes can arrive before that.
     */
    private GoogleMap mMap;
    private ImageButton mBtnMapUndo;
    private final List<Circle> mCircles = new ArrayList<>(1);
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared by every instance and built once: asks for high-accuracy fixes about every 5000 ms,
     * but accepts them as often as every 16 ms when fixes are available sooner.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Set once and never reset here, so only the first usable fix of this activity instance
     * centers the camera.
     */
    private boolean mCenteredToMyLocation = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        JobsRepository jobsRepository = new JobsRepository(this);
        jobsRepository.getJobs(getAccount().getName());


        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later, so the map can't be used in onCreate.
        mapFragment.getMapAsync(this);

        // Built here but connected only in onResume; its results arrive through onConnected and
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the disconnect in onPause, so location updates flow only while the activity
        // is in the foreground.
        mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Shows the blue location dot and button; Android requires location permission to be
        // granted before this call.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);

        showJobs();
        showRoute();
    }

    private void showJobs() {
        JobsRepository jobsRepository = new JobsRepository(this);
        Results<Job> jobs = jobsRepository.getJobs(getAccount().getName());
        // Final so the info-window listener can capture it; keys are the Marker objects returned
        // by addMarker.
        final Map<Marker, Job> jobMarkers = new HashMap<>();
        // Sums are kept as BigDecimal and count only jobs that have both coordinates, since they
        // feed the average used to center the camera.
        BigDecimal latTotal = BigDecimal.ZERO;
        BigDecimal lngTotal = BigDecimal.ZERO;
        int total = 0;

        for (Job job : jobs.get()) {
            BigDecimal lat = job.getCustomer().getLatitude();
            BigDecimal lng = job.getCustomer().getLongitude();

            // A job missing either coordinate gets no marker and is left out of the average.
            if (lat == null || lng == null) {
                continue;
            }

            latTotal = latTotal.add(lat);
            lngTotal = lngTotal.add(lng);
            total++;

            LatLng latLng = new LatLng(lat.doubleValue(), lng.doubleValue());
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(job.getCustomer().getName())
                    .snippet(String.format("%s\nOrdem #%d", job.getServiceType().get("name"), job.getId())));
            jobMarkers.put(marker, job);
        }

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Every marker was put in jobMarkers when it was drawn, so the lookup finds its
                // job.
                Job job = jobMarkers.get(marker);
                Intent intent = new Intent(MapActivity.this, ShowJobActivity.class);
                intent.putExtra("ACCOUNT", getAccount());
                intent.putExtra("JOB_ID", job.getId());
                startActivity(intent);
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the default behaviour of centering on the marker and
                // opening its info window.
                return false;
            }
        });

        mMap.setTrafficEnabled(true);

        // Center the camera on the average position of the job markers
        if (total > 0) {
            // A MathContext is needed because exact division like sum/3 can have no terminating
            // decimal and would throw; DECIMAL64 rounds to 16 digits. Example: latitudes -23.5 and
            // -22.9 give -46.4 / 2 = -23.2.
            latTotal = latTotal.divide(BigDecimal.valueOf(total), MathContext.DECIMAL64);
            lngTotal = lngTotal.divide(BigDecimal.valueOf(total), MathContext.DECIMAL64);

            LatLng latLng = new LatLng(latTotal.doubleValue(), lngTotal.doubleValue());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));

        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map move the camera to the current location itself.
        return false;

    }

    @Override
    public void onMapClick(LatLng point) {
    }

    @Override
    public void onMapLongClick(LatLng point) {
    }

    private void showRoute() {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every connect, and each resume reconnects, so updates resume after each pause.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Only the first fix once the map is ready moves the camera, at zoom 16. Later fixes are
     * ignored so they don't override the user's panning.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (!mCenteredToMyLocation && mMap != null) {
            mCenteredToMyLocation = true;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }
}
