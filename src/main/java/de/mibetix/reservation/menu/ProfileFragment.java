/*
 * Shows and edits the signed-in user's profile for the selected salon, and also handles logout and
 * account deletion. onCreateView binds the views and starts loadUserProfile. That method requests
 * the salutations first and only then the user account, so the spinner list exists before the
 * user's salutation is matched against it. Saving sends the profile fields and, when a new
 * password was typed, chains a password update after a successful profile save. Every action
 * re-reads the session and salon as JSON from injected string preferences. Bus subscriptions are
 * only active between onResume and onPause.
 */
package de.mibetix.reservation.menu;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.zaius.androidsdk.Zaius;
import com.zaius.androidsdk.ZaiusCustomersDimension;
import com.zaius.androidsdk.ZaiusException;

import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.BaseResponse;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.Salutation;
import de.mibetix.reservation.api.model.SalutationListResponse;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.events.DoLogin;
import de.mibetix.reservation.events.ReloadSession;
import de.mibetix.reservation.events.SessionReloaded;
import de.mibetix.reservation.events.UserDidLogin;
import de.mibetix.reservation.events.UserDidLogout;
import de.mibetix.reservation.login.Password;
import de.mibetix.reservation.login.UserName;
import de.mibetix.reservation.order.SharedOrderItems;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;
import de.mibetix.reservation.utils.Strings;

import java.util.ArrayList;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Injection in onCreate has to run before onCreateView, because onCreateView already calls
 * loadUserProfile, which uses the backend and the preferences.
 */
public class ProfileFragment extends Fragment {
    @Inject
    Bus                       bus;

    @Inject
    MibetixServiceController backend;

    /**
     * Holds the UserSession as JSON. toggleProfile reads it as the logged-in check, every request
     * takes its session_id from it, and onLogout deletes it.
     */
    @Session
    @Inject
    StringPreference          sessionPreference;
    @Inject
    SharedOrderItems          sharedOrderItems;

    /**
     * Holds the selected Salon as JSON, and every backend call here passes its saloonNo.
     */
    @SelectedSalon
    @Inject
    StringPreference          selectedSaloonSetting;

    @UserName
    @Inject
    StringPreference          usernameSetting;

    /**
     * Overwritten only after the server accepts a password change in updatePassword.
     */
    @Password
    @Inject
    StringPreference          passwordSetting;

