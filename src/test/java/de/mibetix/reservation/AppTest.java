/*
 * The base for the Robolectric tests. Before each test it starts BackendStandIn on the port named
 * in backend_url, and after each test it stops it. The helpers drive the real app: start builds
 * MainActivity and picks a salon, and login and register go through the same dialogs and fields a
 * user would. until and settle let the main looper run the callbacks that the backend's answers
 * post, and the waiting helpers fail with "timed out" after about ten seconds.
 */
package de.mibetix.reservation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import de.mibetix.reservation.menu.ProfileFragment;

/**
 * Starts the backend stand-in on the port of R.string.backend_url and drives MainActivity as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStandIn backend;

    protected MainActivity activity;

    @Before
    public void startBackend() throws IOException {
        // Only the port is taken from backend_url, so a URL with port 8080 starts the server on
        // 8080, where the app's Retrofit calls go.
        backend = BackendStandIn.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.backend_url)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A new backend: it has forgotten every session. */
    protected void restartBackend() throws IOException {
        // Stop comes first because the new server binds the same port.
        backend.stop();
        startBackend();
    }

    /** Starts the app and picks the salon at this position of the list dialog. */
    protected void start(int salon) {
        // setup runs onCreate, which finds no stored salon and requests the list; the picker that
        // answer opens is the dialog waited for.
        AlertDialog salons = dialogAfter(() -> activity = Robolectric.buildActivity(MainActivity.class).setup().get());
        salons.getListView().performItemClick(null, salon, 0);
        // Confirms the pick was stored before the test goes on.
        until(() -> prefs().contains("selected_salon"));
    }

    /** Taps the logged-out profile header and logs in with the dialog that comes up. */
    protected void login(String email, String password) {
        // The dialog that comes up is MainActivity's login dialog, so its fields are loginEmail
        // and loginPassword.
        AlertDialog login = dialogAfter(() -> click(R.id.profileButton));
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        // This only sends the request; callers wait for the answer with until or dialogAfter.
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the register screen from the login dialog and waits for its salutations. */
    protected void openRegister() {
        AlertDialog login = dialogAfter(() -> click(R.id.profileButton));
        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Waits for both the register screen and its filled salutation Spinner before any field is
        // typed.
        until(() -> view(R.id.registerEmail) != null && this.<Spinner>view(R.id.registerSalutation).getAdapter() != null);
    }

    protected void fillRegister(String email, String password) {
        type(R.id.registerFirstName, "Ben");
        type(R.id.registerLastName, "Beispiel");
        type(R.id.registerMobile, "0170555");
        type(R.id.registerEmail, email);
        type(R.id.registerPassword, password);
        type(R.id.registerPasswordCopy, password);
    }

    /** Registers through the register screen; returns the success dialog once the profile is back. */
    protected AlertDialog register(String email, String password) {
        openRegister();
        fillRegister(email, password);
        // Continue sends the form; the dialog that follows is returned once the profile has
        // replaced the register screen.
        AlertDialog done = dialogAfter(() -> click(R.id.buttonContinue));
        until(() -> fragment() instanceof ProfileFragment);
        return done;
    }

    protected Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    protected static SharedPreferences prefs() {
        // Same file and mode as AppModule's preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("reservation", 0);
    }

    /** Lets the main looper run what the backend's answers post until the condition holds. */
    protected static void until(BooleanSupplier condition) {
        // Up to 500 steps of 20 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the main looper run for a while, for checks that nothing comes. */
    protected static void settle() {
        // 25 steps, about half a second, with no condition; callers then assert that nothing
        // changed.
        for (int i = 0; i < 25; i++) {
            step();
        }
    }

    private static void step() {
        // The sleep gives the server and Retrofit's threads time to answer; idle then runs what
        // they posted to the main looper, such as Retrofit callbacks.
        LockSupport.parkNanos(20_000_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and waits for the next dialog. */
    protected static AlertDialog dialogAfter(Runnable action) {
        // Dialogs are compared by identity, so the action must lead to a new dialog or the wait
        // times out; an empty action waits for a dialog that is already on its way.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        until(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    protected void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /** The first view of this type in the tree under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first with the parent before its children, so the outermost match wins; the result
        // is null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
