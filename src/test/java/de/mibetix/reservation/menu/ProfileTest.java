/*
 * These tests cover the profile screen through the AppTest helpers. Each test first logs in, or
 * registers and then logs in. It then drives views by id and checks the dialogs that open, the
 * stored preferences and the fields of ProfileFragment. The helpers loginAsAnna, askDelete and
 * confirmDelete are shared by the tests, and the delete helpers are always used as a pair:
 * askDelete opens the delete dialog, and confirmDelete answers it. Some tests call restartBackend
 * partway through to check how the screen answers once the session it holds is no longer accepted.
 */
package de.mibetix.reservation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.squareup.otto.Subscribe;

import de.mibetix.reservation.AppTest;
import de.mibetix.reservation.R;
import de.mibetix.reservation.events.UserDidLogout;
import de.mibetix.reservation.order.SharedOrderItems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    /**
     * Waits on the first-name field rather than on login alone, so callers carry on only after the
     * profile values are in the view.
     */
    private void loginAsAnna() {
        start(0);
        login("anna@example.de", "geheim");
        until(() -> text(R.id.registerFirstName).equals("Anna"));
    }

    /** Taps delete and waits until the session reload that it starts is through. */
    private AlertDialog askDelete() {
        // Captures the current salutation adapter so that the wait below can tell when it has been
        // replaced.
        Object adapter = this.<Spinner>view(R.id.registerSalutation).getAdapter();
        AlertDialog ask = dialogAfter(() -> click(R.id.deleteProfil));
        // Compares by identity, so any newly set adapter ends the wait, even one with the same
        // items.
        until(() -> this.<Spinner>view(R.id.registerSalutation).getAdapter() != adapter);
        return ask;
    }

    /**
     * Types the password into the first TextInputEditText found in the dialog's view tree, presses
     * the positive button and returns the dialog that this opens.
     */
    private static AlertDialog confirmDelete(AlertDialog ask, String password) {
        find(ask.getWindow().getDecorView(), TextInputEditText.class).setText(password);
        return dialogAfter(() -> ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /**
     * The expected values are those of Anna's account: salutation number 2 shown as Frau, SMS
     * reminder and payment required set, e-mail reminder not set.
     */
    @Test
    public void loginStoresTheSessionAndLoadsTheProfile() {
        loginAsAnna();
        assertTrue(prefs().contains("session"));
        assertEquals("anna@example.de", prefs().getString("username", null));
        assertEquals("geheim", prefs().getString("password", null));
        assertEquals("Frau", this.<Spinner>view(R.id.registerSalutation).getSelectedItem().toString());
        assertEquals("Muster", text(R.id.registerLastName));
        assertEquals("0301234567", text(R.id.registerPhone));
        assertEquals("01701234567", text(R.id.registerMobile));
        SharedOrderItems items = ((ProfileFragment) fragment()).sharedOrderItems;
        assertTrue(items.smsReminderActive);
        assertFalse(items.emailReminderActive);
        assertTrue(items.isPaymentRequired);
    }

    @Test
    public void savedChangeComesBackFromTheServer() throws IOException {
        loginAsAnna();
        type(R.id.registerFirstName, "Annette");
        AlertDialog saved = dialogAfter(() -> click(R.id.saveProfil));
        assertEquals(activity.getString(R.string.profile_saved_title), title(saved));
        // Clearing the field and then waiting for Annette to reappear shows that the saved value
        // is reloaded into the view rather than merely left there.
        type(R.id.registerFirstName, "");
        until(() -> text(R.id.registerFirstName).equals("Annette"));

        // With the restarted server, the old session is refused, so the same save now ends in the
        // expired-session message.
        restartBackend();
        AlertDialog refused = dialogAfter(() -> click(R.id.saveProfil));
        assertEquals("Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.", message(refused));
        // The second save, the recreate and the settle carry no assertions, so this part only has
        // to run without throwing.
        click(R.id.saveProfil);
        activity.recreate();
        settle();
    }

    @Test
    public void passwordTypedTwiceIsSentAndStored() {
        loginAsAnna();
        type(R.id.registerPassword, "neu1");
        type(R.id.registerPasswordCopy, "neu2");
        // Records the latest dialog so that the same-instance check after the click proves the
        // mismatch opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.saveProfil);
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        String notEqual = activity.getString(R.string.passwords_not_equal);
        assertEquals(notEqual, this.<EditText>view(R.id.registerPassword).getError());
        assertEquals(notEqual, this.<EditText>view(R.id.registerPasswordCopy).getError());

        // Only the copy field is retyped, because the first field still holds neu1.
        type(R.id.registerPasswordCopy, "neu1");
        AlertDialog saved = dialogAfter(() -> click(R.id.saveProfil));
        assertEquals(activity.getString(R.string.profile_saved_title), title(saved));
        assertEquals("neu1", prefs().getString("password", null));
    }

    @Test
    public void deleteAnswersEachFailureOfTheServer() throws IOException {
        loginAsAnna();
        // Each askDelete opens a fresh dialog, and each expected title is the one shown for that
        // server answer.
        assertEquals("Passwort falsch", title(confirmDelete(askDelete(), "falsch")));
        assertEquals("Es existieren noch offene Termine", title(confirmDelete(askDelete(), "geheim")));
        // The ask dialog is opened before the restart, so only the confirmation meets the
        // restarted server.
        AlertDialog ask = askDelete();
        restartBackend();
        assertEquals("Unbekannter fehler", title(confirmDelete(ask, "geheim")));
    }

    @Test
    public void deleteWithoutOpenAppointmentsRemovesTheAccountAndLogsOut() {
        start(0);
        register("ben@example.de", "pw1");
        login("ben@example.de", "pw1");
        until(() -> text(R.id.registerFirstName).equals("Ben"));
        assertEquals("Account erfolgreich gelöscht", title(confirmDelete(askDelete(), "pw1")));
        assertFalse(prefs().contains("session"));

        login("ben@example.de", "pw1");
        // The action is empty, so the dialog checked here is the one opened by the login call just
        // before.
        assertEquals("E-Mail-Adresse oder Passwort ist falsch.", message(dialogAfter(() -> { })));
    }

    @Test
    public void headerTogglesWhenLoggedInAndLogoutEndsTheSession() {
        loginAsAnna();
        View header = view(R.id.profileButton);
        // Three taps leave the header activated, so the check after logout shows that logout
        // itself deactivates it.
        click(R.id.profileButton);
        assertTrue(header.isActivated());
        click(R.id.profileButton);
        assertFalse(header.isActivated());
        click(R.id.profileButton);

        // An anonymous Otto subscriber on the fragment's bus collects the UserDidLogout posts, and
        // exactly one must arrive for the single logout.
        List<UserDidLogout> logouts = new ArrayList<>();
        ((ProfileFragment) fragment()).bus.register(new Object() {
            @Subscribe
            public void onLogout(UserDidLogout event) {
                logouts.add(event);
            }
        });
        click(R.id.logout);
        assertFalse(header.isActivated());
        assertFalse(prefs().contains("session"));
        assertEquals(1, logouts.size());
        // After logout, tapping the header opens a dialog that contains the login e-mail field.
        assertNotNull(dialogAfter(() -> click(R.id.profileButton)).findViewById(R.id.loginEmail));
    }
}
