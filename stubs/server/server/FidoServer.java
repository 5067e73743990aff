/*
 * Stand-in for the FIDO UAF 1.0 server behind the app's simple authentication (FidoUtil): an HTTP
 * server (JDK com.sun.net.httpserver) on 127.0.0.1 at fido_server_url (config.xml), state in memory.
 * It checks what it receives with the app's own UAF library (com.zenteren.fido.uaf).
 * <base> is http://127.0.0.1:<port>/; the AppID of every message it issues is <base>facets.
 *
 * GET <base>facets
 *   200, application/fido.trusted-apps+json, the TrustedFacets list (FIDO AppID and Facet 1.0):
 *   {"trustedFacets":[{"version":{"major":1,"minor":0},"ids":[...]}]}
 *   ids: "android:apk-key-hash:<Base64 of the SHA-1 of the signing certificate, no padding>" for
 *   each signing certificate of the package that launch() is given (of its package name when it has
 *   none, as under Robolectric, which is what the SDK's client computes then),
 *   then the AppID's origin "http://127.0.0.1:<port>". To trust another facet (e.g. the id the
 *   SDK's facet logic computes), add it: server.facetIds.add("android:apk-key-hash:...").
 * GET|POST <base>reg/request?username=U&uvType=PASSCODE|FINGERPRINT  (parameters in the query or
 *   a form body)
 *   200, application/fido+uaf, the UAF protocol message (one RegistrationRequest):
 *   [{"header":{"upv":{"major":1,"minor":0},"op":"Reg","appID":"<base>facets","serverData":"<S>"},
 *     "challenge":"<C>","username":"U",
 *     "policy":{"accepted":[[{"userVerification":4,"assertionSchemes":["UAFV1TLV"]}]]}}]
 *   C: 32 fresh random bytes, base64url, kept until a response spends it; S: opaque, tied to C.
 *   userVerification: PASSCODE 4 (USER_VERIFY_PASSCODE), FINGERPRINT 2 (USER_VERIFY_FINGERPRINT).
 *   No username or another uvType: status 1400.
 * POST <base>reg/response
 *   Body: the client's UAF protocol message, a RegistrationResponse array
 *   [{"header":{<as issued>},"fcParams":"<base64url>","assertions":[{"assertionScheme":"UAFV1TLV",
 *     "assertion":"<base64url TLV>"}]}], or the UAFMessage holding it {"uafProtocolMessage":"[...]"}.
 *   Status 1200 once every assertion passed; the registrations (username, aaid, keyID) are kept.
 *   1400: malformed (JSON, header upv/op, fcParams, assertion TLV); 1491: the challenge was not
 *   issued here or is spent, or serverData is not the one issued with it (the challenge is spent
 *   by any response that names it); 1498: appID (header or fcParams) not this server's, scheme not
 *   UAFV1TLV, final challenge not SHA-256(fcParams); 1496: the signature does not verify.
 * GET|POST <base>dereg/request?username=U[&aaid=A]
 *   200, application/fido+uaf: [{"header":{"upv":{"major":1,"minor":0},"op":"Dereg",
 *     "appID":"<base>facets"},"authenticators":[{"aaid":"<aaid>","keyID":"<base64url>"},...]}]
 *   listing U's registrations (those of aaid A only, when given), which are forgotten at once.
 *   No username: 1400; no such registration: 1404.
 * A status answer is {"statusCode":N,"description":"..."}, application/json, HTTP 200 for 1200,
 * 404 for 1404, else 400. Any other path: 1404.
 */
