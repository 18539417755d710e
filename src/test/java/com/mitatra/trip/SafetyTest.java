/*
 * Covers the two safety buttons on the passenger home. Track me starts a share chooser whose text
 * begins with the tour's userTourId, so it needs an accepted trip first. The emergency button
 * makes the server record an SOS text for each emergency contact on the passenger's record, and
 * shows a dialog listing the contacts to call. Both tests log in with Trips.home.
 */
package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.dialogs.EmergencyCallDialog;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Track me (the trip's link shared), SOS (the SMS sent by the server, the contacts to call). */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    @Test
    public void trackMeSharesTheTripsLink() {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        // Track me is tested only after a trip is accepted, so the latest tour has a userTourId to
        // share.
        Trips.acceptedTrip(menu, passenger, driver);
        menu.findViewById(R.id.ibtn_trackMe).performClick();
        Intent chooser = Trips.nextStarted(menu, Intent.ACTION_CHOOSER);
        // The share text sits in the send intent wrapped inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Follow my trip " + Trips.latestTour(passenger).get("userTourId").getAsString()));
    }

    @Test
    public void sosTextsTheContactsAndOffersToCallThem() {
        JsonObject passenger = Trips.passenger(0);
        JsonArray contacts = new JsonArray();
        JsonObject mama = new JsonObject();
        mama.addProperty("emergencyNumberPersonalId", "9001");
        mama.addProperty("name", "Mama");
        mama.addProperty("phoneNo", "+255713000111");
        contacts.add(mama);
        // The contact is added to the passenger's record before Trips.home logs in.
        passenger.add("emergencyContact", contacts);
        final PassengerMenuActivity menu = Trips.home(passenger);
        menu.findViewById(R.id.img_emergency).performClick();
        EmergencyCallDialog dialog = Trips.awaitDialog(EmergencyCallDialog.class);
        // The server records each SOS text under sosMessages on the passenger's JSON; the check
        // reads the first one.
        assertEquals("+255713000111", passenger.getAsJsonArray("sosMessages").get(0).getAsJsonObject().get("phoneNo").getAsString());
        assertTrue(passenger.getAsJsonArray("sosMessages").get(0).getAsJsonObject().get("message").getAsString()
                .startsWith(passenger.get("firstName").getAsString() + " Test needs help."));
        ListView list = (ListView) dialog.findViewById(R.id.lv_contact_numbers);
        // Tapping the first row should start a call intent for that contact's number.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent call = Trips.nextStarted(menu, Intent.ACTION_CALL);
        assertEquals("tel:+255713000111", call.getData().toString());
    }
}
