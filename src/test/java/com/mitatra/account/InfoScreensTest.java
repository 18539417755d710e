/*
 * Checks the screens that only show information: the four legal pages, the help topic pager, and
 * the support mail form. The helper legalPage opens a legal page from an intent and waits until
 * its WebView receives HTML. It checks the header and the encoding, then returns the HTML so the
 * test can compare it with the text the server was seeded with, which seeded() reads. pageText
 * idles the main looper before reading the current pager page. The mail tests step through the
 * form's checks in order: each check shows a dialog that must be dismissed before the next click.
 */
package com.mitatra.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitatra.ContactSupportActivity;
import com.mitatra.HelpActivity;
import com.mitatra.HelpScreensActivity;
import com.mitatra.R;
import com.mitatra.SignUpActivity;
import com.mitatra.StandIn;
import com.mitatra.TermsOfServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/** The legal pages, the help topics, the support e-mail form. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** Opens the legal page the intent names and returns the HTML its WebView was given. */
    private static String legalPage(Intent intent, String header) {
        // StandIn.open builds the activity the intent names, so a single helper serves pages
        // opened from links and from hand-made intents alike.
        TermsOfServiceActivity page = StandIn.open(intent);
        final WebView webView = page.findViewById(R.id.wv_terms_of_use);
        // The HTML arrives only after the page's server call returns, so this polls until
        // loadDataWithBaseURL has been called.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The header text tells which of the four pages was opened, since all four use the same
        // activity.
        assertEquals(header, ((TextView) page.findViewById(R.id.txt_header)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("text/html", data.mimeType);
        // Both values are checked because loadDataWithBaseURL with a different encoding could
        // garble non-ASCII text in the seeded pages.
        assertEquals("UTF-8", data.encoding);
        return data.data;
    }

    private static String seeded(String page) {
        // The seed JSON holds each legal page under "legal", keyed by a name such as
        // "privacyPolicy", so the expected text matches what the server serves.
        return StandIn.server().store.seed.getAsJsonObject("legal").get(page).getAsString();
    }

    @Test
    public void signUpLinksAndSettingsOpenTheFourLegalPages() {
        SignUpActivity signUp = SignUpTest.openSignUp();
        TextView links = signUp.findViewById(R.id.txt_privacy_terms);
        // The spans come back in text order: index 0 is the privacy link and index 1 is the terms
        // link, as the assertions that follow rely on.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The span's onClick is called directly, without a touch event, which starts the page
        // activity just as a tap on the link would.
        spans[0].onClick(links);
        assertEquals(seeded("privacyPolicy"), legalPage(shadowOf(signUp).getNextStartedActivity(),
                signUp.getString(R.string.privacy_policy)));
        spans[1].onClick(links);
        assertEquals(seeded("termsConditions"), legalPage(shadowOf(signUp).getNextStartedActivity(),
                signUp.getString(R.string.terms_condition)));

        // the settings screen passes ABOUT_US and REFUND_POLICY
        Intent aboutUs = new Intent(signUp, TermsOfServiceActivity.class).putExtra("SCREEN_NAME", "ABOUT_US");
        assertEquals(seeded("aboutUs"), legalPage(aboutUs, signUp.getString(R.string.about_us)));
        Intent refund = new Intent(signUp, TermsOfServiceActivity.class).putExtra("SCREEN_NAME", "REFUND_POLICY");
        assertEquals(seeded("refundPolicy"), legalPage(refund, signUp.getString(R.string.refund_policy)));
    }

    @Test
    public void helpTopicPagesStepWithTheArrows() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The drivers' getting-started topic is hidden on this screen.
        assertEquals(View.GONE, help.findViewById(R.id.txt_help_driver_getting_started).getVisibility());
        help.findViewById(R.id.txt_help_fare_calculation).performClick();
        HelpScreensActivity pages = StandIn.open(shadowOf(help).getNextStartedActivity());
        assertEquals("Car Booking and Fare Calculation", ((TextView) pages.findViewById(R.id.txt_help_type)).getText());
        ViewPager pager = pages.findViewById(R.id.pager);
        // This topic has seven pages, indexes 0 to 6.
        assertEquals(7, pager.getAdapter().getCount());
        // Page text is help_page_unavailable formatted with a number that runs five ahead of the
        // pager index: index 0 shows 5, index 6 shows 11.
        assertEquals(pages.getString(R.string.help_page_unavailable, 5), pageText(pager));

        // Six presses from index 0 reach the last index, 6. After that the right arrow is disabled
        // and the left one stays enabled.
        for (int i = 0; i < 6; i++) {
            pages.findViewById(R.id.ibtn_help_image_right).performClick();
        }
        assertEquals(6, pager.getCurrentItem());
        assertEquals(pages.getString(R.string.help_page_unavailable, 11), pageText(pager));
        assertFalse(pages.findViewById(R.id.ibtn_help_image_right).isEnabled());
        assertTrue(pages.findViewById(R.id.ibtn_help_image_left).isEnabled());

        // a topic the screen does not know has no pages
        Intent unknown = new Intent(help, HelpScreensActivity.class).putExtra("HELP_TYPE", 11);
        // The explicit type argument is needed because open infers its return type, and the call
        // is used inline here.
        assertEquals(0, ((ViewPager) StandIn.<HelpScreensActivity>open(unknown).findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The text of the page the pager shows. */
    private static String pageText(ViewPager pager) {
        // Runs the pending fragment work, so the current page's fragment has a view before it is
        // read below.
        ShadowLooper.idleMainLooper();
        // Asking the adapter for the current position gives the fragment shown there, whose view
        // holds the page text.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(R.id.txt_help_page)).getText().toString();
    }

    @Test
    public void supportMailIsHandedToAMailApp() {
        ContactSupportActivity mail = Robolectric.buildActivity(ContactSupportActivity.class).setup().get();
        // With every field empty, the first check fails and reports both a missing subject and
        // missing content.
        mail.findViewById(R.id.btn_send_mail).performClick();
        Dialog empty = Accounts.awaitDialog(null);
        assertEquals(mail.getString(R.string.mail_without_subject_and_content), Accounts.message(empty));
        empty.findViewById(R.id.btn_okay).performClick();

        Accounts.fill(mail, R.id.et_email_to_address, "support@mail.example");
        Accounts.fill(mail, R.id.et_email_subject, "Lost umbrella");
        mail.findViewById(R.id.btn_send_mail).performClick();
        // Passing the dismissed dialog makes the wait skip it, so it returns the new dialog rather
        // than the old one still recorded.
        Dialog noBody = Accounts.awaitDialog(empty);
        assertEquals(mail.getString(R.string.mail_without_content), Accounts.message(noBody));
        noBody.findViewById(R.id.btn_okay).performClick();

        // The padding is there to show that the text is trimmed: the EXTRA_TEXT assertion below
        // expects it without the spaces.
        Accounts.fill(mail, R.id.et_mail_content, "  I left it in the car on trip 1042.  ");
        mail.findViewById(R.id.btn_send_mail).performClick();
        Intent send = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        // EXTRA_EMAIL holds an array, here with the single address typed.
        assertArrayEquals(new String[]{"support@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Lost umbrella", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I left it in the car on trip 1042.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancellingAWrittenMailAsksBeforeDiscarding() {
        ContactSupportActivity mail = Robolectric.buildActivity(ContactSupportActivity.class).setup().get();
        // Filling only the subject is enough for cancel to treat the mail as written and ask
        // first.
        Accounts.fill(mail, R.id.et_email_subject, "Draft");
        mail.findViewById(R.id.btn_cancel_mail).performClick();
        Dialog discard = Accounts.awaitDialog(null);
        assertEquals(mail.getString(R.string.discard_mail_msg), Accounts.message(discard));
        // The screen stays open until the dialog is confirmed.
        assertFalse(mail.isFinishing());
        discard.findViewById(R.id.btn_okay).performClick();
        assertTrue(mail.isFinishing());
        // Confirming only closes the form; no mail app is started.
        assertNull(shadowOf(mail).getNextStartedActivity());
    }
}
