/*
 * Robolectric tests for choosing the pickup and the destination. Results pass between activities
 * the way the system would pass them: each started intent is taken from the starter's shadow, the
 * target activity is built from it, and its result intent is fed back with receiveResult. This
 * goes through place search, picking on a map, saved places and favourites. The row and map
 * helpers lay out lists and wait for asynchronously delivered maps before the tests interact with
 * them.
 */
package com.mitatra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.FavouriteLocationsListActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.passenger.SelectLocationActivity;
import com.mitatra.passenger.SelectLocationFromMapActivity;
import com.mitatra.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Setting the pickup and the destination: by search, by the map, and the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Sets the destination by search, then the pickup through the map picker. It checks that each
     * choice lands in its own home-screen field without overwriting the other.
     */
    @Test
    public void aPlaceFoundBySearchAndOnePickedOnTheMapComeBackToTheHomeScreen() {
        Home.passenger("Baraka", "p2.baraka@example.com");
        Home.logIn("p2.baraka@example.com", "secret12");
        Home.grantPermissions();
        Home.deviceAt(-6.7924, 39.2083);
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        BookACarTest.map(menu);
        // After three seconds the pickup field has its reverse-geocoded name, which shows the
        // screen is ready before its fields are tapped.
        Home.after(3);
        StandIn.waitFor(() -> BookACarTest.text(menu, R.id.txt_add_source).length() > 0);

        // destination: typed and picked from the place search
        menu.findViewById(R.id.txt_destination_highlight).performClick();
        // Pops the recorded start-for-result; its request code tells which field the answer will
        // fill.
        ShadowActivity.IntentForResult destination = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(AppConstants.RESULT_DESTINATION_SUCCESS, destination.requestCode);
        // Building the activity from the recorded intent gives it the same extras the menu sent.
        SelectLocationActivity search = Robolectric.buildActivity(SelectLocationActivity.class, destination.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_location)).setText("Kariakoo");
        RecyclerView results = search.findViewById(R.id.recycler_view_search_results);
        // Search results come back asynchronously, so the adapter is awaited before a row is
        // tapped.
        StandIn.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        item(results, 0).findViewById(R.id.rlt_layout_root).performClick();
        StandIn.waitFor(search::isFinishing);
        // Delivers the search's result to the menu under the original request, as the system would
        // after the search finishes.
        shadowOf(menu).receiveResult(destination.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Kariakoo Market, Kariakoo, Dar es Salaam, Tanzania", BookACarTest.text(menu, R.id.txt_add_destination));

        // pickup: chosen on the map, its centre named and checked by the server
        menu.findViewById(R.id.txt_source_highlight).performClick();
        ShadowActivity.IntentForResult pickup = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(AppConstants.RESULT_PICK_UP_SUCCESS, pickup.requestCode);
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, pickup.intent).setup().get();
        select.findViewById(R.id.ll_select_from_map).performClick();
        // The map picker is started for result by the select screen, not by the menu, so its
        // answer must go back through that screen.
        ShadowActivity.IntentForResult fromMap = shadowOf(select).getNextStartedActivityForResult();
        SelectLocationFromMapActivity onMap = Robolectric.buildActivity(SelectLocationFromMapActivity.class, fromMap.intent).setup().get();
        GoogleMap map = map(onMap);
        // confirming before the centre has an address is refused
        onMap.findViewById(R.id.btn_booknow).performClick();
        // Confirming before the map centre is named shows a message dialog instead of finishing.
        assertEquals(onMap.getString(R.string.please_select_pickup_location), StandIn.message(StandIn.awaitMessageDialog(null)));
        // Moving the camera gives the picker a new centre to name; zoom 16 and bearing 0 keep the
        // view level.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(-6.8160, 39.2890), 16, 0)));
        StandIn.waitFor(() -> "Samora Ave, Dar es Salaam, Tanzania".equals(text(onMap, R.id.txt_add_destination)));
        onMap.findViewById(R.id.btn_booknow).performClick();
        StandIn.waitFor(onMap::isFinishing);
        // The picker's result finishes the select screen, which passes the place on to the menu.
        shadowOf(select).receiveResult(fromMap.intent, Activity.RESULT_OK, shadowOf(onMap).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(menu).receiveResult(pickup.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("Samora Ave, Dar es Salaam, Tanzania", BookACarTest.text(menu, R.id.txt_add_source));
        // The destination chosen earlier survives the pickup change.
        assertEquals("Kariakoo Market, Kariakoo, Dar es Salaam, Tanzania", BookACarTest.text(menu, R.id.txt_add_destination));
    }

    /**
     * On the destination screen: an unsaved home slot only toasts. Choosing the pickup itself is
     * refused with a dialog. A favourite saved through the API comes back as the destination.
     */
    @Test
    public void theChecksOnTheWayAndAFavouritePlace() {
        Home.passenger("Subira", "p2.subira@example.com");
        // The session key from the login authorises the direct API call that saves the office
        // favourite before any screen opens.
        String session = Home.logIn("p2.subira@example.com", "secret12").getSessionKey();
        StandIn.api("POST", "favourite-locations/v2/add.json", session, "{\"addressType\":\"2\",\"favouriteNickname\":\"Office\","
                + "\"favouriteAddress\":\"Julius K. Nyerere Rd, Dar es Salaam, Tanzania\",\"favouriteLatitude\":-6.8781,"
                + "\"favouriteLongitude\":39.2026}");
        // the destination is being chosen while the pickup is Kariakoo Market
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectLocationActivity.class);
        intent.putExtra("IS_DESTINATION", true);
        // The pickup coordinates travel with the intent so the screen can compare a chosen place
        // against them.
        intent.putExtra("pickup_latitude", -6.8189);
        intent.putExtra("pickup_longitude", 39.2728);
        intent.putExtra("DESTINATION_LATITUDE", 0.0);
        intent.putExtra("DESTINATION_LONGITUDE", 0.0);
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        RecyclerView saved = select.findViewById(R.id.recycler_view_locations);
        // The saved-places list is awaited at two rows; row 0 is the home slot tapped next.
        StandIn.waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 2);
        // home is not saved yet
        item(saved, 0).findViewById(R.id.rlt_layout_root).performClick();
        assertEquals(select.getString(R.string.home_location_not_saved), ShadowToast.getTextOfLatestToast());
        // the pickup itself found by search
        ((EditText) select.findViewById(R.id.et_search_location)).setText("Kariakoo");
        RecyclerView results = select.findViewById(R.id.recycler_view_search_results);
        StandIn.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        item(results, 0).findViewById(R.id.rlt_layout_root).performClick();
        // The same-place check shows a dialog and keeps the screen open, so the user can pick
        // again.
        assertEquals(select.getString(R.string.same_source_destination), StandIn.message(StandIn.awaitMessageDialog(null)));
        assertFalse(select.isFinishing());
        // the heart opens the favourites; the saved office comes back as the destination
        select.findViewById(R.id.ibtn_location).performClick();
        ShadowActivity.IntentForResult favourites = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(AppConstants.FAV_LOCATION_REQUEST_CODE, favourites.requestCode);
        FavouriteLocationsListActivity list = Robolectric.buildActivity(FavouriteLocationsListActivity.class, favourites.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_locations);
        // Three rows are expected; row 2 carries the office favourite whose address and latitude
        // are asserted below.
        StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        item(rows, 2).findViewById(R.id.rlt_layout_root).performClick();
        assertTrue(list.isFinishing());
        shadowOf(select).receiveResult(favourites.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Receiving the favourite finishes the select screen, and its result intent carries the
        // chosen address and coordinates.
        assertTrue(select.isFinishing());
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("Julius K. Nyerere Rd, Dar es Salaam, Tanzania", chosen.getStringExtra("ADDRESS"));
        assertEquals(-6.8781, chosen.getDoubleExtra("latitude", 0), 1e-9);
    }

    /**
     * A local helper, since BookACarTest.text takes only the menu activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's row at the position, laid out as the screen shows it. */
    static android.view.View item(RecyclerView list, int position) {
        // Without measure and layout, RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null. Only rows that fit in 1080 by 1920 get a
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Same one-element-array wait as BookACarTest.map, for the picker's map fragment.
     */
    private static GoogleMap map(SelectLocationFromMapActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_destination);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        StandIn.waitFor(() -> map[0] != null);
        return map[0];
    }
}
