package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.dialogs.EmergencyCallDialog;
import com.mitatra.fragment.passenger.EmergencyFragment;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** P10 track me (the trip's link shared), P11 SOS (the SMS sent by the server, the contacts to call). */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    @Test
    public void trackMeSharesALinkThatFollowsTheTrip() throws Exception {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        // with no trip there is nothing to share: the first screen started is the chooser of the trip's link
        menu.findViewById(R.id.ibtn_trackMe).performClick();
        Trips.acceptedTrip(menu, passenger, driver);
        menu.findViewById(R.id.ibtn_trackMe).performClick();
        Intent chooser = Trips.nextStarted(menu, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("http"));
        assertTrue(text.startsWith("Follow my trip " + Trips.latestTour(passenger).get("userTourId").getAsString()));
        try (InputStream page = new URL(link).openStream()) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Status: accepted"));
        }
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
        passenger.add("emergencyContact", contacts);
        final PassengerMenuActivity menu = Trips.home(passenger);
        menu.findViewById(R.id.img_emergency).performClick();
        EmergencyCallDialog dialog = Trips.awaitDialog(EmergencyCallDialog.class);
        assertEquals("+255713000111", passenger.getAsJsonArray("sosMessages").get(0).getAsJsonObject().get("phoneNo").getAsString());
        assertTrue(passenger.getAsJsonArray("sosMessages").get(0).getAsJsonObject().get("message").getAsString()
                .startsWith(passenger.get("firstName").getAsString() + " Test needs help."));
        ListView list = (ListView) dialog.findViewById(R.id.lv_contact_numbers);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent call = Trips.nextStarted(menu, Intent.ACTION_CALL);
        assertEquals("tel:+255713000111", call.getData().toString());
    }

    @Test
    public void sosWithoutContactsOpensTheEmergencyContacts() {
        final PassengerMenuActivity menu = Trips.home(Trips.passenger(0));
        menu.findViewById(R.id.img_emergency).performClick();
        assertEquals(menu.getString(R.string.add_contact_send_sms), Trips.awaitToast());
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EmergencyFragment;
            }
        });
    }
}