    /**
     * The view fields are assigned in onCreateView and stay null until then, so the callbacks only
     * touch them after the layout exists.
     */
    ViewGroup                 profileButton;
    AppCompatSpinner          registerSalutation;
    AppCompatEditText         registerTitle;
    AppCompatEditText         registerFirstName;
    AppCompatEditText         registerLastName;
    AppCompatEditText         registerPhone;
    AppCompatEditText         registerMobile;
    AppCompatEditText         registerPassword;
    AppCompatEditText         registerPasswordCopy;
    Button                    logout;
    Button                    saveProfile;
    Button                    deleteProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ReservationApp.get(getActivity()).getComponent().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_profile, container,
		false);
	profileButton = view.findViewById(R.id.profileButton);
	registerSalutation = view
		.findViewById(R.id.registerSalutation);
	registerTitle = view
		.findViewById(R.id.registerTitle);
	registerFirstName = view
		.findViewById(R.id.registerFirstName);
	registerLastName = view
		.findViewById(R.id.registerLastName);
	registerPhone = view
		.findViewById(R.id.registerPhone);
	registerMobile = view
		.findViewById(R.id.registerMobile);
	registerPassword = view
		.findViewById(R.id.registerPassword);
	registerPasswordCopy = view
		.findViewById(R.id.registerPasswordCopy);
	logout = view.findViewById(R.id.logout);
	saveProfile = view.findViewById(R.id.saveProfil);
	deleteProfile = view.findViewById(R.id.deleteProfil);

	profileButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		toggleProfile();
	    }
	});
	logout.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onLogout();
	    }
	});
	saveProfile.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onSaveProfile();
	    }
	});

	deleteProfile.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onDeleteProfile();
	    }
	});

	// The load is asynchronous, so the form fields fill in later. It returns at once if no session
	// or salon is stored.
	loadUserProfile();
	return view;
    }

    @Override
    public void onResume() {
	super.onResume();
	bus.register(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	bus.unregister(this);
    }

    public void toggleProfile() {
	// The profile toggles only when both a session and a salon are stored. Otherwise a DoLogin
	// event is posted and the button state stays unchanged.
	if (sessionPreference.isSet() && selectedSaloonSetting.isSet()) {
	    profileButton.setActivated(!profileButton.isActivated());

	    if (profileButton.isActivated()) {

	    }
	} else {
	    bus.post(new DoLogin());
	}
    }

    public void onLogout() {
	sessionPreference.delete();
	profileButton.setActivated(false);
	// The analytics customer id is cleared only when the zaius_id resource is non-empty. A
	// ZaiusException is printed and ignored, so UserDidLogout is still posted.
	if (!TextUtils.isEmpty(getString(R.string.zaius_id))) {
	    try {
		Zaius.setCustomerId(null);
	    } catch (ZaiusException e) {
		e.printStackTrace();
	    }
	}
	bus.post(new UserDidLogout());
    }

    public void onSaveProfile() {

	// Validation runs only if either password field has text. With both fields empty the profile
	// is saved with no password change. With "abc" and an empty copy the fields differ, the errors
	// are set and nothing is sent.
	if (!Strings.isNullOrEmpty(registerPassword.getText().toString())
		|| !Strings.isNullOrEmpty(registerPasswordCopy.getText()
			.toString())) {
	    if (!validValues()) {
		return;
	    }
	    registerPassword.setError(null);
	    registerPasswordCopy.setError(null);
	}

	UserSession session = new Gson().fromJson(sessionPreference.get(),
		UserSession.class);

	// The selection is null when the spinner's adapter is empty, for example after an empty
	// salutation response, and then null is sent as the salutation number.
	Salutation salutation = (Salutation) registerSalutation
		.getSelectedItem();
	Salon salon = new Gson().fromJson(selectedSaloonSetting.get(),
		Salon.class);

	// The marketing flag comes from the stored session rather than from any field on this screen.
	backend.updateProfile(session.session_id,
		salon.saloonNo, salutation == null ? null
			: salutation.salutationNo,
		registerTitle.getText().toString(),
		registerLastName.getText().toString(),
		registerFirstName.getText().toString(),
		registerMobile.getText().toString(),
		registerPhone.getText().toString(), session.hasAcceptedMarketing())
		.enqueue(new Callback<BaseResponse>() {
		    @Override
		    public void onResponse(Call<BaseResponse> call,
			    Response<BaseResponse> response) {
			// The fragment may be detached by the time the response arrives. Without this check
			// the dialog builder would receive a null activity.
			if (getActivity() == null) {
			    return;
			}
			if (response.isSuccessful()) {
			    BaseResponse updateProfileResponse = response.body();
			    AlertDialog.Builder builder = new AlertDialog.Builder(
				    getActivity());
			    if (updateProfileResponse != null
				    && updateProfileResponse.isSuccess()) {
				// The password field is read again when the response arrives. If it is empty the
				// success dialog is shown here. Otherwise updatePassword shows its own dialog
				// after the second request, so only one success message appears.
				if (Strings.isNullOrEmpty(registerPassword
					.getText().toString())) {

				    builder.setTitle(R.string.profile_saved_title)
					    .setMessage(
						    R.string.profile_saved_message)
					    .setPositiveButton(
						    android.R.string.ok, null)
					    .show();
				    // When a SessionReloaded event arrives while the fragment is resumed,
				    // onSessionReloaded reloads the form from the server.
				    bus.post(new ReloadSession());
				} else {
				    updatePassword();
				}

			    } else {
				// A body reporting failure shows the server's message. A missing body falls back
				// to the generic network error text.
				builder.setTitle(R.string.network_error_title)
					.setMessage(
						updateProfileResponse != null ? updateProfileResponse.message
							: getString(R.string.network_error_message))
					.setPositiveButton(android.R.string.ok, null)
					.show();
			    }
			}
		    }

		    @Override
		    public void onFailure(Call<BaseResponse> call, Throwable t) {
			showNetworkError();
		    }
		});
    }

    public void onDeleteProfile() {
	// The session and salon are parsed before the dialog opens and captured as finals for the
	// delete request.
	final UserSession session = new Gson().fromJson(
		sessionPreference.get(), UserSession.class);
	final Salon salon = new Gson().fromJson(selectedSaloonSetting.get(),
		Salon.class);

	Context context = getContext();
	final TextInputEditText input = new TextInputEditText(context);
	input.setInputType(InputType.TYPE_CLASS_TEXT
		| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	final TextInputLayout inputLayout = new TextInputLayout(context);
	// The padding is in pixels, 32 above and below the password field inside the dialog.
	inputLayout.setPadding(0, 32, 0, 32);
	inputLayout.setHint("Passwort");
	inputLayout.addView(input);

	bus.post(new ReloadSession());

	new AlertDialog.Builder(getActivity())
		.setTitle("Löschen Bestätigen")
		.setMessage(
			"Bitte bestätigen Sie das Löschen Ihres Accounts mit der Eingabe Ihres Passwortes:")
		.setView(inputLayout)
		.setPositiveButton("Account löschen",
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
				// The password is read when the confirm button is clicked, not when the dialog is
				// built.
				String pwd = input.getText().toString();
				if (pwd == null) {
				    pwd = "";
				}
				backend.deleteProfile(session.session_id,
					salon.saloonNo, pwd).enqueue(
					new Callback<BaseResponse>() {
					    @Override
					    public void onResponse(
						    Call<BaseResponse> call,
						    Response<BaseResponse> response) {
						if (getActivity() == null) {
						    return;
						}
						if (response.isSuccessful()) {
						    AlertDialog.Builder builder = new AlertDialog.Builder(
							    getActivity());
						    BaseResponse serverResponse = response
							    .body();
						    // The result code selects the dialog: 0 logs out and confirms
						    // deletion, -4 reports a wrong password, -30 reports open
						    // appointments, and any other value shows a generic error.
						    int code = serverResponse.code;

						    if (code == 0) {
							// Logout runs before the dialog is shown, so the session is already
							// deleted and UserDidLogout posted however the dialog is dismissed.
							onLogout();
							builder.setTitle(
								"Account erfolgreich gelöscht")
								.setMessage(
									"Ihr Online-Account wurde erfolgreich gelöscht. Bitte registrieren Sie sich erneut, falls Sie in Zukunft wieder buchen möchten, Vielen Dank!");
						    } else if (code == -4) {
							builder.setTitle(
								"Passwort falsch")
								.setMessage(
									"Versuchen Sie es erneut.");
						    } else if (code == -30) {
							builder.setTitle(
								"Es existieren noch offene Termine")
								.setMessage(
									"Wir können Ihren Online-Account aktuell leider nicht löschen - Sie haben noch offene Termine. Bitte stornieren Sie zuerst Ihre offenen Termine oder wenden Sie sich hierfür an Ihre Filiale.");
						    } else {
							builder.setTitle(
								"Unbekannter fehler")
								.setMessage(
									"Versuchen Sie es erneut.");
						    }
						    builder.setPositiveButton(
							    android.R.string.ok,
							    null);
						    builder.show();
						} else {
						    // A non-2xx HTTP status is reported the same way as a transport
						    // failure.
						    showNetworkError();
						}

					    }

					    @Override
					    public void onFailure(
						    Call<BaseResponse> call,
						    Throwable t) {
						showNetworkError();
					    }
					});

			    }
			})
		.setNegativeButton("Abbrechen",
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
				// Do nothing.
			    }
			}).show();

    }

    /**
     * A fresh login replaces the session, so the form is reloaded for the new user.
     */
    @Subscribe
    public void onLogin(UserDidLogin event) {
	loadUserProfile();
    }

    @Subscribe
    public void onSessionReloaded(SessionReloaded event) {
	loadUserProfile();
    }

    /**
     * The two requests are nested. If the salutation request fails or returns a non-2xx status,
     * the account is never requested and the text fields keep their previous content.
     */
    private void loadUserProfile() {
	final UserSession session = new Gson().fromJson(
		sessionPreference.get(), UserSession.class);
	final Salon salon = new Gson().fromJson(selectedSaloonSetting.get(),
		Salon.class);

	// The method returns without a request when either stored value is missing.
	if (session == null || salon == null) {
	    return;
	}

	backend.getSalutations(salon.saloonNo).enqueue(
		new Callback<SalutationListResponse>() {
		    @Override
		    public void onResponse(Call<SalutationListResponse> call,
			    Response<SalutationListResponse> response) {
			if (getActivity() == null) {
			    return;
			}
			if (response.isSuccessful()) {
			    // The list is built even when the response has no entries, so the spinner is
			    // always given an adapter, possibly an empty one.
			    final ArrayList<Salutation> list = new ArrayList<>();
			    SalutationListResponse salutationResponse = response
				    .body();
			    if (salutationResponse != null
				    && salutationResponse.childNodes.size() > 0) {
				for (Salutation el : salutationResponse.childNodes) {
				    list.add(el);
				}
			    }
			    ArrayAdapter<Salutation> spinnerArrayAdapter = new ArrayAdapter<>(
				    getContext(),
				    R.layout.support_simple_spinner_dropdown_item,
				    list);
			    registerSalutation.setAdapter(spinnerArrayAdapter);

			    // This request runs inside the salutation callback, so the `list` captured here is
			    // already filled when the user's salutation is matched.
			    backend.getUsersAccount(session.session_id,
				    salon.saloonNo).enqueue(
				    new Callback<ListResponse<User>>() {
					@Override
					public void onResponse(
						Call<ListResponse<User>> call,
						Response<ListResponse<User>> response) {
					    if (getActivity() == null) {
						return;
					    }
					    if (response.isSuccessful()) {
						ListResponse<User> userResponse = response
							.body();
						if (userResponse != null
							&& userResponse
								.isSuccess()
							&& userResponse.childNodes
								.size() > 0) {

						    User user = userResponse.childNodes
							    .get(0);
						    // This is a linear search. When nothing matches, i ends at
						    // list.size(): with three salutations and no match i becomes 3, the
						    // check below fails and the spinner keeps its current selection.
						    int i = 0;
						    for (Salutation salutation : list) {
							if (salutation.salutationNo
								.equals(user.salutation_no)) {
							    break;
							}
							i++;
						    }
						    if (i < list.size()) {
							// Passing false sets the selection without animation.
							registerSalutation
								.setSelection(i,
									false);
						    }
						    registerFirstName
							    .setText(user.firstname);
						    registerLastName
							    .setText(user.lastname);
						    registerPhone
							    .setText(user.phone);
						    registerMobile
							    .setText(user.mobile);

						    // The reminder and payment flags are copied into the injected
						    // SharedOrderItems, so other code holding the same instance sees the
						    // values from the server.
						    sharedOrderItems.smsReminderActive = user.smsReminderActive;
						    sharedOrderItems.emailReminderActive = user.emailReminderActive;
						    sharedOrderItems.isPaymentRequired = user.isPaymentRequired;
						    if (!TextUtils
							    .isEmpty(getString(R.string.zaius_id))) {
							try {
							    // The mobile number becomes the analytics customer id, and the
							    // stored username is sent as the email dimension. Both happen only
							    // when zaius_id is configured.
							    Zaius.setCustomerId(user.mobile);
							    ZaiusCustomersDimension dimension = new ZaiusCustomersDimension()
								    .email(usernameSetting
									    .get());
							    Zaius.sendEvent(dimension);
							} catch (ZaiusException e) {
							    e.printStackTrace();
							}
						    }

						}
					    }
					}

					@Override
					public void onFailure(
						Call<ListResponse<User>> call,
						Throwable t) {
					    showNetworkError();
					}
				    });
			}

		    }

		    @Override
		    public void onFailure(Call<SalutationListResponse> call,
			    Throwable t) {
			showNetworkError();
		    }
		});
    }

    /**
     * The new password is read from the field again at response time, so this method has to run
     * only while the form still holds the value that was validated.
     */
    private void updatePassword() {
	UserSession session = new Gson().fromJson(sessionPreference.get(),
		UserSession.class);
	Salon salon = new Gson().fromJson(selectedSaloonSetting.get(),
		Salon.class);

	backend.updatePassword(session.session_id, salon.saloonNo,
		registerPassword.getText().toString()).enqueue(
		new Callback<BaseResponse>() {
		    @Override
		    public void onResponse(Call<BaseResponse> call,
			    Response<BaseResponse> response) {
			if (getActivity() == null) {
			    return;
			}
			if (response.isSuccessful()) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(
				    getActivity());

			    BaseResponse updatePasswordResponse = response
				    .body();
			    if (updatePasswordResponse != null
				    && updatePasswordResponse.isSuccess()) {
				// The stored password is updated only after the server confirms the change, so the
				// stored credentials match the new password.
				passwordSetting.set(registerPassword.getText()
					.toString());
				builder.setTitle(R.string.profile_saved_title)
					.setMessage(R.string.profile_saved_message)
					.setPositiveButton(android.R.string.ok,
						null).show();
				// A session reload is requested only after both the profile and password requests
				// succeed.
				bus.post(new ReloadSession());
			    } else {
				builder.setTitle(R.string.network_error_title)
					.setMessage(
						updatePasswordResponse != null ? updatePasswordResponse.message
							: getString(R.string.network_error_message))
					.setPositiveButton(android.R.string.ok,
						null).show();
			    }
			}
		    }

		    @Override
		    public void onFailure(Call<BaseResponse> call, Throwable t) {
			showNetworkError();
		    }
		});
    }

    private void showNetworkError() {
	if (getActivity() != null) {
	    // The null check keeps a late callback from building a dialog for a detached fragment.
	    new AlertDialog.Builder(getActivity())
		    .setTitle(R.string.network_error_title)
		    .setMessage(R.string.network_error_message)
		    .show();
	}
    }

    /**
     * Only equality is checked: "a" and "a" pass, while "a" and "b" set the mismatch error on both
     * fields. onSaveProfile calls this only when at least one field is non-empty.
     */
    private boolean validValues() {
	if (!registerPassword.getText().toString()
		.equals(registerPasswordCopy.getText().toString())) {
	    registerPassword.setError(getString(R.string.passwords_not_equal));
	    registerPasswordCopy
		    .setError(getString(R.string.passwords_not_equal));
	    return false;

	}

	return true;

    }
}
