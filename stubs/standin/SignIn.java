// Stand-in server (see StandInServer), sign-in service, paths under auth/ (the app's authlib
// PIAuthApi): keeps the users registered through it, logs them in with the right password, asks
// for consent (an escrow ticket and the policies) until the user accepts it, and issues the
// access tokens that the other parts accept in X-Authorization.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static standin.StandInServer.text;

final class SignIn {
    /** Seconds an access token is said to last; the app itself renews it after 28 minutes. */
    private static final String EXPIRES_IN = "1800";

    private static final class User {
        String id, userName, password, email, firstName, lastName;
        boolean consented;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();   // token -> user id
    private final Map<String, String> refreshTokens = new HashMap<>();  // token -> user id
    private final Map<String, String> consentTickets = new HashMap<>(); // escrow ticket -> user id
    private final Set<String> accountTickets = new HashSet<>();         // escrow tickets to register

    Res handle(Req r) {
        String[] m;
        if (r.match("POST", "auth/login/webcredentials") != null) return login(r.form());
        if (r.match("POST", "auth/login/webtoken") != null) return refresh(r.header("Cookie"));
        if ((m = r.match("GET", "auth/tokens/escrow/*")) != null) return policies(m[0]);
        if ((m = r.match("GET", "auth/policies/*")) != null) return policyPage(m[0]);
        if (r.match("POST", "auth/login/webacceptconsent") != null) return acceptConsent(r.form().get("escrowTicket"));
        if (r.match("POST", "auth/login/forgotusernamepassword") != null) return forgotPassword(r.form().get("emailaddress"));
        if (r.match("GET", "auth/piui/get-create-account-props") != null) return accountTicket();
        if ((m = r.match("POST", "auth/login/createAccount/*")) != null) return createAccount(m[0], r.jsonObject());
        if ((m = r.match("GET", "auth/identityprofiles/*")) != null) return profile(m[0], r.header("Authorization"));
        return null;
    }

    String addUser(String userName, String password, String email, String firstName, String lastName, boolean consented) {
        User user = new User();
        user.id = StandInServer.newId();
        user.userName = userName;
        user.password = password;
        user.email = email != null ? email : userName.contains("@") ? userName : null;
        user.firstName = firstName;
        user.lastName = lastName;
        user.consented = consented;
        users.put(user.id, user);
        return user.id;
    }

    String tokenFor(String userName) {
        User user = byName(userName);
        if (user == null) throw new IllegalArgumentException("No user " + userName);
        return newToken(accessTokens, user);
    }

    /** The id of the user the token was issued to; a 401 failure for any other token. */
    String userOf(String accessToken) {
        String userId = accessToken == null ? null : accessTokens.get(accessToken);
        if (userId == null) throw Res.fail(401, "Unknown or missing token");
        return userId;
    }

    /**
     * Right password: tokens. Wrong one: 401 with the message that the login screen shows. No
     * consent yet: 403 with an escrow ticket as the message.
     */
    private Res login(Map<String, String> form) {
        User user = byName(form.get("username"));
        // An unknown user and a wrong password get the same 401, so the answer does not tell which
        // of the two failed.
        if (user == null || !user.password.equals(form.get("password"))) {
            throw Res.fail(401, "The user name or password is incorrect.");
        }
        if (!user.consented) {
            String ticket = UUID.randomUUID().toString();
            consentTickets.put(ticket, user.id);
            throw Res.fail(403, ticket);
        }
        return Res.json(tokens(user, newToken(refreshTokens, user)));
    }

    /** A new access token for the refresh token sent as the cookie PiAuthSession. */
    private Res refresh(String cookie) {
        // When the cookie has no PiAuthSession, replaceFirst finds no match and returns the whole
        // cookie. That text then matches no refresh token unless the cookie is the bare token, so
        // the request gets a 401.
        String refreshToken = cookie == null ? null : cookie.replaceFirst("^.*PiAuthSession=([^;]*).*$", "$1");
        User user = refreshToken == null ? null : users.get(refreshTokens.get(refreshToken));
        if (user == null) throw Res.fail(401, "Unknown session");
        // The refresh token is sent back unchanged. Only a new access token is issued.
        return Res.json(tokens(user, refreshToken));
    }

