package com.draralio.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.StrongBoxUnavailableException;
import android.util.Base64;

import b7.r_2;

import com.draralio.app.GetterAndSetters.User;
import com.draralio.app.ui.jobs.JobItem;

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
import java.util.regex.Pattern;

/** Calls to the app's v2 REST API. */
public abstract class DraralioApi {

    /** Paged list of jobs, all of them or only the active ones. */
    public static Dto.Paged getJobs(Context context, int pageNumber, boolean onlyActive) {
        // Page size is fixed at 20, and status is either active or all.
        q8.a0_2 url = buildApiRequest("jobs");
        url.b("page", String.valueOf(pageNumber));
        url.b("pageSize", String.valueOf(20));
        url.b("status", onlyActive ? "active" : "all");
        return (Dto.Paged) execute(context, url.c(), new JobsPageType().b);
    }

    /** A single job. */
    public static Dto.Job getJob(Context context, String jobId) {
        q8.a0_2 url = buildApiRequest("jobs");
        url.a(jobId);
        return (Dto.Job) execute(context, url.c(), Dto.Job.class);
    }

    /** Paged link list for one job, with optional filtering. */
    public static Dto.Paged getFilteredJobs(int pageNumber, Context context, JobItem filters, String jobId) {
        q8.a0_2 url = buildApiRequest("jobs");
        url.a(jobId);
        url.a("links");
        url.b("troopsOnly", "false");
        url.b("page", String.valueOf(pageNumber));
        url.b("pageSize", String.valueOf(20));

        if (filters != null) {
            String query = filters.query;
            // When filters are given, query must not be null. An empty query sends no q parameter.
            if (!query.isEmpty()) {
                url.b("q", query);
            }
            if (filters.sortMostLeft) {
                url.b("sort", "most_left");
            }
            if (filters.notUsed) {
                url.b("notUsed", "true");
            }
            if (filters.hideDone) {
                url.b("hideDone", "true");
            }
        }
        return (Dto.Paged) execute(context, url.c(), new LinksPageType().b);
    }

