/*
 * Provides a map screen that looks up customer accounts by phone number as the user types, and
 * tracks the device's GPS position. onCreate requests the map asynchronously and attaches a text
 * watcher and an item-click listener to the phone box. It also registers for GPS updates, but only
 * when a location permission is already granted. Each edit reruns the account lookup, refills the
 * dropdown and scans the results for an exact phone match, which fills the info label and places a
 * marker. Markers are placed only after onMapReady has stored the map, and onDestroy unregisters
 * the location listener.
 */
package ps.itqan.androidphpdisny.OtherActivities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.R;

public class CustomersLocationActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the text watcher and the location listener both check it before
     * adding markers.
     */
    private GoogleMap mMap;
    /**
     * to is the matched-account marker and from is the device-position marker; each is removed
     * before its replacement is added, so at most one of each is on the map.
     */
    Marker to, from;
    AutoCompleteTextView txtPhone;
    TextView lblInfo;
    Accounts info;
    /**
     * Current suggestion list; it is replaced on every edit, and the item-click listener reads it
     * by the clicked position.
     */
    private ArrayList<Accounts> people;
    private LocationManager locationManager;
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers_location);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        txtPhone = findViewById(R.id.txtPhone);
        lblInfo = findViewById(R.id.lblInfo);

        // Replaces the typed fragment with the full number of the clicked account, checking Tel1
        // to Tel4 in that order; e.g. typing "0599" and choosing an account whose Tel2 contains it
        // puts that whole Tel2 in the box. That setText fires afterTextChanged again, so the
        // lookup reruns with the full number.
        txtPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                String p = txtPhone.getText().toString();
                if (people.get(position).Tel1.contains(p)) {
                    txtPhone.setText(people.get(position).Tel1);
                } else if (people.get(position).Tel2.contains(p)) {
                    txtPhone.setText(people.get(position).Tel2);
                } else if (people.get(position).Tel3.contains(p)) {
                    txtPhone.setText(people.get(position).Tel3);
                } else if (people.get(position).Tel4.contains(p)) {
                    txtPhone.setText(people.get(position).Tel4);
                }

            }
        });

        // Created before any listener can fire, so the click listener never reads a null list.
        people = new ArrayList<>();
        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = txtPhone.getText().toString();
                // Each keystroke runs a fresh lookup and swaps in a new adapter, so the dropdown
                // always shows the results for the latest text.
                people = new Accounts().getAllAccountsByPhoneNumber(phoneNumber);
                ArrayAdapter<Accounts> adapter = new ArrayAdapter<Accounts>
                        (getApplicationContext(), R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text, people);
                txtPhone.setAdapter(adapter);
                boolean hasAccount = false;
                // Stops at the first account whose phone fields exactly equal either the typed
                // text or its converted form; later matches are ignored.
                for (int i = 0; i < people.size(); i++) {
                    // Local numbers starting with 0 are also matched in their 972-prefixed form
                    String validNumber = "00000000000000000000000000000";
                    // Only a leading 0 with at least one more digit is converted; e.g.
                    // "0599123456" becomes "972599123456", while a lone "0" keeps the default and
                    // matches only as typed.
                    if (phoneNumber.length() > 1 && phoneNumber.charAt(0) == '0') {
                        validNumber = phoneNumber.replaceFirst("0", "972");
                    }
                    if (people.get(i).Tel1.equals(phoneNumber) || people.get(i).Tel1.equals(validNumber)
                            || people.get(i).Tel2.equals(phoneNumber) || people.get(i).Tel2.equals(validNumber)
                            || people.get(i).Tel3.equals(phoneNumber) || people.get(i).Tel3.equals(validNumber)
                            || people.get(i).Tel4.equals(phoneNumber) || people.get(i).Tel4.equals(validNumber)) {
                        lblInfo.setText(people.get(i).toString());
                        // The account marker goes to a fixed position; only its title and snippet
                        // come from the account. Before onMapReady (or with no map) only the label shows.
                        if (mMap != null) {
                            if (to != null)
                                to.remove();
                            to = mMap.addMarker(new MarkerOptions().position(new LatLng(31.529350, 35.093800)).title(people.get(i).Nickname).snippet(people.get(i).AccountAddress));
                        }
                        hasAccount = true;
                        break;
                    }
                }
                // Clearing the box blanks the label and drops the marker; a non-empty text with no
                // exact match only drops the marker, so the label keeps the last matched account.
                if (phoneNumber.length() == 0) {
                    lblInfo.setText("");
                    if (to != null)
                        to.remove();
                } else if (!hasAccount && to != null) {
                    to.remove();
                }

            }
        });


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new MyLocationListener();

        // Without either location permission, setup stops here and no updates are ever requested;
        // this code does not ask for the permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // Delivers GPS fixes to the listener at most every 5000 ms and only after at least 1 metre
        // of movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, locationListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the listener stops receiving fixes once the activity is destroyed.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers for lookups made before this point were skipped; they appear only on the next
        // text change.
        mMap = googleMap;
    }

    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes that arrive before the map is ready are dropped, not queued.
            if (mMap == null) {
                return;
            }
            if (from != null)
                from.remove();
            from = mMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("Me"));
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15.0f);

            // Centres on the fix immediately, then animates the zoom to level 15, on every fix.
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
