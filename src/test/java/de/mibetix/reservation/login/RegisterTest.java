/*
 * Drives the register screen against the backend: a successful sign-up, a refused e-mail, the
 * order of the form checks with the backend down and then up, and the two legal links. Salon 0
 * shows the marketing group and salon 1 hides it, as the assertions check.
 */
package de.mibetix.reservation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import de.mibetix.reservation.AppTest;
import de.mibetix.reservation.HtmlAssetActivity;
import de.mibetix.reservation.R;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTest {

    @Test
    public void validFormRegistersClearsTheBackStackAndTheAccountCanLogIn() {
        start(0);
        AlertDialog done = register("ben@example.de", "pw1");
        assertEquals(activity.getString(R.string.secceeded_registration_dialog_message), message(done));
        // A back-stack count of 0 shows that the register screen's own entry was removed as well.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        login("ben@example.de", "pw1");
        // Logging in with the new account fills the profile's first-name field with the registered
        // name Ben.
        until(() -> text(R.id.registerFirstName).equals("Ben"));
    }

    @Test
    public void serverErrorShowsItsMessage() {
        start(0);
        // The register screen is opened and left again while the test holds the backend object's
        // lock; settle then lets anything posted meanwhile run before the screen is opened anew.
        synchronized (backend) {
            dialogAfter(() -> click(R.id.profileButton)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            until(() -> view(R.id.registerEmail) != null);
            activity.getFragmentManager().popBackStackImmediate();
        }
        settle();
        openRegister();
        assertEquals(View.VISIBLE, view(R.id.marketingGroup).getVisibility());
        fillRegister("anna@example.de", "pw1");
        AlertDialog refused = dialogAfter(() -> click(R.id.buttonContinue));
        assertEquals(activity.getString(R.string.failed_registration_dialog_title), title(refused));
        assertEquals("Diese E-Mail-Adresse ist bereits registriert.", message(refused));
    }

    @Test
    public void formIsCheckedInOrderBeforeAnythingIsSent() throws IOException {
        start(1);
        // With the backend stopped every request fails, so the dialog waited for after opening the
        // form is a failure.
        backend.stop();
        AlertDialog login = dialogAfter(() -> click(R.id.profileButton));
        dialogAfter(() -> login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        assertEquals(View.GONE, view(R.id.marketingGroup).getVisibility());
        fillRegister("", "pw1");
        type(R.id.registerPasswordCopy, "pw2");
        // Kept so the test can show below that the local checks open no dialog and so send
        // nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.buttonContinue);
        String notEqual = activity.getString(R.string.passwords_not_equal);
        // The mismatch is reported first, on both fields, even though the e-mail is empty too.
        assertEquals(notEqual, this.<EditText>view(R.id.registerPassword).getError());
        assertEquals(notEqual, this.<EditText>view(R.id.registerPasswordCopy).getError());

        type(R.id.registerPasswordCopy, "pw1");
        click(R.id.buttonContinue);
        assertEquals(activity.getString(R.string.email_needed), this.<EditText>view(R.id.registerEmail).getError());
        // settle followed by assertSame: the missing e-mail stopped the send, so no failure dialog
        // came.
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());

        type(R.id.registerEmail, "ben@example.de");
        AlertDialog failed = dialogAfter(() -> click(R.id.buttonContinue));
        // Now the form passes the local checks and is sent, and the stopped backend makes it fail
        // with the network text.
        assertEquals(activity.getString(R.string.network_error_message), message(failed));

        // A fresh server on the same port; sending the same form again succeeds and ends on the
        // profile.
        startBackend();
        dialogAfter(() -> click(R.id.buttonContinue));
        until(() -> view(R.id.profileButton) != null);
        login("ben@example.de", "pw1");
        until(() -> text(R.id.registerFirstName).equals("Ben"));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        start(0);
        openRegister();
        // openLink returns the URL the opened page loaded, which maps each link word to its asset.
        assertEquals("file:///android_asset/terms.html", openLink("AGB"));
        assertEquals("file:///android_asset/privacy.html", openLink("Datenschutzinformation"));
        // The bundled terms page exists in the assets.
        assertTrue(new String(activity.getAssets().open("terms.html").readAllBytes()).contains("Geschäftsbedingungen"));
    }

    /** Taps the link on this text and returns the page that the opened HtmlAssetActivity loads. */
    private String openLink(String linkText) {
        TextView terms = view(R.id.termsLinkText);
        Spanned text = (Spanned) terms.getText();
        int start = text.toString().indexOf(linkText);
        // Takes the span at the word's position and clicks it, as LinkMovementMethod would on a
        // tap.
        text.getSpans(start, start + linkText.length(), ClickableSpan.class)[0].onClick(terms);
        // The click only records an intent, since Robolectric starts no activity, so the page is
        // built here from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlAssetActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(HtmlAssetActivity.class, intent).setup().get();
        // HtmlAssetActivity sets a bare WebView as its content, so the first WebView in the window
        // is that one.
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
