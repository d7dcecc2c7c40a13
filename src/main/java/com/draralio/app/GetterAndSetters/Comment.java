/*
 * Holds one captured comment record as mutable string fields, most of them filled by the
 * sixteen-argument constructor or the setters. Fields that constructor skips (capturedAt,
 * clientId, postLinkError, profileId, taskId, type) stay null until set. The screenshot name is
 * read only through getScreenshotName(Context), which prefixes it with the part of the email saved
 * in the user preferences that comes before "@".
 */
package com.draralio.app.GetterAndSetters;

import android.content.Context;
import android.content.SharedPreferences;

public class Comment {


    /**
     * Default applies only to the no-argument constructor; the full constructor overwrites it with
     * its argument, even when that is null.
     */
    private String source = "Phone";

    private String scType;

    private String capturedAt;
    private String clientId;
    private String createDate;
    private String id;
    private String jobId;
    private String link;
    private String linkId;
    private String mainCommentLink;
    private String message;
    private String postLink;
    private String postLinkError;
    private String profileId;
    private String profileName;
    private String profileUrl;
    /**
     * Kept separate from screenshotName; only the name gets the email prefix.
     */
    private String screenshot;
    private String screenshotName;
    private String taskId;
    private String teamId;
    private String type;
    private String userId;

    public String getScreenshotName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Draralio_UserPreferences",
                Context.MODE_PRIVATE);
        return preferences.getString("email", "").split("@")[0] + "_" + this.screenshotName;
    }

    /**
     * Argument order differs from field order; screenshotName comes fourth and screenshot fifth,
     * so swapping these similar strings still compiles.
     */
    public Comment(String id, String message, String link, String screenshotName, String screenshot, String createDate, String userId, String teamId, String jobId, String profileName, String profileUrl, String source, String postLink, String mainCommentLink, String linkId, String scType) {
        this.id = id;
        this.message = message;
        this.link = link;
        this.screenshotName = screenshotName;
        this.screenshot = screenshot;
        this.createDate = createDate;
        this.userId = userId;
        this.teamId = teamId;
        this.jobId = jobId;
        this.profileName = profileName;
        this.profileUrl = profileUrl;
        // Replaces the "Phone" default unconditionally.
        this.source = source;
        this.postLink = postLink;
        this.mainCommentLink = mainCommentLink;
        this.linkId = linkId;
        this.scType = scType;
    }

    /**
     * Leaves every field null except source, which stays "Phone".
     */
    public Comment() {
    }

    public String getCapturedAt() {
        return capturedAt;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public String getLink() {
        return link;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getMainCommentLink() {
        return mainCommentLink;
    }

    public String getMessage() {
        return message;
    }

    public String getPostLink() {
        return postLink;
    }

    /**
     * No constructor sets postLinkError; it is null until setPostLinkError is called.
     */
    public String getPostLinkError() {
        return postLinkError;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getScType() {
        return scType;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getSource() {
        return source;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * capturedAt, like clientId, taskId, profileId and type, is reachable only through its setter.
     */
    public void setCapturedAt(String capturedAt) {
        this.capturedAt = capturedAt;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setMainCommentLink(String mainCommentLink) {
        this.mainCommentLink = mainCommentLink;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPostLink(String postLink) {
        this.postLink = postLink;
    }

    public void setPostLinkError(String postLinkError) {
        this.postLinkError = postLinkError;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setScType(String scType) {
        this.scType = scType;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    /**
     * Stores the bare name; the email prefix is added only on read, so passing an already prefixed
     * name here would prefix it twice.
     */
    public void setScreenshotName(String screenshotName) {
        this.screenshotName = screenshotName;
    }

    /**
     * Can reset source after either constructor, including to null.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
