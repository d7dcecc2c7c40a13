/*
 * Builds the one OkHttpClient used to reach the backend and turns its responses into Gson-mapped
 * objects or an ApiException. It also rotates the session tokens. execute sends a request and
 * reads the whole body as text. A non-2xx body becomes an ApiException through parseProblem; a
 * successful body is mapped to the requested type; a transport failure becomes an ApiException
 * with status 0 and code "network". refreshSession reads the stored refresh token and email and
 * calls executeRefresh to post a signed refresh. It retries once with a challenge attestation when
 * the server answers reattestation_required, then saves the returned tokens. getInstance lazily
 * creates one shared instance under a class lock.
 */
package com.draralio.app.net;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client for the backend API.
 * Session refresh requests are signed with the device key.
 */
public final class ApiClient {
    /** The API's base; the system property draralio.api (an origin such as http://127.0.0.1:8080/) points it elsewhere. */
    public static final String BASE_URL = System.getProperty("draralio.api", "https://app.example/") + "api/v2/";
    /**
     * Media type given to every JSON body built by buildRequestBody.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared Gson serves both the static helpers and execute.
     */
    public static final Gson gson = new Gson();
    public final Object lock = new Object();
    public final OkHttpClient client;
    public final Context context;

    /**
     * Marked volatile so that the unlocked check in getInstance sees a fully constructed client
     * when another thread created it.
     */
    public static volatile ApiClient instance;

    /**
     * The second null check inside the class lock stops two racing threads from each building a
     * client. Once the instance exists, later calls ignore their context argument.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so the client does not hold on to an
     * activity. The timeouts are 15 s to connect, 30 s per read and 60 s per write. Every call
     * through client passes through AuthInterceptor, and OkHttp consults TokenAuthenticator when a
     * response asks for authentication.
     */
    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
        this.client = new OkHttpClient.Builder()
        		.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(this))
                .authenticator(new TokenAuthenticator(this, 0))
                .build();
    }

    /**
     * Serialises the payload with the shared Gson into a UTF-8 JSON body.
     */
    public static RequestBody buildRequestBody(JsonObject payload) {
        return RequestBody.create(gson.toJson(payload), JSON);
    }

    /**
     * Copies the Problem's code, detail and deviceId into the exception. If the body is empty, is
     * not JSON or fails to parse, the exception carries only the status, so its message becomes
     * "HTTP <status>".
     */
    public static ApiException parseProblem(String bodyText, int statusCode) {
        try {
            Dto.Problem problem = gson.fromJson(bodyText, Dto.Problem.class);
            if (problem != null) {
                return new ApiException(statusCode, problem.code, problem.detail, problem.deviceId);
            }
        } catch (Exception ignored) {
        }
        return new ApiException(statusCode, null, null, null);
    }

    /** Runs a request and maps a 2xx body to {@code type}; non-2xx → ApiException. */
    public Object execute(Request request, Type type) {
        // Try-with-resources closes the response on every path, including the throw for a non-2xx
        // answer.
        try (Response response = client.newCall(request).execute()) {
            // The body is read once as a string because both the error path and the success path
            // need it; a missing body counts as empty.
            String bodyText = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                // sneakyThrow lets the checked ApiException leave this method without a throws
                // clause, so callers get no compile-time prompt to catch it.
                throw sneakyThrow(parseProblem(bodyText, response.code()));
            }
            // A null type or an empty body, for example from a 204, yields null.
            if (type == null || bodyText.isEmpty()) {
                return null;
            }
            return gson.fromJson(new StringReader(bodyText), TypeToken.get(type));
        } catch (IOException e) {
            // Status 0 marks a transport failure, which getUserMessage maps to the network error
            // text; the IOException is kept as the cause.
            ApiException failure = new ApiException(0, "network", null, null);
            failure.initCause(e);
            throw sneakyThrow(failure);
        }
    }

    /**
     * Rotates the session using the stored refresh token.
     * Returns true if the new tokens were saved.
     */
    public boolean refreshSession() {
        // The email is needed alongside the token because it selects the device key alias used for
        // signing.
        String refreshToken = SessionStore.getRefreshToken(context);
        String email = context.getApplicationContext().getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getString("email", null);
        if (refreshToken == null || email == null) {
            return false;
        }
        try {
            Response response = executeRefresh(refreshToken, email, false);
            try {
                // The server asks for a fresh attestation: retry once with a challenge.
                if (response.code() == 401 && "reattestation_required".equals(parseProblem(
                        response.body() != null ? response.body().string() : "", 401).code)) {
                    // The first response is closed before the variable is replaced, because the
                    // finally block closes only the response held at the end.
                    response.close();
                    response = executeRefresh(refreshToken, email, true);
                }
                // Any non-2xx final answer, including a second 401, returns false and leaves the
                // stored tokens untouched.
                if (!response.isSuccessful()) return false;
                Dto.Tokens tokens = gson.fromJson(response.body().string(), Dto.Tokens.class);
                // Saving under the SessionStore class lock keeps this write from interleaving with
                // other code that locks the same class.
                synchronized (SessionStore.class) {
                    SessionStore.saveTokens(context, tokens, null);
                }
                DraralioApi.saveUserPreferences(context, tokens.user);
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Every failure is folded into false: network, key store, signing, a challenge
            // ApiException or a parse error.
            return false;
        }
    }

    // Signs "refresh\n<token>\n<timestamp>" with the device key; on reattest also sends the
    // challenge id and the attestation chain for the challenge nonce.
    public Response executeRefresh(String refreshToken, String email, boolean reattest)
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
                SignatureException, UnrecoverableKeyException, CertificateException {
        // Unix time in seconds. The same value goes into both the signed text and the payload. For
        // example, token abc at timestamp 1000 signs "refresh\nabc\n1000".
        long timestamp = System.currentTimeMillis() / 1000L;
        String toSign = "refresh\n" + refreshToken + "\n" + timestamp;
        JsonObject payload = new JsonObject();
        payload.addProperty("refreshToken", refreshToken);
        payload.addProperty("timestamp", timestamp);
        payload.addProperty("signature", DeviceKey.aliasFor(email).sign(toSign.getBytes(StandardCharsets.UTF_8)));
        if (reattest) {
            Request.Builder challengeRequest = new Request.Builder();
            challengeRequest.url(BASE_URL.concat("auth/challenge"));
            // The challenge is a POST with an empty body and no content type.
            challengeRequest.method("POST", RequestBody.create(new byte[0], null));
            // This goes through execute, so a non-2xx challenge answer surfaces as an ApiException
            // and aborts the refresh.
            Dto.Challenge challenge = (Dto.Challenge) execute(challengeRequest.build(), Dto.Challenge.class);
            payload.addProperty("challengeId", challenge.challengeId);
            // The nonce arrives Base64 encoded and is decoded to raw bytes before the attestation
            // chain is built for it.
            ArrayList<String> chain = DeviceKey.attestationChain(Base64.decode(challenge.nonce, Base64.DEFAULT));
            JsonArray chainJson = new JsonArray();
            for (String entry : chain) {
                chainJson.add(entry);
            }
            payload.add("reattestationChain", chainJson);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(BASE_URL.concat("auth/refresh"));
        builder.method("POST", buildRequestBody(payload));
        Request request = builder.build();
        // The caller owns the returned response and must close it; refreshSession does this in its
        // finally block.
        return client.newCall(request).execute();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased, so the throwable is rethrown unchanged. The declared
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (E) thrown;
    }
}
