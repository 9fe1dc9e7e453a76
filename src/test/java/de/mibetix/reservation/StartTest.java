/*
 * Checks the first run: the picker stores the tapped salon and the profile shows, and a refused
 * login shows the server's text without storing a session.
 */
package de.mibetix.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.menu.ProfileFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheProfileAndStoresThePickedSalon() {
        start(1);
        assertTrue(fragment() instanceof ProfileFragment);
        assertEquals("Salon am Bahnhof", new Gson().fromJson(prefs().getString("selected_salon", null), Salon.class).name);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        start(0);
        login("anna@example.de", "falsch");
        // The empty action only waits for the failure dialog that the login answer opens.
        assertEquals("E-Mail-Adresse oder Passwort ist falsch.", message(dialogAfter(() -> { })));
        assertFalse(prefs().contains("session"));
    }
}