    /** A single link of a job, or null when the server answers 404. */
    public static Dto.Link getJobLink(Context context, String jobId, String linkId) throws ApiException {
        try {
            // The client throws ApiException without declaring it; this lets it be caught here.
            if (false) {
                throw (ApiException) null;
            }
            q8.a0_2 url = buildApiRequest("jobs");
            url.a(jobId);
            url.a("links");
            url.a(linkId);
            return (Dto.Link) execute(context, url.c(), Dto.Link.class);
        } catch (ApiException e) {
            // Only 404 becomes null; any other status is rethrown.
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
        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 challengeRequest = new q8.k0_2();
        challengeRequest.d("https://app.example/api/v2/".concat("auth/challenge"));
        // The challenge comes first. Its nonce goes into key generation for a new key and is
        // signed for an existing one.
        byte[] emptyBody = new byte[0];
        ArrayList<String> attestationChain = null;
        challengeRequest.c("POST", q8.m0_2.c(emptyBody, null));
        Dto.Challenge challenge = (Dto.Challenge) client.execute(challengeRequest.a(), Dto.Challenge.class);
        // Flag 0 is Base64.DEFAULT.
        byte[] nonce = Base64.decode(challenge.nonce, 0);
        b7.s_2 device = new b7.s_2();
        if (newKey) {
            // The old key and its flag under the alias are removed before a new key is made.
            deviceKey.deleteKey();
            context.getApplicationContext().getSharedPreferences("draralio_device_keys", 0).edit()
                    .remove(deviceKey.alias).apply();
            // StrongBox is tried only on API 28 and up, and only when the strongbox keystore
            // feature is present.
            boolean strongBox = Build.VERSION.SDK_INT >= 28
                    && context.getPackageManager().hasSystemFeature("android.hardware.strongbox_keystore");
            try {
                deviceKey.generateKey(nonce, strongBox);
            } catch (Exception e) {
                // If StrongBox is unavailable, directly or as the cause, this retries with the
                // nonce but without StrongBox. Any other failure retries with neither. A failure
                // on the retry propagates.
                if (strongBox && (e instanceof StrongBoxUnavailableException
                        || e.getCause() instanceof StrongBoxUnavailableException)) {
                    deviceKey.generateKey(nonce, false);
                } else {
                    deviceKey.generateKey(null, false);
                }
            }
            attestationChain = new ArrayList<>();
            Certificate[] certificateChain = DeviceKey.keyStore().getCertificateChain(deviceKey.alias);
            // A chain of one certificate or none adds nothing. The request then sends publicKey,
            // signature and reattestationChain instead, as it does for an existing key.
            if (certificateChain != null && certificateChain.length > 1) {
                for (Certificate certificate : certificateChain) {
                    // Flag 2 is Base64.NO_WRAP, so each certificate is one string with no line
                    // breaks.
                    attestationChain.add(Base64.encodeToString(certificate.getEncoded(), 2));
                }
            }
        }
        r_2 jsonNull = r_2.s;
        d7.m_2 deviceMembers = device.s;
        if (attestationChain != null && !attestationChain.isEmpty()) {
            b7.o_2 chain = new b7.o_2();
            for (String certificate : attestationChain) {
                // Null entries are sent as jsonNull.
                chain.s.add(certificate == null ? jsonNull : new b7.t_2(certificate));
            }
            deviceMembers.put("attestationChain", chain);
        } else {
            device.n("publicKey", Base64.encodeToString(
                    DeviceKey.keyStore().getCertificate(deviceKey.alias).getPublicKey().getEncoded(), 2));
            device.n("signature", deviceKey.sign(nonce));
            ArrayList reattestation = DeviceKey.reattestationChain(nonce);
            b7.o_2 chain = new b7.o_2();
            for (String certificate : (ArrayList<String>) reattestation) {
                chain.s.add(certificate == null ? jsonNull : new b7.t_2(certificate));
            }
            deviceMembers.put("reattestationChain", chain);
        }
        device.n("model", Build.MANUFACTURER + " " + Build.MODEL);
        device.n("osVersion", Build.VERSION.RELEASE);
        // 22 must stay equal to the X-App-Version header set in AuthInterceptor.
        device.m("appVersionCode", 22);
        device.n("legacyAndroidId", Settings.Secure.getString(context.getContentResolver(), "android_id"));
        b7.s_2 body = new b7.s_2();
        body.n("email", email);
        body.n("password", password);
        body.n("challengeId", challenge.challengeId);
        body.s.put("device", device);
        Dto.Tokens tokens;
        try {
            // The client throws ApiException without declaring it; this lets it be caught here.
            if (false) {
                throw (ApiException) null;
            }
            ApiClient loginClient = ApiClient.getInstance(context);
            q8.k0_2 loginRequest = new q8.k0_2();
            loginRequest.d("https://app.example/api/v2/".concat("auth/login"));
            loginRequest.c("POST", ApiClient.buildRequestBody(body));
            tokens = (Dto.Tokens) loginClient.execute(loginRequest.a(), Dto.Tokens.class);
        } catch (ApiException e) {
            // device_pending_approval sets the alias flag to true, as success does below, and is
            // still rethrown. Other errors leave the flag as it was, which with newKey means
            // removed.
            if ("device_pending_approval".equals(e.errorCode)) {
                context.getApplicationContext().getSharedPreferences("draralio_device_keys", 0).edit()
                        .putBoolean(deviceKey.alias, true).apply();
            }
            throw e;
        }
        context.getApplicationContext().getSharedPreferences("draralio_device_keys", 0).edit()
                .putBoolean(deviceKey.alias, true).apply();
        // Tokens and user are saved only after the login request succeeded, tokens first.
        SessionStore.saveTokens(context, tokens, email);
        saveUserPreferences(context, tokens.user);
        return tokens;
    }

    /** Multipart upload of one captured screenshot, signed with the device key. */
    public static Dto.Uploaded uploadScreenshot(Context context, String alias, byte[] png, ScreenshotUpload upload) throws IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
            CertificateException {
        DeviceKey deviceKey = DeviceKey.aliasFor(alias);
        StringBuilder shotHashBuilder = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(png)) {
            // Lowercase hex with two digits per byte. A byte of -1 gives "ff", so the hash is
            // always 64 characters.
            shotHashBuilder.append(String.format("%02x", b));
        }
        String shotHash = shotHashBuilder.toString();

        // Fields are joined with "\n" in this fixed order. Changing the order, the prefix or the
        // separator changes what is signed. A null field appears as the text "null".
        String signed = "screenshot"
                + "\n" + shotHash
                + "\n" + upload.clientId
                + "\n" + upload.jobId
                + "\n" + upload.linkId
                + "\n" + upload.screenshotType
                + "\n" + upload.capturedAt
                + "\n" + upload.integrity;
        // The UTF-8 bytes of the string are what get signed.
        String sig = deviceKey.sign(signed.getBytes(StandardCharsets.UTF_8));

        q8.e0_2 body = new q8.e0_2();
        body.d(q8.g0_2.g);
        q8.d0_2 pngType = PNG_MEDIA_TYPE;
        body.b("screenshot.png", q8.m0_2.c(png, pngType));
        body.a("clientId", upload.clientId);
        body.a("jobId", upload.jobId);
        body.a("linkId", upload.linkId);
        body.a("screenshotType", upload.screenshotType);
        body.a("capturedAt", upload.capturedAt);
        body.a("signature", sig);
        body.a("integrity", upload.integrity);
        body.a("type", upload.offline ? "offline" : "online");

        // These optional fields are not part of the signed string.
        addFormField(body, "profileId", upload.profileId);
        addFormField(body, "profileName", upload.profileName);
        addFormField(body, "profileUrl", upload.profileUrl);
        addFormField(body, "postLink", upload.postLink);
        addFormField(body, "link", upload.link);
        addFormField(body, "message", upload.message);
        addFormField(body, "mainCommentLink", upload.mainCommentLink);

        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 request = new q8.k0_2();
        request.d("https://app.example/api/v2/".concat("screenshots"));
        request.c("POST", body.c());
        return (Dto.Uploaded) client.execute(request.a(), Dto.Uploaded.class);
    }

