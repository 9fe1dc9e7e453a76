/*
 * Declares the Retrofit API for the reservation backend, from which Retrofit builds a working
 * client at runtime. Every call but one posts a form-encoded body with two fields, func and json,
 * to the same relative path service, resolved against the client's base URL. On the wire those
 * calls differ only in the func value and the JSON text, while the declared return type tells the
 * converter how to read the reply. Callers must serialize their payload to a JSON string
 * themselves. Each method only builds a Call; nothing is sent until it is executed or enqueued,
 * and a Call can run once.
 */
package de.mibetix.reservation.api;

import de.mibetix.reservation.api.model.AppointmentsListResponse;
import de.mibetix.reservation.api.model.BaseResponse;
import de.mibetix.reservation.api.model.EmployeeList;
import de.mibetix.reservation.api.model.Link;
import de.mibetix.reservation.api.model.ListResponse;
import de.mibetix.reservation.api.model.NewsEntry;
import de.mibetix.reservation.api.model.OrderItemsListResponse;
import de.mibetix.reservation.api.model.PastAppointment;
import de.mibetix.reservation.api.model.PastAppointmentListResponse;
import de.mibetix.reservation.api.model.PaymentOrderResponse;
import de.mibetix.reservation.api.model.PriceListResponse;
import de.mibetix.reservation.api.model.Salon;
import de.mibetix.reservation.api.model.SalutationListResponse;
import de.mibetix.reservation.api.model.User;
import de.mibetix.reservation.api.model.UserSession;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Because every post shares one path, adding a method means choosing the func value the server
 * expects and a matching response model; the annotations alone do not tell the endpoints apart.
 */
public interface MibetixWebService {

    /**
     * Retrofit form-encodes the json string as one value, so its quotes and braces are
     * percent-escaped rather than split into fields; a null argument leaves that field out of the
     * body.
     */
    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> registerDevice(
        @Field("func") String func,
            @Field("json") String json
    );

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> updateProfile(
        @Field("func") String func,
            @Field("json") String json
    );

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> updatePassword(
        @Field("func") String func,
            @Field("json") String json
    );

    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<Salon>> getSaloonsList(
            @Field("func") String func,
            @Field("json") String json
    );

    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<Salon>> getSalonDetails(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<NewsEntry>> loadNews(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<Link>> loadLinks(
            @Field("func") String func,
            @Field("json") String json
    );

    @FormUrlEncoded
    @POST("service")
    Call<AppointmentsListResponse> getAppointmentSuggestions(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<PaymentOrderResponse> makeReservationForPayment(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<PastAppointmentListResponse> getActiveAppointments(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> cancelAppointment(@Field("func") String func, @Field("json") String json);

    /**
     * register, login and isLoggedIn all read their reply as a UserSession, so a sign-in and a
     * login-state check share one model.
     */
    @FormUrlEncoded
    @POST("service")
    Call<UserSession> register(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<UserSession> login(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<User>> getUsersAccount(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<UserSession> isLoggedIn(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<PriceListResponse> loadPriceList(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<OrderItemsListResponse> getOrderItems(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<EmployeeList>> getEmployeesForItems(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> makeReservation(@Field("func") String func, @Field("json") String json);

    /**
     * checkOrder reads past appointments through the generic list response rather than
     * PastAppointmentListResponse, which getActiveAppointments uses.
     */
    @FormUrlEncoded
    @POST("service")
    Call<ListResponse<PastAppointment>> checkOrder(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> sendFeedback(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> sendFeedbackForAppointment(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> resetPassword(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<SalutationListResponse> getSalutations(@Field("func") String func, @Field("json") String json);

    @GET
    Call<String> getPrivacy(@Url String url);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> confirmPrivacy(@Field("func") String func, @Field("json") String json);

    @FormUrlEncoded
    @POST("service")
    Call<BaseResponse> deleteProfile(@Field("func") String func, @Field("json") String json);
}
