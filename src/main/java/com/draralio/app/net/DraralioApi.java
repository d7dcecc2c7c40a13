/*
 * Wraps the v2 REST endpoints for jobs, links, feedback, screenshots, profiles, seeding tasks, the
 * push token and device-bound login. Read calls build a URL with buildApiRequest and send it
 * through execute as a GET. Write calls build their request by hand and pass it to
 * ApiClient.execute, with a response type or with null when the reply is ignored. Login fetches a
 * challenge nonce, then creates or reuses the DeviceKey and posts the credentials with device
 * proof. It then flags the key alias in the "draralio_device_keys" preferences, stores the tokens
 * through SessionStore and writes the user through saveUserPreferences. Screenshot uploads hash
 * the PNG and sign a newline-joined field string with the key for the given email.
 */
package com.draralio.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.StrongBoxUnavailableException;
import android.util.Base64;

import com.draralio.app.GetterAndSetters.User;
import com.draralio.app.ui.jobs.LinkFilter;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Calls to the app's v2 REST API. */
public abstract class DraralioApi {

    /** Paged list of jobs, all of them or only the active ones. */
    public static Dto.Paged getJobs(Context context, int pageNumber, boolean onlyActive) {
        // The page size is fixed at 20. For example, page 2 with onlyActive true requests
        // jobs?page=2&pageSize=20&status=active.
        HttpUrl.Builder url = buildApiRequest("jobs");
        url.addQueryParameter("page", String.valueOf(pageNumber));
        url.addQueryParameter("pageSize", String.valueOf(20));
        url.addQueryParameter("status", onlyActive ? "active" : "all");
        // execute returns Object, so the cast only holds if the response type matches Dto.Paged.
        return (Dto.Paged) execute(context, url.build(), new JobsPageType().getType());
    }

    /** A single job. */
    public static Dto.Job getJob(Context context, String jobId) throws ApiException {
        HttpUrl.Builder url = buildApiRequest("jobs");
        // addPathSegment percent-encodes the id as a single segment, so a "/" inside jobId cannot
        // add a path level.
        url.addPathSegment(jobId);
        return (Dto.Job) execute(context, url.build(), Dto.Job.class);
    }

    /** Paged link list for one job, with optional filtering. */
    public static Dto.Paged getJobLinks(int pageNumber, Context context, LinkFilter filters, String jobId) {
        HttpUrl.Builder url = buildApiRequest("jobs");
        url.addPathSegment(jobId);
        url.addPathSegment("links");
        url.addQueryParameter("troopsOnly", "false");
        url.addQueryParameter("page", String.valueOf(pageNumber));
        url.addQueryParameter("pageSize", String.valueOf(20));

        // A null filter sends none of the optional parameters. A non-null filter must have a
        // non-null query, because isEmpty is called on it.
        if (filters != null) {
            String query = filters.query;
            if (!query.isEmpty()) {
                url.addQueryParameter("q", query);
            }
            // Each flag adds its parameter only when true. A false flag is left out rather than
            // sent as "false".
            if (filters.sortMostLeft) {
                url.addQueryParameter("sort", "most_left");
            }
            if (filters.notUsed) {
                url.addQueryParameter("notUsed", "true");
            }
            if (filters.hideDone) {
                url.addQueryParameter("hideDone", "true");
            }
        }
        return (Dto.Paged) execute(context, url.build(), new LinksPageType().getType());
    }

    /** A single link of a job, or null when the server answers 404. */
    public static Dto.Link getJobLink(Context context, String jobId, String linkId) throws ApiException {
        try {
            // The client throws ApiException without declaring it; this lets it be caught here.
            if (false) {
                throw (ApiException) null;
            }
            HttpUrl.Builder url = buildApiRequest("jobs");
            url.addPathSegment(jobId);
            url.addPathSegment("links");
            url.addPathSegment(linkId);
            return (Dto.Link) execute(context, url.build(), Dto.Link.class);
        } catch (ApiException e) {
            // Only a 404 becomes a null result. Every other API error reaches the caller
            // unchanged.
            if (e.statusCode != 404) {
                throw e;
            }
            return null;
        }
    }