    /** The policies to accept, as the JSON text in data.value; relative urls are under auth/. */
    private Res policies(String ticket) {
        if (!consentTickets.containsKey(ticket)) throw Res.fail(404, "Unknown escrow ticket");
        JsonArray list = new JsonArray();
        list.add(policy("/policies/privacy.html", "Privacy Policy"));
        list.add(policy("/policies/eula.html", "Terms of Use"));
        JsonObject policyData = new JsonObject();
        policyData.addProperty("queryParams", "escrowTicket=" + ticket);
        policyData.add("policyId", list);
        JsonObject data = new JsonObject();
        data.addProperty("value", StandInServer.GSON.toJson(policyData));
        JsonObject body = new JsonObject();
        body.add("data", data);
        return Res.json(body);
    }

    private Res policyPage(String name) {
        String html = StandInServer.resource("policies/" + name);
        if (html == null) throw Res.fail(404, "No such page");
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Res acceptConsent(String ticket) {
        // Removing the ticket makes each escrow ticket single-use: accepting it a second time
        // gives 400.
        User user = users.get(consentTickets.remove(ticket));
        if (user == null) throw Res.fail(400, "Unknown escrow ticket");
        user.consented = true;
        JsonObject body = tokens(user, newToken(refreshTokens, user));
        body.addProperty("code", "200");
        body.addProperty("message", "Consent accepted");
        return Res.json(body);
    }

    private Res forgotPassword(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                JsonObject body = new JsonObject();
                body.addProperty("status", "success");
                body.addProperty("message", "A reset link was sent to " + user.email);
                return Res.json(body);
            }
        }
        throw Res.fail(404, "No account uses that email address.");
    }

    private Res accountTicket() {
        String ticket = UUID.randomUUID().toString();
        accountTickets.add(ticket);
        JsonObject data = new JsonObject();
        data.addProperty("createAccountEscrow", ticket);
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return Res.json(body);
    }

    /** 201 with the new user; the user still has to accept the policies at the first login. */
    private Res createAccount(String ticket, JsonObject request) {
        if (!accountTickets.contains(ticket)) throw Res.fail(400, "Unknown escrow ticket");
        String userName = text(request, "userName"), email = text(request, "email"), password = text(request, "password");
        if (userName == null || password == null) throw Res.fail(400, "A user name and a password are needed");
        for (User user : users.values()) {
            // User names are compared without regard to case here. At login, byName matches the
            // user name exactly and only the email address without regard to case.
            if (user.userName.equalsIgnoreCase(userName)) {
                throw Res.fail(409, "Duplicate key: the user name " + userName + " is taken");
            }
            // For a user without an email address, equalsIgnoreCase(null) is false, so no clash is
            // found.
            if (email != null && email.equalsIgnoreCase(user.email)) {
                throw Res.fail(409, "Duplicate key: the email " + email + " is taken");
            }
        }
        // The ticket is removed only after the checks pass, so after a 409 the same ticket can be
        // used to retry.
        accountTickets.remove(ticket);
        String id = addUser(userName, password, email, text(request, "firstName"), text(request, "lastName"), false);
        JsonObject data = new JsonObject();
        data.addProperty("userId", id);
        data.addProperty("userName", userName);
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return Res.json(201, body);
    }

    private Res profile(String userId, String authorization) {
        // "Bearer " is stripped only at the start. A header without it is used whole as the token,
        // and userOf then fails with 401 before the 403 check is reached.
        String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        if (!userOf(token).equals(userId)) throw Res.fail(403, "Not this user's profile");
        User user = users.get(userId);
        JsonArray emails = new JsonArray();
        if (user.email != null) {
            JsonObject email = new JsonObject();
            email.addProperty("emailAddress", user.email);
            email.addProperty("isPrimary", "true");
            emails.add(email);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.id);
        data.addProperty("userName", user.userName);
        data.addProperty("firstName", user.firstName);
        data.addProperty("lastName", user.lastName);
        data.add("emails", emails);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return Res.json(body);
    }

    /** A login answer: {"status", "data": {accessToken, refreshToken, userId, expiresIn}}. */
    private JsonObject tokens(User user, String refreshToken) {
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", newToken(accessTokens, user));
        data.addProperty("refreshToken", refreshToken);
        data.addProperty("userId", user.id);
        data.addProperty("expiresIn", EXPIRES_IN);
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return body;
    }

    private static String newToken(Map<String, String> tokens, User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return token;
    }

    private static JsonObject policy(String url, String description) {
        JsonObject policy = new JsonObject();
        policy.addProperty("url", url);
        policy.addProperty("description", description);
        return policy;
    }

    /** A user by user name, or by email address. */
    private User byName(String name) {
        for (User user : users.values()) {
            if (user.userName.equals(name) || (user.email != null && user.email.equalsIgnoreCase(name))) return user;
        }
        return null;
    }
}
