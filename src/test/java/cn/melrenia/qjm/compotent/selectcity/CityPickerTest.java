/*
 * Tests the city picker MainActivity: its city list grouped by sort letter, the SideBar letter
 * index, and the header row that offers the located city. DeviceGeocoder is installed as the
 * Geocoder shadow through Config. locatedAt grants the location permissions, posts a network
 * location and sets the addresses the geocoder answers. A chosen city comes back in the activity's
 * result code and "city" extra, and is also saved in the "qjm" shared preferences.
 */
package cn.melrenia.qjm.compotent.selectcity;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.selectcity.view.CityItem;
import cn.melrenia.qjm.compotent.selectcity.view.SideBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityPickerTest.DeviceGeocoder.class)
public class CityPickerTest {

    /** The device's geocoder, answering the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every Geocoder instance the screen makes reads the list the test set. It
         * starts empty, so a lookup finds no locality.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Answering true lets a Geocoder.isPresent check pass under Robolectric.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max and returns whatever list the test set last.
            return addresses;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Permissions are granted in every case. A null city posts no location and leaves the
     * geocoder's list as it was.
     */
    private void locatedAt(String city) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (city != null) {
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(25.49);
            location.setLongitude(103.79);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            DeviceGeocoder.addresses = Collections.singletonList(address);
        }
    }

    @Test
    public void listsCitiesUnderLettersAndReturnsTheTappedOne() {
        MainActivity picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.country_lvcountry);
        // The ListView carries a header view, so its adapter is a HeaderViewListAdapter.
        // Unwrapping it gives the CityAdapter, whose indexes count city rows only.
        CityAdapter cities = (CityAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int chongqing = -1;
        // Keeps the index of the last row named 重庆. It stays -1 if there is none.
        for (int i = 0; i < cities.getCount(); i++) {
            if (((CityItem) cities.getItem(i)).getName().equals("重庆")) {
                chongqing = i;
            }
        }
        assertEquals("C", ((CityItem) cities.getItem(chongqing)).getSortLetter());
        // getPositionForSection gives the first row of a letter, so a C city lies at or after the
        // first C row and before the first D row.
        assertTrue(chongqing >= cities.getPositionForSection('C') && chongqing < cities.getPositionForSection('D'));

        SideBar bar = picker.findViewById(R.id.sidrbar);
        // Laying the bar out 2600 pixels tall gives the touch a known height. A touch at y=2590,
        // near the bottom, is expected to select the last letter, Z, and show it in the dialog
        // view.
        bar.layout(0, 0, 30, 2600);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2590, 0));
        assertEquals("Z", ((TextView) picker.findViewById(R.id.dialog)).getText().toString());

        // Position 0 is the header. With no location found, tapping it only shows a toast and sets
        // no result.
        list.performItemClick(null, 0, 0);
        assertEquals("还没有自动定位到您的位置，可以从列表中手动选择", ShadowToast.getTextOfLatestToast());
        // List positions count the header, so a city row sits at its adapter index plus one.
        list.performItemClick(null, chongqing + 1, 0);
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("重庆", shadowOf(picker).getResultIntent().getStringExtra("city"));
        assertEquals("重庆", app.getSharedPreferences("qjm", Context.MODE_PRIVATE).getString("city", null));
    }

    @Test
    public void locatedCityCanBeTapped() throws Exception {
        locatedAt("曲靖市");
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(asked); // the first opening asks for them
        MainActivity picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).grantPermissions(asked); // the user allows Android's request
        // The permission result is delivered directly to the fragment tagged tedpermission. new
        // int[3] holds three zeros, and zero equals PERMISSION_GRANTED, so all three permissions
        // read as granted.
        picker.getSupportFragmentManager().findFragmentByTag("tedpermission").onRequestPermissionsResult(1, asked, new int[3]);
        ListView list = picker.findViewById(R.id.country_lvcountry);
        // Adapter position 0 of the list is the located-city header row.
        TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_city_name);
        // The geocoded locality 曲靖市 is expected to show as 曲靖, and the row becomes enabled only
        // once a location is known.
        await(() -> "曲靖".equals(header.getText().toString()) && header.isEnabled());
        list.performItemClick(null, 0, 0);
        assertEquals("曲靖", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void locationErrorKeepsRowDisabledWithItsDialog() throws Exception {
        // No location is posted here, so locating fails: the dialog appears and the header row
        // stays disabled.
        locatedAt(null);
        MainActivity picker = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("定位失败", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertFalse(picker.findViewById(R.id.tv_city_name).isEnabled());
    }
}