    /**
     * Logs in with a signed server challenge. With {@code newKey} the device key is made anew and its
     * attestation chain is sent; else the existing key's public key, signature and reattestation chain.
     */
    public static Dto.Tokens login(Context context, String email, String password, DeviceKey deviceKey, boolean newKey)
            throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            UnrecoverableKeyException, CertificateException {
        // The challenge is a POST with an empty body, and a null media type means no Content-Type
        // is set.
        ApiClient client = ApiClient.getInstance(context);
        Request.Builder challengeRequest = new Request.Builder();
        challengeRequest.url(ApiClient.BASE_URL.concat("auth/challenge"));
        byte[] emptyBody = new byte[0];
        ArrayList<String> attestationChain = null;
        challengeRequest.method("POST", RequestBody.create(emptyBody, null));
        Dto.Challenge challenge = (Dto.Challenge) client.execute(challengeRequest.build(), Dto.Challenge.class);
        // The decoded nonce has two uses. It is the attestation challenge when a key is generated,
        // and it is the data signed when an existing key is reused.
        byte[] nonce = Base64.decode(challenge.nonce, Base64.DEFAULT);
        JsonObject device = new JsonObject();
        if (newKey) {
            // The old key and its alias flag are removed before generation, so a flag set by an
            // earlier login does not outlive the key it described.
            deviceKey.deleteKey();
            context.getApplicationContext().getSharedPreferences("draralio_device_keys", Context.MODE_PRIVATE).edit()
                    .remove(deviceKey.alias).apply();
            // StrongBox is only requested on API 28 and above, and only when the device reports
            // the StrongBox keystore feature.
            boolean strongBox = Build.VERSION.SDK_INT >= 28
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
            try {
                deviceKey.generateKey(nonce, strongBox);
            } catch (Exception e) {
                // A StrongBox failure, thrown directly or as the cause, retries without StrongBox
                // but keeps the nonce. Any other failure retries with no nonce and no StrongBox.
                // If the retry throws, the exception leaves login.
                if (strongBox && (e instanceof StrongBoxUnavailableException
                        || e.getCause() instanceof StrongBoxUnavailableException)) {
                    deviceKey.generateKey(nonce, false);
                } else {
                    deviceKey.generateKey(null, false);
                }
            }
            attestationChain = new ArrayList<>();
            Certificate[] certificateChain = DeviceKey.getKeyStore().getCertificateChain(deviceKey.alias);
            // The chain is only sent when it has more than one certificate. A lone certificate
            // leaves the list empty, so a new key also takes the publicKey/signature branch below.
            if (certificateChain != null && certificateChain.length > 1) {
                for (Certificate certificate : certificateChain) {
                    // NO_WRAP makes each certificate one string with no line breaks.
                    attestationChain.add(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
                }
            }
        }
        JsonNull jsonNull = JsonNull.INSTANCE;
        // attestationChain is null when newKey is false and empty when the chain was too short.
        // Both cases fall to the reattestation branch.
        if (attestationChain != null && !attestationChain.isEmpty()) {
            JsonArray chain = new JsonArray();
            for (String certificate : attestationChain) {
                chain.add(certificate == null ? jsonNull : new JsonPrimitive(certificate));
            }
            device.add("attestationChain", chain);
        } else {
            // This branch expects a key to be stored under deviceKey.alias already.
            // KeyStore.getCertificate returns null for an unknown alias, and the getPublicKey call
            // then throws.
            device.addProperty("publicKey", Base64.encodeToString(
                    DeviceKey.getKeyStore().getCertificate(deviceKey.alias).getPublicKey().getEncoded(), Base64.NO_WRAP));
            // The signature covers the raw nonce bytes, which proves possession of the existing
            // key for this challenge.
            device.addProperty("signature", deviceKey.sign(nonce));
            ArrayList reattestation = DeviceKey.attestationChain(nonce);
            JsonArray chain = new JsonArray();
            for (String certificate : (ArrayList<String>) reattestation) {
                chain.add(certificate == null ? jsonNull : new JsonPrimitive(certificate));
            }
            device.add("reattestationChain", chain);
        }
        // The device fields are sent in both branches. appVersionCode 22 is the same value
        // AuthInterceptor puts in X-App-Version.
        device.addProperty("model", Build.MANUFACTURER + " " + Build.MODEL);
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        device.addProperty("appVersionCode", 22);
        device.addProperty("legacyAndroidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        // The challengeId ties this login to the nonce fetched and signed above.
        body.addProperty("challengeId", challenge.challengeId);
        body.add("device", device);
        Dto.Tokens tokens;
        try {
            // The client throws ApiException without declaring it; this lets it be caught here.
            if (false) {
                throw (ApiException) null;
            }
            ApiClient loginClient = ApiClient.getInstance(context);
            Request.Builder loginRequest = new Request.Builder();
            loginRequest.url(ApiClient.BASE_URL.concat("auth/login"));
            loginRequest.method("POST", ApiClient.buildRequestBody(body));
            tokens = (Dto.Tokens) loginClient.execute(loginRequest.build(), Dto.Tokens.class);
        } catch (ApiException e) {
            // A pending-approval reply flags the alias just as a success does. The exception is
            // still rethrown, so the caller sees the pending state.
            if ("device_pending_approval".equals(e.code)) {
                context.getApplicationContext().getSharedPreferences("draralio_device_keys", Context.MODE_PRIVATE).edit()
                        .putBoolean(deviceKey.alias, true).apply();
            }
            throw e;
        }
        // This runs on success only. The alias flag is set first, then the tokens are stored, then
        // the user fields are written.
        context.getApplicationContext().getSharedPreferences("draralio_device_keys", Context.MODE_PRIVATE).edit()
                .putBoolean(deviceKey.alias, true).apply();
        SessionStore.saveTokens(context, tokens, email);
        saveUserPreferences(context, tokens.user);
        return tokens;
    }

    /** Multipart upload of one captured screenshot, signed with the device key. */
    public static Dto.Uploaded uploadScreenshot(Context context, String email, byte[] png, ScreenshotUpload upload) throws IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
            CertificateException {
        // Each email has its own device key alias, and that key signs the upload.
        DeviceKey deviceKey = DeviceKey.aliasFor(email);
        StringBuilder shotHashBuilder = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving 64 characters. A byte of -1
        // formats as "ff" and 10 as "0a".
        for (byte b : MessageDigest.getInstance("SHA-256").digest(png)) {
            shotHashBuilder.append(String.format("%02x", b));
        }
        String shotHash = shotHashBuilder.toString();

        // The prefix, the field order and the "\n" separators make up the signed message, so
        // changing any of them changes the signature. A null field is joined as the text "null".
        String signed = "screenshot"
                + "\n" + shotHash
                + "\n" + upload.id
                + "\n" + upload.jobId
                + "\n" + upload.linkId
                + "\n" + upload.scType
                + "\n" + upload.capturedAt
                + "\n" + upload.deviceId;
        String signature = deviceKey.sign(signed.getBytes(StandardCharsets.UTF_8));

        MultipartBody.Builder body = new MultipartBody.Builder();
        body.setType(MultipartBody.FORM);
        body.addFormDataPart("screenshot", "screenshot.png", RequestBody.create(png, PNG_MEDIA_TYPE));
        body.addFormDataPart("clientId", upload.id);
        body.addFormDataPart("jobId", upload.jobId);
        body.addFormDataPart("linkId", upload.linkId);
        body.addFormDataPart("screenshotType", upload.scType);
        body.addFormDataPart("capturedAt", upload.capturedAt);
        body.addFormDataPart("signature", signature);
        // The integrity part carries deviceId, which is also the last line of the signed string.
        body.addFormDataPart("integrity", upload.deviceId);
        // A synced upload is labelled "offline" and an unsynced one "online".
        body.addFormDataPart("type", upload.synced ? "offline" : "online");

        // These optional fields are not part of the signed string. Each is sent only when
        // addFormField accepts its value.
        addFormField(body, "profileId", upload.profileId);
        addFormField(body, "profileName", upload.profileName);
        addFormField(body, "profileUrl", upload.profileUrl);
        addFormField(body, "postLink", upload.postLink);
        addFormField(body, "link", upload.link);
        addFormField(body, "message", upload.message);
        addFormField(body, "mainCommentLink", upload.mainCommentLink);

        ApiClient client = ApiClient.getInstance(context);
        Request.Builder request = new Request.Builder();
        request.url(ApiClient.BASE_URL.concat("screenshots"));
        request.method("POST", body.build());
        return (Dto.Uploaded) client.execute(request.build(), Dto.Uploaded.class);
    }

    /** Paged list of seeding tasks in the given scope. */
    public static Dto.Paged getSeedingTasks(int pageNumber, int pageSize, Context context, String scope) {
        HttpUrl.Builder url = buildApiRequest("seeding/tasks");
        url.addQueryParameter("scope", scope);
        url.addQueryParameter("page", String.valueOf(pageNumber));
        url.addQueryParameter("pageSize", String.valueOf(pageSize));
        return (Dto.Paged) execute(context, url.build(), new PostingTasksPageType().getType());
    }

    /** Multipart upload of one screenshot for a seeding task, signed with the device key. */
    public static Dto.Uploaded uploadSeedingScreenshot(Context context, String email, byte[] png, ScreenshotUpload upload) throws IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
            CertificateException {
        DeviceKey deviceKey = DeviceKey.aliasFor(email);
        StringBuilder shotHashBuilder = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(png)) {
            shotHashBuilder.append(String.format("%02x", b));
        }
        String shotHash = shotHashBuilder.toString();

        // The seeding message uses its own prefix and signs taskId and postLink in place of the
        // job, link and type fields.
        String signed = "seeding-screenshot"
                + "\n" + shotHash
                + "\n" + upload.id
                + "\n" + upload.taskId
                + "\n" + upload.postLink
                + "\n" + upload.capturedAt
                + "\n" + upload.deviceId;
        String signature = deviceKey.sign(signed.getBytes(StandardCharsets.UTF_8));

        MultipartBody.Builder body = new MultipartBody.Builder();
        body.setType(MultipartBody.FORM);
        body.addFormDataPart("screenshot", "screenshot.png", RequestBody.create(png, PNG_MEDIA_TYPE));
        body.addFormDataPart("clientId", upload.id);
        body.addFormDataPart("capturedAt", upload.capturedAt);
        body.addFormDataPart("postLink", upload.postLink);
        body.addFormDataPart("signature", signature);
        body.addFormDataPart("integrity", upload.deviceId);
        body.addFormDataPart("type", upload.synced ? "offline" : "online");

        addFormField(body, "profileId", upload.profileId);
        addFormField(body, "profileName", upload.profileName);

        ApiClient client = ApiClient.getInstance(context);
        Request.Builder request = new Request.Builder();
        // The upload goes to seeding/tasks/{taskId}/screenshot, with taskId encoded as one
        // segment.
        HttpUrl.Builder url = buildApiRequest("seeding/tasks");
        url.addPathSegment(upload.taskId);
        url.addPathSegment("screenshot");
        request.url(url.build());
        request.method("POST", body.build());
        return (Dto.Uploaded) client.execute(request.build(), Dto.Uploaded.class);
    }

    /** Returns a seeding task to the available pool. */
    public static void releaseSeedingTask(Context context, String taskId) {
        ApiClient client = ApiClient.getInstance(context);
        Request.Builder request = new Request.Builder();
        HttpUrl.Builder url = buildApiRequest("seeding/tasks");
        url.addPathSegment(taskId);
        url.addPathSegment("release");
        request.url(url.build());
        // An empty POST is sent, and the null response type means the reply is not parsed.
        request.method("POST", RequestBody.create(new byte[0], null));
        client.execute(request.build(), null);
    }

    /** Paged list of feedback, optionally for one job. */
    public static Dto.Paged getFeedback(int pageNumber, Context context, String jobId) {
        HttpUrl.Builder url = buildApiRequest("feedback");
        url.addQueryParameter("status", "all");
        url.addQueryParameter("page", String.valueOf(pageNumber));
        url.addQueryParameter("pageSize", String.valueOf(20));
        // Unlike getScreenshots, the literal text "null" is also treated as no job here.
        if (jobId != null && !jobId.isEmpty() && !"null".equals(jobId)) {
            url.addQueryParameter("jobId", jobId);
        }
        return (Dto.Paged) execute(context, url.build(), new FeedbacksPageType().getType());
    }

    /** Marks the given feedback ids as seen. */
    public static void markFeedbackSeen(Context context, List feedbackIds) {
        // An empty list returns before any request is made.
        if (feedbackIds.isEmpty()) {
            return;
        }
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        // The raw List is cast element by element, so an element that is not a String throws
        // ClassCastException.
        for (String feedbackId : (List<String>) feedbackIds) {
            ids.add(feedbackId == null ? JsonNull.INSTANCE : new JsonPrimitive(feedbackId));
        }
        body.add("ids", ids);
        ApiClient client = ApiClient.getInstance(context);
        Request.Builder request = new Request.Builder();
        request.url(ApiClient.BASE_URL.concat("feedback/seen"));
        request.method("POST", ApiClient.buildRequestBody(body));
        client.execute(request.build(), null);
    }

    /** Recent screenshots, optionally for one job. */
    public static Dto.Paged getScreenshots(Context context, String jobId) {
        HttpUrl.Builder url = buildApiRequest("screenshots");
        // Page 1 with 10 items is fixed, and total=false is sent on every call.
        url.addQueryParameter("page", String.valueOf(1));
        url.addQueryParameter("pageSize", String.valueOf(10));
        url.addQueryParameter("total", "false");
        if (jobId != null && !jobId.isEmpty()) {
            url.addQueryParameter("jobId", jobId);
        }
        return (Dto.Paged) execute(context, url.build(), new ScreenshotsPageType().getType());
    }

    /** The profiles that are not hidden. */
    public static List getProfiles(Context context) {
        HttpUrl.Builder url = buildApiRequest("profiles");
        url.addQueryParameter("hidden", String.valueOf(false));
        return (List) execute(context, url.build(), new ProfilesListType().getType());
    }

    /** Registers this device's push token. */
    public static void updatePushToken(Context context, String fcmToken) {
        JsonObject body = new JsonObject();
        body.addProperty("fcmToken", fcmToken);
        ApiClient client = ApiClient.getInstance(context);
        Request.Builder request = new Request.Builder();
        request.url(ApiClient.BASE_URL.concat("devices/current/push-token"));
        // The push token is sent with PUT rather than POST, and the reply is ignored.
        request.method("PUT", ApiClient.buildRequestBody(body));
        client.execute(request.build(), null);
    }

    /** Stores the user in the user preferences. */
    public static void saveUserPreferences(Context context, Dto.User user) {
        // A null user leaves the stored preferences untouched.
        if (user == null) {
            return;
        }
        // The arguments are positional, and the constants fill the slots Dto.User has no data for.
        // isAgent is true only for the exact role "Agent". A null team becomes the texts "null"
        // and "None".
        User model = new User(
                user.id,
                user.fullName,
                user.email,
                "",
                Boolean.FALSE,
                "",
                Boolean.valueOf("Agent".equals(user.role)),
                user.teamId != null ? user.teamId : "null",
                user.teamName != null ? user.teamName : "None",
                user.role,
                Boolean.valueOf(user.isVerified),
                Boolean.FALSE
        );

        SharedPreferences.Editor editor = context.getSharedPreferences("Draralio_UserPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("id", model.getId());
        editor.putString("userName", model.getUserName());
        editor.putString("email", model.getEmail());
        editor.putBoolean("blocked", model.getBlocked());
        editor.putString("registerAs", model.getRegisterAs());
        editor.putBoolean("isAgent", model.getIsAgent());
        editor.putString("teamId", model.getTeamId());
        editor.putString("teamName", model.getTeamName());
        editor.putString("role", model.getRole());
        editor.putBoolean("verified", model.getVerify());
        editor.putBoolean("verificationrequired", model.getVerificationRequired());
        // commit writes synchronously, unlike the apply calls used for the device-key flags in
        // login.
        editor.commit();
    }

    /**
     * Assigned once in the static block at the end of the class.
     */
    public static final MediaType PNG_MEDIA_TYPE;

    /** Shared GET request helper. */
    public static Object execute(Context context, HttpUrl url, Type responseType) {
        ApiClient client = ApiClient.getInstance(context);
        Request.Builder request = new Request.Builder();
        request.url(url);
        // Every read call goes through this GET with no body.
        request.method("GET", null);
        return client.execute(request.build(), responseType);
    }

    /** Adds the form field unless the value is null, empty or "null". */
    public static void addFormField(MultipartBody.Builder body, String name, String value) {
        // The text "null" is skipped along with null and empty, so absent values sent as that text
        // are also left out.
        if (value != null && !value.isEmpty() && !"null".equals(value)) {
            body.addFormDataPart(name, value);
        }
    }

    public static HttpUrl.Builder buildApiRequest(String path) {
        // The path is appended as text, so "seeding/tasks" yields two segments here. HttpUrl.get
        // throws IllegalArgumentException if the result is not a valid http or https URL.
        return HttpUrl.get(ApiClient.BASE_URL.concat(path)).newBuilder();
    }

    static {
        // MediaType.get throws on a malformed type, so a bad value here would fail class
        // initialisation.
        PNG_MEDIA_TYPE = MediaType.get("image/png");
    }
}
