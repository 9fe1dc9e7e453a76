/*
 * Turns typed calls into the two-argument form of MibetixWebService: each method passes its
 * backend function name and a JSON object that json builds from alternating keys and values. The
 * returned Retrofit Call is not started yet; callers enqueue it, and with AppModule's executor the
 * callbacks come back on the main thread. The keys go out exactly as written here, mixing forms
 * such as saloonNo, salutation_no and session_id, so any renaming must match the backend.
 */
package de.mibetix.reservation.api;

import com.google.gson.Gson;

import de.mibetix.reservation.api.model.BaseResponse;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.SalutationListResponse;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Builds the backend calls: the func name and the json argument that carries the call's values.
 */
public class MibetixServiceController {

    private final MibetixWebService service;

    /**
     * This Gson only builds request arguments; answers are parsed by the Retrofit converter set up
     * in AppModule.
     */
    private final Gson gson = new Gson();

    public MibetixServiceController(MibetixWebService service) {
        this.service = service;
    }

    /**
     * Alternating names and values, as a JSON object.
     */
    private String json(Object... namesAndValues) {
        // LinkedHashMap keeps the pairs in call order, so json("a", 1, "b", 2) gives
        // {"a":1,"b":2}.
        Map<String, Object> map = new LinkedHashMap<>();
        // Needs an even count of arguments: with an odd count the read at i + 1 runs past the end
        // and throws ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // Default Gson leaves out map entries whose value is null, so a null title or phone is
        // omitted rather than sent as null.
        return gson.toJson(map);
    }

    public Call<ListResponse<Salon>> getSaloonsList() {
        // With no pairs, json() gives the empty object {}.
        return service.getSaloonsList("getSaloonsList", json());
    }

    public Call<SalutationListResponse> getSalutations(int saloonNo) {
        return service.getSalutations("getSalutations", json("saloonNo", saloonNo));
    }

    public Call<UserSession> register(String saloonNo, String confirmUrl, Integer salutationNo, String title,
            String lastname, String firstname, String street, String zip, String city, String birthday,
            String mobile, String phone, String email, String password, String passwordRepeat,
            boolean firstVisit, boolean newsletter) {
        // Booleans go out as JSON true or false and salutationNo as a number, or not at all when
        // it is null.
        return service.register("register", json("saloonNo", saloonNo, "confirmUrl", confirmUrl,
                "salutation_no", salutationNo, "title", title, "lastname", lastname, "firstname", firstname,
                "street", street, "zip", zip, "city", city, "birthday", birthday, "mobile", mobile,
                "phone", phone, "email", email, "password", password, "passwordRepeat", passwordRepeat,
                "firstVisit", firstVisit, "newsletter", newsletter));
    }

    public Call<UserSession> login(int saloonNo, String email, String password) {
        return service.login("login", json("saloonNo", saloonNo, "email", email, "password", password));
    }

    public Call<UserSession> isLoggedIn(String sessionId, int saloonNo) {
        return service.isLoggedIn("isLoggedIn", json("session_id", sessionId, "saloonNo", saloonNo));
    }

    public Call<ListResponse<User>> getUsersAccount(String sessionId, int saloonNo) {
        return service.getUsersAccount("getUsersAccount", json("session_id", sessionId, "saloonNo", saloonNo));
    }

    public Call<BaseResponse> updateProfile(String sessionId, int saloonNo, Integer salutationNo, String title,
            String lastname, String firstname, String mobile, String phone, boolean acceptedMarketing) {
        return service.updateProfile("updateProfile", json("session_id", sessionId, "saloonNo", saloonNo,
                "salutation_no", salutationNo, "title", title, "lastname", lastname, "firstname", firstname,
                "mobile", mobile, "phone", phone, "acceptedMarketing", acceptedMarketing));
    }

    public Call<BaseResponse> updatePassword(String sessionId, int saloonNo, String password) {
        return service.updatePassword("updatePassword",
                json("session_id", sessionId, "saloonNo", saloonNo, "password", password));
    }

    public Call<BaseResponse> deleteProfile(String sessionId, int saloonNo, String password) {
        return service.deleteProfile("deleteProfile",
                json("session_id", sessionId, "saloonNo", saloonNo, "password", password));
    }
}
