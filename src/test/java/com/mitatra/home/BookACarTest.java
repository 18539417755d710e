/*
 * Robolectric tests of the passenger home screen inside PassengerMenuActivity. Each test uses the
 * Home helpers to set up the server, log in, grant permissions and fix the GPS position, then
 * builds the activity and waits for the map. It then advances the main looper and polls the views
 * and map markers until asynchronous answers arrive. Drivers added during a test are removed after
 * it. The text and map helpers are static so PlacesTest can reuse them.
 */
package com.mitatra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.BookACarFragment;
import com.mitatra.model.MenuItem;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen: the menu, the map at the device's location, nearby cars of a type with their ETA, no service. */
@RunWith(RobolectricTestRunner.class)
public class BookACarTest {

    /**
     * Removes every driver that Home.driver added from the server's user store, so a later test's
     * car search or booking cannot find them.
     */
    @After
    public void dismissDrivers() {
        Home.dismissDrivers();
    }

    /**
     * Exactly two markers are expected, so the off-duty type-1 car (the closest one) and the cars
     * of other types must all be left out of the type-1 search.
     */
    @Test
    public void nearbyCarsOfTheChosenTypeShowAroundTheDevice() {
        // near the airport: two free type-1 cars (400 m, 1.1 km), one off duty (200 m), a type-2 car (780 m), a type-4 (11 m)
        Home.driver("p1.near@example.com", "1", -6.8730, 39.2070, true);
        Home.driver("p1.far@example.com", "1", -6.8600, 39.2050, true);
        Home.driver("p1.off@example.com", "1", -6.8710, 39.2060, false);
        Home.driver("p1.van@example.com", "2", -6.8650, 39.2000, true);
        Home.driver("p1.close@example.com", "4", -6.8701, 39.2050, true);
        JsonObject user = Home.passenger("Rehema", "p1.rehema@example.com");
        Home.logIn("p1.rehema@example.com", "secret12");
        Home.grantPermissions();
        Home.deviceAt(-6.8700, 39.2050);
        // setup() runs the activity through create, start and resume, so the home fragment exists
        // before map() looks it up.
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        GoogleMap map = map(menu);
        // Advances the main looper six seconds so the app's delayed requests (menu header, car
        // search) get posted and run.
        Home.after(6);
        // the side menu: its items and the header with the name and the credit from the server
        ListView items = menu.findViewById(R.id.lv_menu);
        assertEquals(11, items.getAdapter().getCount());
        assertEquals(menu.getString(R.string.book_a_car), ((MenuItem) items.getAdapter().getItem(0)).getItemTitle());
        assertEquals("Rehema Home", text(menu, R.id.tv_user_name));
        // The credit is polled rather than asserted because it arrives from the server after the
        // header is first drawn.
        StandIn.waitFor(() -> text(menu, R.id.txt_credits).equals("Credit: TSh 0.00"));
        // the pickup is the device's location, named by reverse geocoding; the nearest car is 400 m away: 2 minutes
        StandIn.waitFor(() -> map.getMarkers().size() == 2 && text(menu, R.id.txt_add_source).length() > 0);
        assertEquals(new LatLng(-6.8700, 39.2050), map.getCameraPosition().target);
        assertEquals("Julius K. Nyerere Rd, Dar es Salaam, Tanzania", text(menu, R.id.txt_add_source));
        // The marker list order matters here: index 0 is the 400 m car and index 1 is the 1.1 km
        // car.
        assertEquals(new LatLng(-6.873, 39.207), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-6.86, 39.205), map.getMarkers().get(1).getPosition());
        assertEquals("2\nMINS", text(menu, R.id.txt_info_window));
        // Ride-now is enabled while a car of the chosen type is found; the type-3 case below shows
        // that it turns off.
        assertTrue(menu.findViewById(R.id.btn_ride_now).isEnabled());
        // vehicle type 2: its car 780 m away; type 4: seconds away, shown as one minute; type 3 has none
        menu.findViewById(R.id.ibtn_vehicle2).performClick();
        // Waiting for exactly one marker at the type-2 car proves that the type-1 markers were
        // replaced, not added to.
        StandIn.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().equals(new LatLng(-6.865, 39.2)));
        assertEquals("3\nMINS", text(menu, R.id.txt_info_window));
        menu.findViewById(R.id.ibtn_vehicle4).performClick();
        StandIn.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().equals(new LatLng(-6.8701, 39.205)));
        // The unit is singular for one minute, so the text differs from the plural case, not just
        // the number.
        assertEquals("1\nMIN", text(menu, R.id.txt_info_window));
        menu.findViewById(R.id.ibtn_vehicle3).performClick();
        StandIn.waitFor(() -> text(menu, R.id.txt_info_window).equals(menu.getString(R.string.no_car)));
        assertTrue(map.getMarkers().isEmpty());
        assertFalse(menu.findViewById(R.id.btn_ride_now).isEnabled());
        // a minute on, the passenger's position has reached the server
        Home.after(61);
        StandIn.waitFor(() -> user.has("latitude"));
        assertEquals(-6.8700, user.get("latitude").getAsDouble(), 1e-9);
    }

    /**
     * No deviceAt call here, so there is no fix. The app toasts that the location is unavailable,
     * searches its default point after three seconds, shows the no-service banner and hides the
     * car-type row.
     */
    @Test
    public void withoutAFixTheDefaultPointIsSearchedAndIsNotServed() {
        Home.logIn("asha@example.com", "secret12");
        Home.grantPermissions();
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        map(menu);
        StandIn.waitFor(() -> ShadowToast.showedToast(menu.getString(R.string.location_unavailable)));
        Home.after(3);
        StandIn.waitFor(() -> menu.findViewById(R.id.txt_no_service_available).getVisibility() == View.VISIBLE);
        assertEquals("Sorry, we do not serve this area yet.", text(menu, R.id.txt_no_service_available));
        assertEquals(menu.getString(R.string.no_service), text(menu, R.id.txt_info_window));
        assertEquals(View.GONE, menu.findViewById(R.id.rlt_layout_cartype).getVisibility());
    }

    /**
     * The menu switches to item 1 before the three seconds that would run the car search. After
     * pending work settles, the content must no longer be the home fragment.
     */
    @Test
    public void leavingTheHomeScreenBeforeItsCarsAreSearchedOpensTheOtherScreen() {
        // a free car within reach: the answer also works out its reaching time
        Home.driver("p1.leave@example.com", "1", -6.8730, 39.2070, true);
        Home.logIn("asha@example.com", "secret12");
        Home.grantPermissions();
        Home.deviceAt(-6.8700, 39.2050);
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        map(menu);
        ListView items = menu.findViewById(R.id.lv_menu);
        // Position 1 and id 1 select the second menu entry through the list's own item-click path.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Home.after(3);
        StandIn.quiet();
        assertFalse(menu.mContent instanceof BookACarFragment);
    }

    /**
     * Throws ClassCastException if the id is not a TextView; PlacesTest also calls this helper.
     */
    static String text(PassengerMenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** The home screen's map, once ready. */
    static GoogleMap map(PassengerMenuActivity menu) {
        // The cast holds only while the home fragment is the menu's content.
        BookACarFragment fragment = (BookACarFragment) menu.mContent;
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapView);
        // A one-element array lets the anonymous callback hand the map out, since a local variable
        // captured by it must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync delivers the map later, so the helper polls until the callback has stored
        // it.
        StandIn.waitFor(() -> map[0] != null);
        return map[0];
    }
}
