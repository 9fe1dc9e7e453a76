package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the salon reservation backend, which can't be had here: an HTTP server on loopback
 * that answers POST service with the form fields func and json, in memory, for the funcs that the
 * app's MibetixServiceController sends. Accounts are kept by e-mail in the shape of the app's User,
 * sessions by id. Failures answer tagName "error", a non-zero code and a message.
 * Alone, on the port of the app's R.string.backend_url: mvn -q compile exec:java -Dexec.mainClass=backend.BackendStandIn
 */
public class BackendStandIn {

    private static final String[] PROFILE_FIELDS = {"salutation_no", "title", "firstname", "lastname", "phone", "mobile"};

    private final HttpServer server;

    private final JsonArray salons = new JsonArray();

    private final JsonArray salutations = new JsonArray();

    private final Map<String, JsonObject> accounts = new HashMap<>();

    private final Map<String, String> passwords = new HashMap<>();

    private final Map<String, Integer> openAppointments = new HashMap<>();

    private final Map<String, String> sessions = new HashMap<>();

    private BackendStandIn(int port) throws IOException {
        salons.add(salon(1, "Salon am Markt", true));
        salons.add(salon(2, "Salon am Bahnhof", false));
        salutations.add(salutation(1, "Herr"));
        salutations.add(salutation(2, "Frau"));
        JsonObject args = new JsonObject();
        args.addProperty("salutation_no", 2);
        args.addProperty("firstname", "Anna");
        args.addProperty("lastname", "Muster");
        args.addProperty("phone", "0301234567");
        args.addProperty("mobile", "01701234567");
        JsonObject account = createAccount("anna@example.de", "geheim", args, true);
        account.addProperty("reminder-sms", true);
        account.addProperty("payment-required", true);
        openAppointments.put("anna@example.de", 1);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service", this::handle);
        server.start();
    }

    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public static void main(String[] args) throws IOException {
        start(8089);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(nameAndValue.length > 1 ? nameAndValue[1] : "", StandardCharsets.UTF_8));
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(form.get("func"), JsonParser.parseString(form.get("json")).getAsJsonObject());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonObject answer(String func, JsonObject args) {
        switch (func) {
            case "getSaloonsList":
                return list("saloons", salons);
            case "getSalutations":
                return list("salutations", salutations);
            case "register":
                if (accounts.containsKey(text(args, "email"))) {
                    return error(-10, "Diese E-Mail-Adresse ist bereits registriert.");
                }
                createAccount(text(args, "email"), text(args, "password"), args, args.get("newsletter").getAsBoolean());
                return session(UUID.randomUUID().toString(), text(args, "email"));
            case "login":
                if (!text(args, "password").equals(passwords.get(text(args, "email")))) {
                    return error(-3, "E-Mail-Adresse oder Passwort ist falsch.");
                }
                return session(UUID.randomUUID().toString(), text(args, "email"));
            default:
                break;
        }
        String sessionId = text(args, "session_id");
        String email = sessions.get(sessionId);
        if (email == null) {
            return error(-2, "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.");
        }
        JsonObject account = accounts.get(email);
        switch (func) {
            case "isLoggedIn":
                return session(sessionId, email);
            case "getUsersAccount":
                JsonArray users = new JsonArray();
                users.add(account);
                return list("users", users);
            case "updateProfile":
                copyProfile(args, account, args.get("acceptedMarketing").getAsBoolean());
                return ok();
            case "updatePassword":
                passwords.put(email, text(args, "password"));
                return ok();
            case "deleteProfile":
                if (!text(args, "password").equals(passwords.get(email))) {
                    return error(-4, "Das Passwort ist falsch.");
                }
                if (openAppointments.getOrDefault(email, 0) > 0) {
                    return error(-30, "Es existieren noch offene Termine.");
                }
                accounts.remove(email);
                passwords.remove(email);
                sessions.values().removeIf(email::equals);
                return ok();
            default:
                return error(-1, "Unbekannte Funktion: " + func);
        }
    }

    private JsonObject createAccount(String email, String password, JsonObject args, boolean acceptedMarketing) {
        JsonObject account = new JsonObject();
        account.addProperty("reminder-sms", false);
        account.addProperty("reminder-email", false);
        account.addProperty("payment-required", false);
        copyProfile(args, account, acceptedMarketing);
        accounts.put(email, account);
        passwords.put(email, password);
        return account;
    }

    private static void copyProfile(JsonObject args, JsonObject account, boolean acceptedMarketing) {
        for (String field : PROFILE_FIELDS) {
            account.add(field, args.get(field));
        }
        account.addProperty("accepted_marketing", acceptedMarketing ? "ACCEPTED" : "DECLINED");
    }

    private JsonObject session(String sessionId, String email) {
        sessions.put(sessionId, email);
        JsonObject session = response("session", 0);
        session.addProperty("session_id", sessionId);
        session.add("user", accounts.get(email));
        return session;
    }

    private static String text(JsonObject args, String name) {
        JsonElement value = args.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject salon(int saloonNo, String name, boolean marketingEnabled) {
        JsonObject salon = new JsonObject();
        salon.addProperty("saloonNo", saloonNo);
        salon.addProperty("name", name);
        salon.addProperty("isMarketingEnabled", marketingEnabled);
        return salon;
    }

    private static JsonObject salutation(int salutationNo, String name) {
        JsonObject salutation = new JsonObject();
        salutation.addProperty("salutation-no", salutationNo);
        salutation.addProperty("salutation-nm", name);
        return salutation;
    }

    private static JsonObject response(String tagName, int code) {
        JsonObject response = new JsonObject();
        response.addProperty("tagName", tagName);
        response.addProperty("code", code);
        return response;
    }

    private static JsonObject list(String tagName, JsonArray childNodes) {
        JsonObject list = response(tagName, 0);
        list.add("childNodes", childNodes);
        return list;
    }

    private static JsonObject ok() {
        return response("ok", 0);
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = response("error", code);
        error.addProperty("message", message);
        return error;
    }
}
