package ps.itqan.androidphpdisny.OtherActivities;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomersLocationTest {

    /** Markers on the map: Play services is absent, so the test hands the screen a map that keeps them. */
    private final List<MarkerOptions> shown = new ArrayList<>();

    private GoogleMap map() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
                    if (!m.getName().equals("addMarker")) return null;
                    MarkerOptions o = (MarkerOptions) a[0];
                    shown.add(o);
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{zzt.class},
                            (mp, mm, ma) -> {
                                if (mm.getName().equals("remove")) shown.remove(o);
                                return null;
                            });
                }));
    }

    private String titles() {
        StringBuilder b = new StringBuilder();
        for (MarkerOptions o : shown) b.append(o.getTitle()).append(o.getSnippet() == null ? "" : "/" + o.getSnippet()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void accountFoundByPhoneAndDeviceMarkedOnTheMap() {
        MainActivity home = AppFlow.home();
        Accounts a = new Accounts();
        a.AccountId = "C1";
        a.AccountString = "Sami Lee";
        a.Nickname = "Sami";
        a.AccountAddress = "Hebron";
        a.Tel1 = "972599123456";
        a.Insert();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CustomersLocationActivity m = (CustomersLocationActivity) AppFlow.open(home, "CustomersLocation", null);
        TextView phone = m.findViewById(R.id.txtPhone), info = m.findViewById(R.id.lblInfo);

        // no Play services: the map shows its notice, the screen still finds the account
        phone.setText("0599123456");
        assertEquals("Sami Lee", info.getText().toString());

        m.onMapReady(map());
        phone.setText("");
        assertEquals("", info.getText().toString());
        phone.setText("0599123456");
        assertEquals("Sami/Hebron", titles());
        phone.setText("0599123457"); // no exact match: the account marker goes
        assertEquals("", titles());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(35.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("Me", titles());
        assertEquals(31.5, shown.get(0).getPosition().latitude, 1e-9);
    }
}
