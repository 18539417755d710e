/*
 * Checks the support screen, menu item 8, against the contactUs record in the server's seed data.
 * Each test opens a new passenger's menu, picks item 8 and waits until the first phone number
 * appears, since the details come from the server after the screen opens. The map helper waits for
 * the embedded map to be ready, so its markers and camera can be read. Two tests change a field of
 * the shared seed and put it back in a finally block, so later tests see the original record.
 */
package com.mitatra.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.SupportFragment;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Support (menu item 8): the contact details of the server, the call and e-mail intents, the map marker. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A one-element array holds the map because the callback can only write to an effectively
     * final variable.
     */
    private static GoogleMap map(SupportFragment support) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) support.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // getMapAsync delivers the map on the main looper; idling the looper runs the callback,
        // and map[0] stays null if it has not run.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void detailsCallEmailAndMarker() {
        PassengerMenuActivity menu = Menus.openMenu(Menus.newPassenger("Faraji"));
        // Granted before the screen opens, so tapping a number starts the call directly instead of
        // asking.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SupportFragment support = StandIn.choose(menu, 8);
        View view = support.getView();
        // The labels are empty until the server's answer arrives; the first phone number marks
        // that it has.
        Menus.waitFor(() -> text(view, R.id.txt_phone1_val).equals("+255222110000"));
        assertEquals("+255754110000", text(view, R.id.txt_phone2_val));
        assertEquals("help@mitatra.example", text(view, R.id.txt_email_val));
        assertEquals("Plot 12, Samora Avenue, Dar es Salaam, Tanzania", text(view, R.id.txt_address_val));
        assertEquals("+255 22 211 0001", text(view, R.id.txt_fax_val));
        GoogleMap map = map(support);
        // The seed's coordinates give exactly one marker, placed at them, with the camera at zoom
        // 12.
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(-6.8161, 39.2880), map.getMarkers().get(0).getPosition());
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        // the stored number is dialled as the server gives it
        view.findViewById(R.id.txt_phone2_val).performClick();
        Intent call = Menus.nextScreen(menu);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string is compared whole, so any change in how the number becomes the tel: URI
        // breaks this check.
        assertEquals("tel:754110000", call.getDataString());

        view.findViewById(R.id.txt_email_val).performClick();
        Intent mail = Menus.nextScreen(menu);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The e-mail intent carries the address as a one-item array under EXTRA_EMAIL.
        assertArrayEquals(new String[]{"help@mitatra.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aContactWithoutCoordinatesShowsNoMarker() {
        // The seed is shared by all tests, so the old latitude is saved here and written back in
        // finally even if an assertion fails.
        JsonObject contactUs = StandIn.server().store.seed.getAsJsonObject("contactUs");
        String latitude = contactUs.get("latitude").getAsString();
        contactUs.addProperty("latitude", "");
        try {
            PassengerMenuActivity menu = Menus.openMenu(Menus.newPassenger("Zawadi"));
            SupportFragment support = StandIn.choose(menu, 8);
            View view = support.getView();
            Menus.waitFor(() -> text(view, R.id.txt_phone1_val).equals("+255222110000"));
            assertEquals("help@mitatra.example", text(view, R.id.txt_email_val));
            // With an empty latitude the details still show, but no marker is added.
            assertEquals(0, map(support).getMarkers().size());
        } finally {
            contactUs.addProperty("latitude", latitude);
        }
    }

    @Test
    public void withoutCallPermissionItIsAskedAndWithoutAnEmailNoMailStarts() {
        JsonObject contactUs = StandIn.server().store.seed.getAsJsonObject("contactUs");
        String email = contactUs.get("email").getAsString();
        contactUs.addProperty("email", "");
        try {
            PassengerMenuActivity menu = Menus.openMenu(Menus.newPassenger("Kheri"));
            View view = ((SupportFragment) StandIn.choose(menu, 8)).getView();
            Menus.waitFor(() -> text(view, R.id.txt_phone1_val).equals("+255222110000"));

            view.findViewById(R.id.txt_phone1_val).performClick();
            // Without the permission, tapping a number requests CALL_PHONE and nothing else;
            // answerPermissions returns what was asked.
            assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Menus.answerPermissions(menu));
            view.findViewById(R.id.txt_email_val).performClick();
            assertEquals("Email not available", ShadowToast.getTextOfLatestToast());
            // An empty e-mail gives a toast and starts no activity, so no next intent is queued.
            assertNull(Menus.nextScreen(menu));
        } finally {
            contactUs.addProperty("email", email);
        }
    }
}
