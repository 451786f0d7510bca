// Stand-in for the app's own servers: a small working replacement on the JDK's HttpServer, run on this machine by the
// tests and the start command. It keeps what it is sent and answers from that. The system property torlelia.server,
// which start() sets, points the app's server calls at it (ApiRequest.route); a call to http(s)://host/path arrives
// here as /host/path. Endpoints: the scan statistics, the coupon service, the business-card service, the profile
// service, the Facebook Graph calls /me and /me/picture, and the pictures that a run puts in or uploads.
package com.torlelia.barcode.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReplacementServer {

    public static final String PROPERTY = "torlelia.server";

    private final HttpServer server;
    private final List<Map<String, String>> statistics = new ArrayList<Map<String, String>>();
    /** coupons and cards by hash, each as the JSON that the service sends for it */
    private final Map<String, String> coupons = new HashMap<String, String>();
    private final Map<String, String> cards = new HashMap<String, String>();
    /** offer id that createCoupon gave each coupon hash; redeemCoupon takes only that one */
    private final Map<String, Long> offers = new HashMap<String, Long>();
    private final List<String> redeemed = new ArrayList<String>();
    private final List<Map<String, String>> savedCards = new ArrayList<Map<String, String>>();
    /** pictures by path (/host/path) */
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    /** accounts of the profile service by id, each as the JSON profile that the service sends (pw: md5 of the password) */
    private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    /** account id by "provider identifier" (a linked Facebook or Google id) */
    private final Map<String, String> providerLinks = new HashMap<String, String>();
    /** usernames that a password mail was sent for */
    private final List<String> passwordMails = new ArrayList<String>();
    /** Facebook users by access token: the JSON of /me, and the picture of /me/picture */
    private final Map<String, String> facebookUsers = new HashMap<String, String>();
    private final Map<String, byte[]> facebookPictures = new HashMap<String, byte[]>();

    private ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/int-stats.example/apiv2/log_scanner_activity", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "");
                    return;
                }
                Map<String, String> record = form(read(exchange.getRequestBody()));
                int count;
                synchronized (statistics) {
                    statistics.add(record);
                    count = statistics.size();
                }
                answer(exchange, 200, String.valueOf(count));
            }
        });
        server.createContext("/coupon-service.example/api/coupon/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                coupon(exchange);
            }
        });
        server.createContext("/card-service.example/api/bizcard/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                card(exchange);
            }
        });
        server.createContext("/id.profile-service.example/api/profile/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    profile(exchange);
                } catch (JSONException e) {
                    answer(exchange, 400, "");
                }
            }
        });
        server.createContext("/graph.facebook.com/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String token = form(exchange.getRequestURI().getRawQuery()).get("access_token");
                String path = exchange.getRequestURI().getPath();
                synchronized (facebookUsers) {
                    if (path.equals("/graph.facebook.com/me") && facebookUsers.containsKey(token)) {
                        answer(exchange, 200, facebookUsers.get(token));
                    } else if (path.equals("/graph.facebook.com/me/picture") && facebookPictures.containsKey(token)) {
                        // The real Graph /me/picture answers by default with a redirect to the
                        // image; this stub sends the bytes directly with status 200.
                        answer(exchange, 200, facebookPictures.get(token), "application/octet-stream");
                    } else {
                        // Any other Graph path gets this token error here, even with a known
                        // token, where the real Graph API would answer it.
                        answer(exchange, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}");
                    }
                }
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] picture;
                synchronized (pictures) {
                    picture = pictures.get(exchange.getRequestURI().getPath());
                }
                if (picture == null) {
                    answer(exchange, 404, "");
                    return;
                }
                // The JDK's URL.getContent() gives an image type an AWT image source, and Android gives a stream;
                // this type gets the stream on both, as the app's (InputStream) url.getContent() expects.
                answer(exchange, 200, picture, "application/octet-stream");
            }
        });
    }

    /**
     * checkForUpdate (GET hash, coupon_limit): 1 when that version is the current one, else 0. getCoupon (GET hash):
     * the coupon, 404 when unknown. createCoupon (POST hash, id_user): registers the coupon for the user and answers
     * with its offer id. redeemCoupon (POST hash, offer_id, id_user): 1 when the offer id is the registered one and the
     * coupon is not redeemed yet, else 0.
     */
    private void coupon(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().replaceAll("^.*/api/coupon/|/$", "");
        Map<String, String> fields = "POST".equals(exchange.getRequestMethod())
                ? form(read(exchange.getRequestBody())) : form(exchange.getRequestURI().getRawQuery());
        String hash = fields.get("hash");
        synchronized (coupons) {
            String coupon = coupons.get(hash);
            if (coupon == null) {
                answer(exchange, 404, "");
            } else if ("checkForUpdate".equals(method)) {
                String version = field(coupon, "coupon_limit");
                answer(exchange, 200, version.equals(fields.get("coupon_limit")) ? "1" : "0");
            } else if ("getCoupon".equals(method)) {
                answer(exchange, 200, coupon);
            } else if ("createCoupon".equals(method)) {
                if (!offers.containsKey(hash)) {
                    offers.put(hash, Long.valueOf(offers.size() + 1));
                }
                answer(exchange, 200, "{\"coupon_create_id\":" + offers.get(hash) + ",\"coupon_user_id\":"
                        + JSONObject.quote(fields.get("id_user")) + "}");
            } else if ("redeemCoupon".equals(method)) {
                Long offer = offers.get(hash);
                boolean redeem = offer != null && offer.toString().equals(fields.get("offer_id")) && !redeemed.contains(hash);
                if (redeem) {
                    redeemed.add(hash);
                }
                answer(exchange, 200, redeem ? "1" : "0");
            } else {
                answer(exchange, 404, "");
            }
        }
    }

    /**
     * The profile service. getProfileByUserPass (POST username, password as md5), getProfileByProviderIdentifier (GET
     * provider, identifier) and getProfileById (GET id): the profile, else -1. userExists (GET username): 1 or 0.
     * getCountries: the ISO countries as [{id, code, name}]. signUp (POST username, password, email, country): the new
     * id, -1 for a taken username. updateProfile (POST id and the fields), uploadPicture (POST id, picture as base64
     * PNG, then served at /data/id.png), addProviderIdentifier (POST id, provider, identifier), changePassword (POST
     * id, md5password) and initForgotPasswordByUsername (POST username): 1, or 0 for an unknown account.
     */
    private void profile(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestURI().getPath().replaceAll("^.*/api/profile/|/$", "");
        Map<String, String> fields = "POST".equals(exchange.getRequestMethod())
                ? form(read(exchange.getRequestBody())) : form(exchange.getRequestURI().getRawQuery());
        synchronized (accounts) {
            JSONObject account = accounts.get(fields.get("id"));
            if (fields.containsKey("username")) {
                for (JSONObject each : accounts.values()) {
                    if (each.optString("login").equals(fields.get("username"))) {
                        account = each;
                    }
                }
            }
            if ("getProfileByProviderIdentifier".equals(method)) {
                account = accounts.get(providerLinks.get(fields.get("provider") + " " + fields.get("identifier")));
            }
            if ("getProfileByUserPass".equals(method) || "getProfileByProviderIdentifier".equals(method)
                    || "getProfileById".equals(method)) {
                boolean found = account != null
                        && (!fields.containsKey("password") || account.optString("pw").equals(fields.get("password")));
                answer(exchange, 200, found ? account.toString() : "-1");
            } else if ("userExists".equals(method)) {
                answer(exchange, 200, account != null ? "1" : "0");
            } else if ("getCountries".equals(method)) {
                JSONArray countries = new JSONArray();
                for (String code : Locale.getISOCountries()) {
                    countries.put(new JSONObject().put("id", countries.length() + 1).put("code", code)
                            .put("name", new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
                }
                answer(exchange, 200, countries.toString());
            } else if ("signUp".equals(method)) {
                if (account != null) {
                    answer(exchange, 200, "-1");
                    return;
                }
                int next = accounts.size() + 1;
                while (accounts.containsKey(String.valueOf(next))) {
                    next++;
                }
                String id = String.valueOf(next);
                accounts.put(id, new JSONObject().put("id", id).put("login", fields.get("username"))
                        .put("pw", fields.get("password")).put("email", fields.get("email"))
                        .put("country", fields.get("country")));
                answer(exchange, 200, id);
            } else if (account == null) {
                answer(exchange, 200, "0");
            } else if ("updateProfile".equals(method)) {
                for (String name : new String[] {"email", "country", "firstname", "lastname", "msisdn", "city",
                        "birthdate", "gender"}) {
                    if (fields.containsKey(name)) {
                        account.put(name, fields.get(name));
                    }
                }
                answer(exchange, 200, "1");
            } else if ("uploadPicture".equals(method)) {
                putPicture("http://id.profile-service.example/data/" + account.getString("id") + ".png",
                        Base64.getDecoder().decode(fields.get("picture")));
                answer(exchange, 200, "1");
            } else if ("addProviderIdentifier".equals(method)) {
                providerLinks.put(fields.get("provider") + " " + fields.get("identifier"), account.getString("id"));
                answer(exchange, 200, "1");
            } else if ("changePassword".equals(method)) {
                account.put("pw", fields.get("md5password"));
                answer(exchange, 200, "1");
            } else if ("initForgotPasswordByUsername".equals(method)) {
                passwordMails.add(account.getString("login"));
                answer(exchange, 200, "1");
            } else {
                answer(exchange, 404, "");
            }
        }
    }

    /** getCard (GET hash): the card, 404 when unknown. saveCard (POST hash, id_user): keeps the record, answers 1. */
    private void card(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().replaceAll("^.*/api/bizcard/|/$", "");
        if ("getCard".equals(method)) {
            String card;
            synchronized (cards) {
                card = cards.get(form(exchange.getRequestURI().getRawQuery()).get("hash"));
            }
            answer(exchange, card == null ? 404 : 200, card == null ? "" : card);
        } else if ("saveCard".equals(method) && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> record = form(read(exchange.getRequestBody()));
            synchronized (savedCards) {
                savedCards.add(record);
            }
            answer(exchange, 200, "1");
        } else {
            answer(exchange, 404, "");
        }
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    /** Starts a server on a free port of this machine and points the app's server calls at it. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer replacement = new ReplacementServer();
        replacement.server.start();
        System.setProperty(PROPERTY, "http://localhost:" + replacement.server.getAddress().getPort());
        return replacement;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    /** The statistics records received so far, each with the form fields that it was posted with. */
    public List<Map<String, String>> statistics() {
        synchronized (statistics) {
            return new ArrayList<Map<String, String>>(statistics);
        }
    }

    /** Puts a coupon in, or replaces it: the JSON that getCoupon sends for the hash (the path after c.torlelia.me/). */
    public void putCoupon(String hash, String json) {
        synchronized (coupons) {
            coupons.put(hash, json);
        }
    }

    /** The hashes of the coupons redeemed so far. */
    public List<String> redeemedCoupons() {
        synchronized (coupons) {
            return new ArrayList<String>(redeemed);
        }
    }

    /** Puts a business card in: the JSON that getCard sends for the hash (the path after ct.torlelia.me/). */
    public void putCard(String hash, String json) {
        synchronized (cards) {
            cards.put(hash, json);
        }
    }

    /** The saveCard records received so far, each with its form fields. */
    public List<Map<String, String>> savedCards() {
        synchronized (savedCards) {
            return new ArrayList<Map<String, String>>(savedCards);
        }
    }

    /** Puts a picture in under an http URL of the app's services, and returns that URL. */
    public String putPicture(String url, byte[] png) {
        synchronized (pictures) {
            pictures.put(url.replaceFirst("^https?:/", ""), png);
        }
        return url;
    }

    /**
     * Puts an account of the profile service in, or replaces it: the JSON profile that the service sends for it, with
     * "id", "login" and "pw" (the md5 of the password), and the Facebook and Google ids linked to it (null for none).
     */
    public void putAccount(String json, String facebookId, String googleId) throws JSONException {
        JSONObject account = new JSONObject(json);
        synchronized (accounts) {
            accounts.put(account.getString("id"), account);
            if (facebookId != null) {
                providerLinks.put("Facebook " + facebookId, account.getString("id"));
            }
            if (googleId != null) {
                providerLinks.put("Google " + googleId, account.getString("id"));
            }
        }
    }

    /** The account with this id as the service keeps it, with the Facebook and Google ids linked to it; null if none. */
    public JSONObject account(String id) throws JSONException {
        synchronized (accounts) {
            if (!accounts.containsKey(id)) {
                return null;
            }
            JSONObject account = new JSONObject(accounts.get(id).toString());
            for (Map.Entry<String, String> link : providerLinks.entrySet()) {
                if (link.getValue().equals(id)) {
                    int space = link.getKey().indexOf(' ');
                    account.put(link.getKey().substring(0, space), link.getKey().substring(space + 1));
                }
            }
            return account;
        }
    }

    /** The usernames that a password mail was sent for so far. */
    public List<String> passwordMails() {
        synchronized (accounts) {
            return new ArrayList<String>(passwordMails);
        }
    }

    /** Puts a Facebook user in: the JSON that the Graph call /me sends for the access token, and its picture. */
    public void putFacebookUser(String accessToken, String json, byte[] picture) {
        synchronized (facebookUsers) {
            facebookUsers.put(accessToken, json);
            facebookPictures.put(accessToken, picture);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int length;
        while ((length = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, length);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            if (pair.length() > 0) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        answer(exchange, status, body.getBytes("UTF-8"), "text/plain; charset=UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
