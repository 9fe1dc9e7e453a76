/*
 * Runs the app's session flow: it keeps the chosen salon, the session and the login values in
 * shared preferences and makes backend calls whose callbacks run on the main thread. Fragments
 * reach it only through the bus. DoLogin opens the login dialog, and a successful login posts
 * UserDidLogin; ReloadSession checks the stored session_id and posts SessionReloaded. A salon must
 * be stored before either call, since both read its saloonNo, so onDoLogin falls back to the salon
 * picker until one is chosen. Events are handled only between onResume and onPause.
 */
package de.mibetix.reservation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.DoLogin;
import de.mibetix.reservation.events.ReloadSession;
import de.mibetix.reservation.events.SessionReloaded;
import de.mibetix.reservation.events.UserDidLogin;
import de.mibetix.reservation.login.Password;
import de.mibetix.reservation.login.RegisterFragment;
import de.mibetix.reservation.login.UserName;
import de.mibetix.reservation.menu.ProfileFragment;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: shows the profile screen and, while no salon is stored, lets the user pick one. It
 * answers DoLogin with the login dialog and ReloadSession with a refreshed session.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The singleton component hands out one Bus, so posts from the fragments reach this activity.
     */
    @Inject
    Bus bus;

    @Inject
    MibetixServiceController backend;

    /**
     * The picked salon as Gson JSON of a Salon; login and onReloadSession parse it back to get its
     * saloonNo.
     */
    @SelectedSalon
    @Inject
    StringPreference selectedSaloon;

    /**
     * The last successful UserSession as JSON; onReloadSession sends its session_id.
     */
    @Session
    @Inject
    StringPreference session;

    @UserName
    @Inject
    StringPreference username;

    @Password
    @Inject
    StringPreference password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any injected field is used; the component lives in ReservationApp.
        ReservationApp.get(this).getComponent().inject(this);
        // After a recreation the FragmentManager restores the profile itself, and adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commit();
        }
        // This is checked on every create, so a picker dismissed without a choice comes back on
        // the next start.
        if (!selectedSaloon.isSet()) {
            chooseSalon();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is registered only while resumed, so events posted while it is paused are
        // not handled here.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    private void chooseSalon() {
        backend.getSaloonsList().enqueue(new Callback<ListResponse<Salon>>() {
            @Override
            public void onResponse(Call<ListResponse<Salon>> call, Response<ListResponse<Salon>> response) {
                // Retrofit gives a null body for a non-2xx answer; that case, and an answer with
                // the error tag, shows nothing.
                ListResponse<Salon> salons = response.body();
                if (salons != null && salons.isSuccess()) {
                    final List<Salon> list = salons.childNodes;
                    // ArrayAdapter labels each row with Salon.toString, the salon name, and which
                    // is the tapped row's index into list.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Salon wählen")
                            .setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, list),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stores the whole Salon as JSON, which makes isSet
                                            // true and stops the picker on later starts.
                                            selectedSaloon.set(new Gson().toJson(list.get(which)));
                                        }
                                    })
                            .show();
                }
            }

            // onFailure covers transport errors such as an unreachable server; HTTP errors arrive
            // in onResponse instead.
            @Override
            public void onFailure(Call<ListResponse<Salon>> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    @Subscribe
    public void onDoLogin(DoLogin event) {
        // Without a salon there is no saloonNo to log in with, so the picker comes up instead of
        // the dialog and this DoLogin is dropped.
        if (!selectedSaloon.isSet()) {
            chooseSalon();
            return;
        }
        // The form is inflated without a parent because the dialog hosts it; its fields are read
        // only when Anmelden is tapped.
        final View form = getLayoutInflater().inflate(R.layout.dialog_login, null);
        new AlertDialog.Builder(this)
                .setTitle("Anmelden")
                .setView(form)
                .setPositiveButton("Anmelden", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login(((EditText) form.findViewById(R.id.loginEmail)).getText().toString(),
                                ((EditText) form.findViewById(R.id.loginPassword)).getText().toString());
                    }
                })
                .setNeutralButton("Registrieren", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The register screen goes on the back stack, so Back leaves it and
                        // returns to the profile.
                        getFragmentManager().beginTransaction()
                                .replace(android.R.id.content, new RegisterFragment())
                                .addToBackStack(null)
                                .commit();
                    }
                })
                .setNegativeButton("Abbrechen", null)
                .show();
    }

    private void login(final String email, final String pwd) {
        // This relies on a stored salon, which onDoLogin ensures before it shows the dialog that
        // calls this.
        Salon salon = new Gson().fromJson(selectedSaloon.get(), Salon.class);
        backend.login(salon.saloonNo, email, pwd).enqueue(new Callback<UserSession>() {
            @Override
            public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                UserSession item = response.body();
                if (item != null && item.isSuccess()) {
                    // The session is stored before UserDidLogin is posted, so subscribers that
                    // read it find the new one.
                    session.set(new Gson().toJson(item));
                    username.set(email);
                    password.set(pwd);
                    bus.post(new UserDidLogin());
                } else {
                    // An error tag shows the server's own message, for example for a wrong
                    // password; a null body falls back to the network text.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Anmeldung fehlgeschlagen")
                            .setMessage(item != null ? item.message : getString(R.string.network_error_message))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<UserSession> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    @Subscribe
    public void onReloadSession(ReloadSession event) {
        // Reads both the stored session and the stored salon, so it relies on a completed login
        // before ReloadSession is posted.
        UserSession current = new Gson().fromJson(session.get(), UserSession.class);
        Salon salon = new Gson().fromJson(selectedSaloon.get(), Salon.class);
        backend.isLoggedIn(current.session_id, salon.saloonNo).enqueue(new Callback<UserSession>() {
            @Override
            public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                UserSession item = response.body();
                // On an error tag or a null body the stored session stays as it was and no
                // SessionReloaded is posted.
                if (item != null && item.isSuccess()) {
                    session.set(new Gson().toJson(item));
                    bus.post(new SessionReloaded());
                }
            }

            @Override
            public void onFailure(Call<UserSession> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    private void showNetworkError() {
        // The dialog has no button; the user dismisses it with Back.
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error_message)
                .show();
    }
}