package server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenteren.fido.uaf.application.UAFMessage;
import com.zenteren.fido.uaf.auth.assertion.RegAssertion;
import com.zenteren.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.auth.crypto.SignatureVerifier;
import com.zenteren.fido.uaf.metadata.Registry;
import com.zenteren.fido.uaf.protocol.Operation;
import com.zenteren.fido.uaf.protocol.OperationHeader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FidoServer {
    static final String UAFV1TLV = "UAFV1TLV";

    /** Facet ids listed before the AppID's origin. */
    public final List<String> facetIds = new CopyOnWriteArrayList<>();

    private final Map<String, String[]> pending = new HashMap<>(); // challenge -> {serverData, username}
    private final List<String[]> registrations = new ArrayList<>(); // {username, aaid, keyID}
    private HttpServer http;

    /** Starts on 127.0.0.1 at the port of the context's fido_server_url, trusting its package's signing certificates. */
    public static FidoServer launch(Context context) throws Exception {
        FidoServer server = new FidoServer();
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        for (Signature signature : signatures == null ? new Signature[0] : signatures) {
            server.facetIds.add(apkKeyHash(signature.toByteArray()));
        }
        if (server.facetIds.isEmpty()) {
            // an unsigned package: the SDK's client hashes its package name instead
            server.facetIds.add(apkKeyHash(context.getPackageName().getBytes()));
        }
        server.start(URI.create(context.getString(com.kt.ktmyr.R.string.fido_server_url)).getPort());
        return server;
    }

    /** The facet id of an Android app signed with the certificate (FIDO AppID and Facet). */
    public static String apkKeyHash(byte[] certificate) throws Exception {
        return "android:apk-key-hash:" + Base64.getEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String appID() {
        return baseUrl() + "facets";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestHeaders().getFirst("Content-Type") != null
                    && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            switch (exchange.getRequestURI().getPath()) {
            case "/facets":
                answer = map("trustedFacets", List.of(map("version", version(), "ids", facets())));
                break;
            case "/reg/request":
                answer = regRequest(params.get("username"), params.get("uvType"));
                break;
            case "/reg/response":
                regResponse(new String(body, StandardCharsets.UTF_8));
                answer = new Status(1200, "OK");
                break;
            case "/dereg/request":
                answer = deregRequest(params.get("username"), params.get("aaid"));
                break;
            default:
                answer = new Status(1404, "Not Found");
            }
        } catch (Status status) {
            answer = status;
        } catch (RuntimeException e) {
            answer = new Status(1400, "Bad Request: " + e);
        }
        int code = 200;
        String type = exchange.getRequestURI().getPath().equals("/facets")
                ? "application/fido.trusted-apps+json" : "application/fido+uaf";
        if (answer instanceof Status) {
            Status status = (Status) answer;
            code = status.code == 1200 ? 200 : status.code == 1404 ? 404 : 400;
            type = "application/json";
            answer = map("statusCode", status.code, "description", status.getMessage());
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private List<String> facets() {
        List<String> ids = new ArrayList<>(facetIds);
        ids.add(baseUrl().substring(0, baseUrl().length() - 1));
        return ids;
    }

    private Object regRequest(String username, String uvType) throws Status {
        int userVerification;
        if ("PASSCODE".equals(uvType)) {
            userVerification = Registry.User_Verify_Passcode;
        } else if ("FINGERPRINT".equals(uvType)) {
            userVerification = Registry.User_Verify_Fingerprint;
        } else {
            throw new Status(1400, "Bad Request: uvType " + uvType);
        }
        if (username == null || username.isEmpty()) {
            throw new Status(1400, "Bad Request: no username");
        }
        String challenge = random();
        String serverData = random();
        synchronized (this) {
            pending.put(challenge, new String[] { serverData, username });
        }
        Map<String, Object> criteria = map("userVerification", userVerification, "assertionSchemes", List.of(UAFV1TLV));
        return List.of(map("header", header(Operation.Reg, serverData), "challenge", challenge, "username", username,
                "policy", map("accepted", List.of(List.of(criteria)))));
    }

    /** Checks a registration response; returns normally only when it is accepted and kept. */
    private void regResponse(String body) throws Status {
        JsonObject response;
        String fcParams;
        JsonObject finalChallenge;
        OperationHeader header;
        try {
            JsonElement root = JsonParser.parseString(body);
            String message = root.isJsonObject() ? root.getAsJsonObject().get("uafProtocolMessage").getAsString() : body;
            response = UAFMessage.selectRequest(message);
            header = UAFMessage.header(response);
            fcParams = response.get("fcParams").getAsString();
            finalChallenge = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(fcParams),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Status(1400, "Bad Request: " + e.getMessage());
        }
        if (header.getOp() != Operation.Reg) {
            throw new Status(1400, "Bad Request: op " + header.getOp());
        }
        String challenge = string(finalChallenge, "challenge");
        String[] issued;
        synchronized (this) {
            issued = challenge == null ? null : pending.remove(challenge);
        }
        if (issued == null || !issued[0].equals(header.getServerData())) {
            throw new Status(1491, "Request Invalid: challenge or serverData not issued or already used");
        }
        // Only the appID and challenge inside fcParams are checked here; its facetID is never
        // matched against the trusted facets served at /facets, as a UAF server does for the facet
        // that sent the response.
        if (!appID().equals(header.getAppID()) || !appID().equals(string(finalChallenge, "appID"))) {
            throw new Status(1498, "Unacceptable Content: appID");
        }
        List<String[]> accepted = new ArrayList<>();
        try {
            for (JsonElement element : response.getAsJsonArray("assertions")) {
                JsonObject assertion = element.getAsJsonObject();
                if (!UAFV1TLV.equals(string(assertion, "assertionScheme"))) {
                    throw new Status(1498, "Unacceptable Content: assertionScheme");
                }
                RegAssertion reg = RegAssertionDecoder.decode(Base64.getUrlDecoder().decode(string(assertion, "assertion")));
                if (!Arrays.equals(reg.getFinalChallenge(), CryptoHelper.hashWithSHA256(fcParams.getBytes(StandardCharsets.UTF_8)))) {
                    throw new Status(1498, "Unacceptable Content: final challenge is not the hash of fcParams");
                }
                boolean verified;
                try {
                    verified = SignatureVerifier.verifySignature(reg);
                } catch (Exception e) {
                    verified = false;
                }
                if (!verified) {
                    throw new Status(1496, "Unacceptable Attestation: signature not verified");
                }
                accepted.add(new String[] { issued[1], new String(reg.getAAID(), StandardCharsets.UTF_8),
                        Base64.getUrlEncoder().withoutPadding().encodeToString(reg.getKeyId()) });
            }
        } catch (Status status) {
            throw status;
        } catch (Exception e) {
            throw new Status(1400, "Bad Request: assertion " + e.getMessage());
        }
        if (accepted.isEmpty()) {
            throw new Status(1400, "Bad Request: no assertion");
        }
        synchronized (this) {
            for (String[] registration : accepted) {
                forget(registration[0], registration[1], registration[2]);
                registrations.add(registration);
            }
        }
    }

    private synchronized Object deregRequest(String username, String aaid) throws Status {
        if (username == null || username.isEmpty()) {
            throw new Status(1400, "Bad Request: no username");
        }
        List<String[]> gone = forget(username, aaid, null);
        if (gone.isEmpty()) {
            throw new Status(1404, "Not Found: no registration");
        }
        List<Object> authenticators = new ArrayList<>();
        for (String[] registration : gone) {
            authenticators.add(map("aaid", registration[1], "keyID", registration[2]));
        }
        return List.of(map("header", header(Operation.Dereg, null), "authenticators", authenticators));
    }

    /** Removes and returns the user's registrations; a null aaid or keyID matches any. */
    private List<String[]> forget(String username, String aaid, String keyID) {
        List<String[]> gone = new ArrayList<>();
        for (Iterator<String[]> it = registrations.iterator(); it.hasNext();) {
            String[] r = it.next();
            if (r[0].equals(username) && (aaid == null || r[1].equals(aaid)) && (keyID == null || r[2].equals(keyID))) {
                gone.add(r);
                it.remove();
            }
        }
        return gone;
    }

    private Map<String, Object> header(Operation op, String serverData) {
        Map<String, Object> header = map("upv", version(), "op", op.name(), "appID", appID());
        if (serverData != null) {
            header.put("serverData", serverData);
        }
        return header;
    }

    private static Map<String, Object> version() {
        return map("major", 1, "minor", 0);
    }

    private static String random() {
        byte[] bytes = new byte[32];
        CryptoHelper.generateRandom(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A UAF status answer (statusCode, description), thrown where the check ends. */
    private static final class Status extends Exception {
        final int code;

        Status(int code, String description) {
            super(description);
            this.code = code;
        }
    }
}
