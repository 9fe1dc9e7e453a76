/*
 * Shows a registration form for the salon stored in the selected-salon preference and submits it
 * to the backend. After injection in onCreate, onCreateView binds the views and reads the stored
 * salon to decide whether the marketing group shows. It also wires the terms and privacy links and
 * the continue button, and starts an asynchronous load of salutations into the spinner. Tapping
 * continue runs register, which checks the fields locally and then sends them with the chosen
 * salutation. Success shows a dialog and clears the fragment back stack, while server errors and
 * network failures show alert dialogs. Each callback first returns if the fragment is no longer
 * attached to an activity.
 */
package de.mibetix.reservation.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import de.mibetix.reservation.HtmlAssetActivity;
import de.mibetix.reservation.R;
import de.mibetix.reservation.ReservationApp;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.Salutation;
import de.mibetix.reservation.api.model.SalutationListResponse;
import de.mibetix.reservation.api.model.UserSession;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;
import de.mibetix.reservation.utils.AnalyticsManager;
import de.mibetix.reservation.utils.LinkableTextView;
import de.mibetix.reservation.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RegisterFragment extends Fragment {

    TextView headerTitle;
    AppCompatSpinner registerSalutation;
    AppCompatEditText registerTitle;
    AppCompatEditText registerFirstName;
    AppCompatEditText registerLastName;
    AppCompatEditText registerPhone;
    AppCompatEditText registerMobile;
    AppCompatEditText registerEmail;
    AppCompatEditText registerPassword;
    AppCompatEditText registerPasswordCopy;
    LinkableTextView termsLinkText;
    AppCompatCheckBox firstTimeCheckbox;
    AppCompatCheckBox newsletterCheckBox;
    /**
     * Filled by the injection in onCreate; onCreateView and register both rely on it.
     */
    @Inject
    MibetixServiceController backend;
    /**
     * Holds the chosen salon as a JSON string, parsed into a Salon wherever its number or
     * marketing flag is needed.
     */
    @SelectedSalon
    @Inject
    StringPreference selectedSaloon;

    @Session
    @Inject
    StringPreference session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onCreateView reads backend and selectedSaloon; the
        // framework runs onCreate first.
        ReservationApp.get(getActivity()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        this.headerTitle = view.findViewById(R.id.headerTitle);
        this.registerSalutation = view.findViewById(R.id.registerSalutation);
        this.registerTitle = view.findViewById(R.id.registerTitle);
        this.registerFirstName = view.findViewById(R.id.registerFirstName);
        this.registerLastName = view.findViewById(R.id.registerLastName);
        this.registerPhone = view.findViewById(R.id.registerPhone);
        this.registerMobile = view.findViewById(R.id.registerMobile);
        this.registerEmail = view.findViewById(R.id.registerEmail);
        this.registerPassword = view.findViewById(R.id.registerPassword);
        this.registerPasswordCopy = view.findViewById(R.id.registerPasswordCopy);
        this.firstTimeCheckbox = view.findViewById(R.id.firstTimeCheckbox);
        this.termsLinkText = view.findViewById(R.id.termsLinkText);
        this.newsletterCheckBox = view.findViewById(R.id.newsletterCheckbox);

        // The salon decides both whether the marketing opt-in is shown and which salon's
        // salutations are loaded below.
        Salon s = new Gson().fromJson(selectedSaloon.get(), Salon.class);
        View marketingGroup = view.findViewById(R.id.marketingGroup);
        // GONE also removes the group's layout space, so the newsletter checkbox stays hidden and
        // unchecked unless marketing is enabled.
        marketingGroup.setVisibility(s.isMarketingEnabled ? View.VISIBLE : View.GONE);

        // Each addLinkText call registers a listener that opens the matching HTML page when that
        // part of the text is tapped.
        this.termsLinkText.addLinkText(getResources().getString(R.string.registration_terms_action), new LinkableTextView.LinkableTextViewListener() {
            @Override
            public void onLinkClicked() {
                HtmlAssetActivity.launchForTerms(getActivity());
            }
        });

        this.termsLinkText.addLinkText("Datenschutzinformation", new LinkableTextView.LinkableTextViewListener() {
            @Override
            public void onLinkClicked() {
                HtmlAssetActivity.launchForPrivacy(getActivity());
            }
        });

        headerTitle.setText("Registrierung");

        view.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The salutation request runs in the background; Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched directly.
        backend.getSalutations(s.saloonNo).enqueue(new Callback<SalutationListResponse>() {
            @Override
            public void onResponse(Call<SalutationListResponse> call, Response<SalutationListResponse> response) {
                // The fragment may have been detached while the request was pending; without an
                // activity, building the adapter or a dialog would fail.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    SalutationListResponse items = response.body();
                    List<Salutation> dataForSpinner = new ArrayList<>();

                    // A null body or an empty list yields an empty adapter, so the spinner has no
                    // selection and register later sends no salutation. A non-2xx response reaches
                    // neither branch, leaving the spinner without an adapter and showing nothing.
                    if (items != null && items.childNodes.size() > 0) {
                        for (Salutation salutation : items.childNodes) {
                            dataForSpinner.add(salutation);
                        }
                    }

                    ArrayAdapter<Salutation> adapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, dataForSpinner);
                    registerSalutation.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<SalutationListResponse> call, Throwable t) {
                if (getActivity() == null) return;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.network_error_title)
                        .setMessage(R.string.network_error_message)
                        .show();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs it again.
        AnalyticsManager.getInstance().setScreenName("Registration");
    }

    /**
     * Validation runs first and stops the request on any bad field; the salon is parsed again here
     * so the current preference value is used.
     */
    public void register() {

        if (!validValues()) return;
        Salon s = new Gson().fromJson(selectedSaloon.get(), Salon.class);

        // Without a loaded salutation list none is sent; the cast relies on the adapter holding
        // Salutation objects.
        Salutation salutation = (Salutation) registerSalutation.getSelectedItem();
        // Arguments are positional; the four empty strings fill slots this form does not collect,
        // so keep their order when changing the call. The password and its copy are both sent even
        // though validValues has already checked that they match.
        backend.register(
                String.valueOf(s.saloonNo),
                getString(R.string.confirm_url),
                salutation == null ? null : salutation.salutationNo,
                registerTitle.getText().toString(),
                registerLastName.getText().toString(),
                registerFirstName.getText().toString(),
                "",
                "",
                "",
                "",
                registerMobile.getText().toString(),
                registerPhone.getText().toString(),
                registerEmail.getText().toString(),
                registerPassword.getText().toString(),
                registerPasswordCopy.getText().toString(),
                firstTimeCheckbox.isChecked(),
                newsletterCheckBox.isChecked()
        ).enqueue(new Callback<UserSession>() {
            @Override
            public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    UserSession item = response.body();
                    // Success needs a body whose tagName is not error; a null body falls into the
                    // error branch, which then shows the generic network message.
                    if (item != null && !item.tagName.equals("error")) {
                        AnalyticsManager.getInstance().setScreenName("RegistrationSuccess");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.secceeded_registration_dialog_message)
                                .setTitle(R.string.secceeded__registration_dialog_title);
                        builder.show();
                        // Popping with a null name and INCLUSIVE removes every back stack entry;
                        // the dialog belongs to the activity, so it stays visible after the pop.
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        AnalyticsManager.getInstance().setScreenName("RegistrationError");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(item != null ? item.message : getString(R.string.network_error_message))
                                .setTitle(R.string.failed_registration_dialog_title);
                        builder.show();
                    }
                } else {
                    // A non-2xx status is wrapped as an HttpException and handed to onFailure, so
                    // it shows the same network dialog as a lost connection.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<UserSession> call, Throwable t) {
                if (getActivity() == null) return;
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.network_error_title)
                        .setMessage(R.string.network_error_message)
                        .show();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one problem is flagged at
     * a time. Example: password abc with copy abd marks both fields as not equal and returns
     * false, leaving an empty email unreported. Two empty passwords count as equal and are caught
     * by the next check. Title and phone are optional, while mobile is required but reported with
     * the phone message.
     */
    private boolean validValues() {
        if (!registerPassword.getText().toString().equals(registerPasswordCopy.getText().toString())) {
            registerPassword.setError(getString(R.string.passwords_not_equal));
            registerPasswordCopy.setError(getString(R.string.passwords_not_equal));
            return false;
        }

        if (Strings.isNullOrEmpty(registerPassword.getText().toString())) {
            registerPassword.setError(getString(R.string.password_needed));
            return false;
        }

        if (Strings.isNullOrEmpty(registerEmail.getText().toString())) {
            registerEmail.setError(getString(R.string.email_needed));
            return false;
        }

        if (Strings.isNullOrEmpty(registerFirstName.getText().toString())) {
            registerFirstName.setError(getString(R.string.firstname_needed));
            return false;
        }

        if (Strings.isNullOrEmpty(registerLastName.getText().toString())) {
            registerLastName.setError(getString(R.string.lastname_needed));
            return false;
        }

        if (Strings.isNullOrEmpty(registerMobile.getText().toString())) {
            registerMobile.setError(getString(R.string.phone_needed));
            return false;
        }

        return true;
    }

    /**
     * Keeps the default link drawing with the underline forced on, and does nothing when tapped.
     */
    public static class PlainClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
