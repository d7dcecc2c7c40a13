/*
 * A plain field holder for one upload, with no logic or defaults. Every String starts null and
 * synced starts false until the caller fills them.
 */
package com.draralio.app.net;

/** What is sent with one screenshot upload. */
public final class ScreenshotUpload {
    /** Client id; also the row id when the capture is queued. */
    public String id;
    public String capturedAt;
    /** Comment, Share, Reaction or Post. */
    public String scType;
    public String jobId;
    public String linkId;
    public String postLink;
    public String profileId;
    public String profileName;
    public String profileUrl;
    /** A seeding task's id selects the seeding endpoint. */
    public String taskId;
    public String link;
    public String message;
    public String mainCommentLink;
    /** Sent as the signed "integrity" field. */
    public String deviceId;
    /** A re-send of a queued capture, sent as type=offline. */
    public boolean synced;
}
