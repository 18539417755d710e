package com.mitatra.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.ReferFriendsFragment;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P25 refer friends (menu item 7): the credit refreshed on open, the referral code shared. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void creditIsRefreshedAndTheCodeShared() {
        JsonObject user = Menus.newPassenger("Amani");
        user.addProperty("referralCode", "AMANI7");
        PassengerMenuActivity menu = Menus.openMenu(user);
        // credit earned while the menu is open
        synchronized (StandIn.server().store) {
            user.addProperty("credit", 200.0);
        }
        ReferFriendsFragment refer = Menus.choose(menu, 7);
        View view = refer.getView();
        Menus.waitFor(() -> text(view, R.id.txt_credit_amount).equals("TSh 200.00"));
        assertEquals("Credit: TSh 200.00", text(menu.findViewById(R.id.menu_frame), R.id.txt_credits));
        assertEquals("AMANI7", text(view, R.id.txt_referral_code));

        view.findViewById(R.id.btn_share).performClick();
        Intent chooser = Menus.nextScreen(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(menu.getString(R.string.share_referral_text, menu.getString(R.string.app_name), "AMANI7"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAReferralCodeThereIsNothingToShare() {
        PassengerMenuActivity menu = Menus.openMenu(Menus.newPassenger("Subira"));
        View view = ((ReferFriendsFragment) Menus.choose(menu, 7)).getView();
        assertEquals(menu.getString(R.string.no_referral_code), text(view, R.id.txt_referral_code));
        assertEquals(View.GONE, view.findViewById(R.id.btn_share).getVisibility());
        Menus.waitFor(() -> text(view, R.id.txt_credit_amount).equals("TSh 0.00"));
        assertNull(Menus.nextScreen(menu));
    }
}
