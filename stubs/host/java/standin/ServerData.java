package standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The records of ApiServer, read from its JSON data file and then changed by requests. Field names
 * follow the app's Dto where a record has a Dto; the rest is server-side only.
 *
 * <p>Any string of the data file of the form {@code now}, {@code now-3d}, {@code now+90m},
 * {@code now-2h} is replaced by that instant (ISO-8601, UTC) when the data is loaded, so dates stay
 * realistic whenever the tests run. Byte contents are declared as a {@link Blob}.
 */
public final class ServerData {

    public List<Team> teams = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Job> jobs = new ArrayList<>();
    public List<Shot> screenshots = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<Task> seedingTasks = new ArrayList<>();
    /** Null: app/latest answers 404. */
    public LatestApp latestApp;

    public static final class Team {
        public String id, name;
    }

    public static final class User {
        public String id, email, password, fullName, teamId, role;
        public boolean isVerified;
        /** True: a new device key is approved at login; false: it waits for approval. */
        public boolean approveNewDevices;
        public List<Profile> profiles = new ArrayList<>();
        /** Set by PUT devices/current/push-token. */
        public transient String pushToken;
    }

    public static final class Profile {
        public String id, name, link, createDate;
        public boolean approved, hidden;
    }

    public static final class Job {
        public String jobId, applicationId, title, description, endDate, createDate;
        public int amount;
        public boolean approved, finished, rejected, archived, applyAsTeam;
        public Integer target, dailyLimit;
        public Boolean paused;
        public List<Link> links = new ArrayList<>();
    }

    /** A link's comments, myCount and remaining are counted from the screenshots. */
    public static final class Link {
        public String id, text, link, description, createDate;
        public int limit, perProfileLimit, perAgentLimit;
    }

    /** An uploaded screenshot. review is pending, approved or rejected. */
    public static final class Shot {
        public String id, userId, jobId, linkId, taskId, clientId, capturedAt, createDate;
        public String message, link, channel, postLink, screenshotType;
        public String profileId, profileName, profileUrl, mainCommentLink, integrity;
        public String review = "pending";
        public String feedback;
        /** Only in the data file: the picture to generate. */
        public Blob image;
        public transient byte[] bytes;
        public transient String contentType = "image/png";
        public transient String sha256;
    }

    /** Feedback on a screenshot; it belongs to the screenshot's user. */
    public static final class Feedback {
        public String id, message, createDate, screenshotId;
        public boolean seen;
    }

    /**
     * A seeding task. status is null while the task is open or claimed (the answer computes open,
     * reserved, expired or taken from the claim), else a stored state: pending, approved,
     * rejected or cancelled.
     */
    public static final class Task {
        public String id, jobId, platformType, platformUrl, platformName, contentTitle, caption;
        public String instructions, status, claimedBy, claimExpiresAt, postLink, feedback, screenshotId;
        public Integer platformMemberCount;
        public List<Media> media = new ArrayList<>();
    }

    public static final class Media {
        public String id, contentType;
        public Blob content;
        public transient byte[] bytes;
    }

    public static final class LatestApp {
        public String version, releaseNotes, releaseDate;
        public int versionCode, minSupportedVersionCode;
        public Blob file;
        public transient byte[] bytes;
    }

    /** Bytes declared in the data: {@code {"text": ...}}, or a PNG {@code {"width", "height", "color": "#rrggbb"}}. */
    public static final class Blob {
        public Integer width, height;
        public String color, text;

        byte[] bytes() {
            if (text != null) return text.getBytes(StandardCharsets.UTF_8);
            return png(width, height, Integer.parseInt(color.substring(1), 16));
        }
    }

    private static final Gson GSON = new Gson();
    /** A whole JSON string "now", "now-3d", "now+90m" or "now-2h". */
    private static final Pattern RELATIVE_DATE = Pattern.compile("\"now(?:([+-]\\d+)([dhm]))?\"");

    static ServerData parse(String json, Instant now) {
        String dated = RELATIVE_DATE.matcher(json).replaceAll(m -> {
            Duration unit = m.group(1) == null ? Duration.ZERO : switch (m.group(2)) {
                case "d" -> Duration.ofDays(1);
                case "h" -> Duration.ofHours(1);
                default -> Duration.ofMinutes(1);
            };
            return '"' + iso(now.plus(unit.multipliedBy(m.group(1) == null ? 0 : Long.parseLong(m.group(1))))) + '"';
        });
        ServerData data = GSON.fromJson(dated, ServerData.class);
        for (Shot shot : data.screenshots) {
            shot.bytes = shot.image.bytes();
            shot.sha256 = sha256Hex(shot.bytes);
        }
        for (Task task : data.seedingTasks) {
            for (Media media : task.media) media.bytes = media.content.bytes();
        }
        if (data.latestApp != null) data.latestApp.bytes = data.latestApp.file.bytes();
        return data;
    }

    /** ISO-8601 with offset, whole seconds, UTC: 2025-03-01T10:15:30Z. */
    static String iso(Instant instant) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                instant.truncatedTo(ChronoUnit.SECONDS).atOffset(ZoneOffset.UTC));
    }

    static String sha256Hex(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour, with a darker band at the top like a phone's status bar. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, y < height / 10 ? (rgb >> 1) & 0x7f7f7f : rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
