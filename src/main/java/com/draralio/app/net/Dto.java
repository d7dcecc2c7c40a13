/*
 * Holds the shapes of the API's JSON replies as nested classes with only public fields and no
 * logic, so Gson fills each one by matching field names. List endpoints come wrapped in Paged<T>,
 * whose element type is fixed by the TypeToken subclasses in this package; profiles arrive as a
 * bare list instead. Fields absent from a reply keep their Java defaults: null for objects and
 * boxed numbers, 0 or false for primitives.
 */
package com.draralio.app.net;

import java.util.List;

/**
 * Wire types deserialized from API responses. Callers read the fields directly.
 */
public final class Dto {

    /**
     * Private so Dto serves only as a namespace for the nested types.
     */
    private Dto() {}

    public static final class Problem {
        public Integer status;
        public String code;
        public String detail;
        public String deviceId;
    }

    public static final class Challenge {
        public String challengeId;
        public String nonce;
        public String expiresAt;
    }

    public static final class Tokens {
        public String accessToken;
        public String accessTokenExpiresAt;
        public String refreshToken;
        public String refreshTokenExpiresAt;
        /**
         * Nested objects parsed from the same reply; null when the reply leaves them out.
         */
        public User user;
        public Device device;
    }

    public static final class User {
        public String id;
        public String fullName;
        public String email;
        public String teamId;
        public String teamName;
        public String role;
        public boolean isVerified;
    }

    public static final class Device {
        public String id;
        public String status;
        public String securityLevel;
    }

    public static final class DeviceStatus {
        public String status;
        public String reason;
    }

    public static final class LatestApp {
        public String version;
        public int versionCode;
        public int minSupportedVersionCode;
        public String url;
        public String sha256;
        public String releaseNotes;
        public String releaseDate;
    }

    public static final class Job {
        public String jobId;
        public String applicationId;
        public String title;
        public String description;
        public int amount;
        public String endDate;
        public String createDate;
        public boolean approved;
        public boolean finished;
        public boolean rejected;
        public boolean archived;
        public boolean applyAsTeam;
        /**
         * These counters and the paused flag are boxed, so a missing value reads as null rather
         * than a misleading 0 or false.
         */
        public Integer target;
        public Integer todayCount;
        public Boolean paused;
        public Integer dailyLimit;
        public Integer activeLinks;
        public Integer remainingToday;
    }

    public static final class Link {
        public String id;
        public String text;
        public String link;
        public String description;
        public int limit;
        public String createDate;
        /**
         * Boxed unlike limit, so an absent count stays null instead of reading as zero.
         */
        public Integer myCount;
        public Integer remaining;
        public int perProfileLimit;
        public int perAgentLimit;
        public int comments;
    }

    public static final class Profile {
        public String id;
        public String name;
        public String link;
        public String createDate;
        public boolean approved;
        public boolean hidden;
    }

    public static final class Screenshot {
        public String id;
        public String message;
        public String link;
        public String channel;
        public String clientId;
        public String capturedAt;
        public String imageUrl;
        public String createDate;
        public boolean approved;
        public boolean rejected;
        public String jobId;
        public String jobTitle;
        public String linkId;
        public String postLink;
        public String screenshotType;
        public String profileName;
        public String feedback;
        public boolean canDelete;
    }

    public static final class Feedback {
        public String id;
        public String message;
        public String createDate;
        public String screenshotId;
        public String imageUrl;
        public String jobTitle;
        public boolean seen;
        public String jobId;
    }

    public static final class PostingTask {
        public String id;
        public String jobId;
        public String jobTitle;
        public String platformType;
        public String platformUrl;
        public String platformName;
        public String contentTitle;
        public String caption;
        /**
         * Gson reads the field's generic type, so each element is built as a TaskMedia; null when
         * the reply has no media array.
         */
        public List<TaskMedia> media;
        public String instructions;
        public String status;
        public String postLink;
        public String feedback;
        public String screenshotId;
        public Integer platformMemberCount;
        /**
         * Kept as the raw string from the reply; nothing in this class parses or checks it.
         */
        public String claimExpiresAt;
        public boolean claimedByMe;
    }

    public static final class TaskClaim {
        public String claimExpiresAt;
        public String platformUrl;
    }

    public static final class TaskMedia {
        public String id;
        public String url;
        public String contentType;
        public long sizeBytes;
        public String sha256;
    }

    public static final class Stats {
        public int pending;
        public int approved;
        public int rejected;
        public int total;
        public double rejectionRatio;
    }

    /** A page of results. */
    public static final class Paged<T> {
        /**
         * T is known only when parsing goes through a subclass token such as JobsPageType; parsing
         * with the raw Paged class would leave the items as generic maps.
         */
        public List<T> items;
        public int totalItems;
        public int page;
        public int pageSize;
        public int totalPages;
    }

    public static final class Uploaded {
        /**
         * CommentSync.uploadComment caches the uploaded bytes under this id and skips the cache
         * when it is null.
         */
        public String id;
        /**
         * Only the value "duplicate" is tested there, turning the outcome into DUPLICATE; any
         * other value, null included, counts as UPLOADED.
         */
        public String status;
    }
}