    /** Paged list of seeding tasks in the given scope. */
    public static Dto.Paged getSeedingTasks(int pageNumber, int pageSize, Context context, String scope) {
        q8.a0_2 url = buildApiRequest("seeding/tasks");
        url.b("scope", scope);
        url.b("page", String.valueOf(pageNumber));
        url.b("pageSize", String.valueOf(pageSize));
        return (Dto.Paged) execute(context, url.c(), new PostingTasksPageType().b);
    }

    /** Multipart upload of one screenshot for a seeding task, signed with the device key. */
    public static Dto.Uploaded uploadSeedingScreenshot(Context context, String alias, byte[] png, ScreenshotUpload upload) throws IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException,
            CertificateException {
        DeviceKey deviceKey = DeviceKey.aliasFor(alias);
        StringBuilder shotHashBuilder = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(png)) {
            shotHashBuilder.append(String.format("%02x", b));
        }
        String shotHash = shotHashBuilder.toString();

        // This uses a different prefix and field set from the job upload. taskId is signed but not
        // sent as a form field, and postLink is sent directly rather than through addFormField.
        String signed = "seeding-screenshot"
                + "\n" + shotHash
                + "\n" + upload.clientId
                + "\n" + upload.taskId
                + "\n" + upload.postLink
                + "\n" + upload.capturedAt
                + "\n" + upload.integrity;
        String sig = deviceKey.sign(signed.getBytes(StandardCharsets.UTF_8));

        q8.e0_2 body = new q8.e0_2();
        body.d(q8.g0_2.g);
        q8.d0_2 pngType = PNG_MEDIA_TYPE;
        body.b("screenshot.png", q8.m0_2.c(png, pngType));
        body.a("clientId", upload.clientId);
        body.a("capturedAt", upload.capturedAt);
        body.a("postLink", upload.postLink);
        body.a("signature", sig);
        body.a("integrity", upload.integrity);
        body.a("type", upload.offline ? "offline" : "online");

