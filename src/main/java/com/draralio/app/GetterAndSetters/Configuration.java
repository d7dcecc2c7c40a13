/*
 * Carries a profile and job pairing together with its post link details as plain mutable fields.
 * The eleven-argument constructor fills every field; the six-argument one sets only the profile
 * id, job and post link fields, leaving profileName, profileLink, applyAsTeam, postLinkText and
 * postLinkId null, and the empty constructor leaves all fields null.
 */
package com.draralio.app.GetterAndSetters;

public class Configuration {
    private String profileId;
    private String profileName;
    private String profileLink;
    private String jobId;
    private String postLink;

    /**
     * Boxed Boolean, so it can be null; unboxing a null value to boolean throws
     * NullPointerException.
     */
    private Boolean applyAsTeam;
    private String jobTitle;
    private String jobDescription;
    private String jobStatus;
    private String postLinkText;
    private String postLinkId;

    /**
     * Parameter order is not field order: jobTitle, jobDescription and jobStatus come before
     * applyAsTeam, and postLinkText before postLinkId, so adjacent string arguments are easy to
     * swap unnoticed.
     */
    public Configuration(String profileId, String profileName, String profileLink, String jobId, String postLink, String jobTitle, String jobDescription, String jobStatus, Boolean applyAsTeam, String postLinkText, String postLinkId) {
        this.profileId = profileId;
        this.profileName = profileName;
        this.profileLink = profileLink;
        this.jobId = jobId;
        this.postLink = postLink;
        this.jobTitle = jobTitle;
        this.jobDescription = jobDescription;
        this.jobStatus = jobStatus;
        this.applyAsTeam = applyAsTeam;
        this.postLinkText = postLinkText;
        this.postLinkId = postLinkId;
    }

    /**
     * Takes the same leading fields as the full constructor minus profileName and profileLink, so
     * positions shift: jobId here is the second argument rather than the fourth.
     */
    public Configuration(String profileId, String jobId, String postLink, String jobTitle, String jobDescription, String jobStatus) {
        this.profileId = profileId;
        this.jobId = jobId;
        this.postLink = postLink;
        this.jobTitle = jobTitle;
        this.jobDescription = jobDescription;
        this.jobStatus = jobStatus;
    }

    public Configuration() {
    }

    /**
     * Returns the stored object as is, which is null after the shorter constructors.
     */
    public Boolean getApplyAsTeam() {
        return applyAsTeam;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getPostLink() {
        return postLink;
    }

    public String getPostLinkId() {
        return postLinkId;
    }

    public String getPostLinkText() {
        return postLinkText;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileLink() {
        return profileLink;
    }

    public String getProfileName() {
        return profileName;
    }

    /**
     * Accepts null, which returns the flag to its unset state.
     */
    public void setApplyAsTeam(Boolean applyAsTeam) {
        this.applyAsTeam = applyAsTeam;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPostLink(String postLink) {
        this.postLink = postLink;
    }

    public void setPostLinkId(String postLinkId) {
        this.postLinkId = postLinkId;
    }

    public void setPostLinkText(String postLinkText) {
        this.postLinkText = postLinkText;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileLink(String profileLink) {
        this.profileLink = profileLink;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