        // Only profileId and profileName are optional here, and neither is signed.
        addFormField(body, "profileId", upload.profileId);
        addFormField(body, "profileName", upload.profileName);

        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 request = new q8.k0_2();
        q8.a0_2 url = buildApiRequest("seeding/tasks");
        url.a(upload.taskId);
        url.a("screenshot");
        request.a = url.c();
        request.c("POST", body.c());
        return (Dto.Uploaded) client.execute(request.a(), Dto.Uploaded.class);
    }

    /** Returns a seeding task to the available pool. */
    public static void releaseSeedingTask(Context context, String taskId) {
        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 request = new q8.k0_2();
        q8.a0_2 url = buildApiRequest("seeding/tasks");
        url.a(taskId);
        url.a("release");
        request.a = url.c();
        request.c("POST", q8.m0_2.c(new byte[0], null));
        client.execute(request.a(), null);
    }

    /** Paged list of feedback, optionally for one job. */
    public static Dto.Paged getFeedback(int pageNumber, Context context, String jobId) {
        q8.a0_2 url = buildApiRequest("feedback");
        url.b("status", "all");
        url.b("page", String.valueOf(pageNumber));
        url.b("pageSize", String.valueOf(20));
        // An empty id or the text "null" sends no jobId filter.
        if (jobId != null && !jobId.isEmpty() && !"null".equals(jobId)) {
            url.b("jobId", jobId);
        }
        return (Dto.Paged) execute(context, url.c(), new FeedbacksPageType().b);
    }

    /** Marks the given feedback ids as seen. */
    public static void markFeedbackSeen(Context context, List feedbackIds) {
        // An empty list sends no request.
        if (feedbackIds.isEmpty()) {
            return;
        }
        b7.s_2 body = new b7.s_2();
        b7.o_2 ids = new b7.o_2();
        // Elements must be Strings. Null ones are sent as the value login calls jsonNull.
        for (String feedbackId : (List<String>) feedbackIds) {
            ids.s.add(feedbackId == null ? r_2.s : new b7.t_2(feedbackId));
        }
        body.s.put("ids", ids);
        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 request = new q8.k0_2();
        request.d("https://app.example/api/v2/".concat("feedback/seen"));
        request.c("POST", ApiClient.buildRequestBody(body));
        client.execute(request.a(), null);
    }

    /** Recent screenshots, optionally for one job. */
    public static Dto.Paged getScreenshots(Context context, String jobId) {
        q8.a0_2 url = buildApiRequest("screenshots");
        // Only the first 10 are fetched, with total=false.
        url.b("page", String.valueOf(1));
        url.b("pageSize", String.valueOf(10));
        url.b("total", "false");
        if (jobId != null && !jobId.isEmpty()) {
            url.b("jobId", jobId);
        }
        return (Dto.Paged) execute(context, url.c(), new ScreenshotsPageType().b);
    }

    /** The profiles that are not hidden. */
    public static List getProfiles(Context context) {
        q8.a0_2 url = buildApiRequest("profiles");
        url.b("hidden", String.valueOf(false));
        return (List) execute(context, url.c(), new ProfilesListType().b);
    }

    /** Registers this device's push token. */
    public static void updatePushToken(Context context, String fcmToken) {
        b7.s_2 body = new b7.s_2();
        body.n("fcmToken", fcmToken);
        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 request = new q8.k0_2();
        request.d("https://app.example/api/v2/".concat("devices/current/push-token"));
        request.c("PUT", ApiClient.buildRequestBody(body));
        client.execute(request.a(), null);
    }

    /** Stores the user in the user preferences. */
    public static void saveUserPreferences(Context context, Dto.User user) {
        // A null user leaves the stored preferences untouched.
        if (user == null) {
            return;
        }
        // A null team id and team name become the texts "null" and "None", never null.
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

        SharedPreferences.Editor editor = context.getSharedPreferences("Draralio_UserPreferences", 0).edit();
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
        // commit writes synchronously and blocks the caller, unlike the apply calls in login.
        editor.commit();
    }

    public static final q8.d0_2 PNG_MEDIA_TYPE;

    /** Shared GET request helper. */
    public static Object execute(Context context, q8.b0_2 url, Type responseType) {
        ApiClient client = ApiClient.getInstance(context);
        q8.k0_2 request = new q8.k0_2();
        request.a = url;
        // GET with no body; every listing call goes through here.
        request.c("GET", null);
        return client.execute(request.a(), responseType);
    }

    /** Adds the form field unless the value is null, empty or "null". */
    public static void addFormField(q8.e0_2 body, String name, String value) {
        if (value != null && !value.isEmpty() && !"null".equals(value)) {
            body.a(name, value);
        }
    }

    public static q8.a0_2 buildApiRequest(String path) {
        q8.d0_2 mediaType = ApiClient.MEDIA_TYPE;
        // The path is appended to a base that ends in "/", so it must not start with one. For
        // example, "jobs" gives .../api/v2/jobs.
        String url = "https://app.example/api/v2/".concat(path);
        char[] hexDigits = q8.b0_2.j;
        return o7.a_2.i(url).f();
    }

    static {
        Pattern pattern = q8.d0_2.d;
        PNG_MEDIA_TYPE = n7.h_2.m("image/png");
    }
}
