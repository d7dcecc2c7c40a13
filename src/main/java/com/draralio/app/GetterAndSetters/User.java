/*
 * Holds an account record: identity, credentials, team membership and status flags, all as mutable
 * fields with one getter and one setter each. The twelve-argument constructor adds isVerify and
 * verificationRequired to the ten-argument one, which leaves those two null, just as the empty
 * constructor leaves every field null.
 */
package com.draralio.app.GetterAndSetters;

public class User {

    private String email;
    private String id;
    private String password;
    private String role;
    private String teamId;
    private String teamName;
    private String userName;
    private String registerAs;
    /**
     * The four flags are boxed Booleans, so each getter may return null, and unboxing null throws
     * NullPointerException.
     */
    private Boolean blocked;
    private Boolean isAgent;
    private Boolean isVerify;
    private Boolean verificationRequired;

    public User() {
    }

    /**
     * Arguments run id, userName, email, password, blocked, registerAs, isAgent, teamId, teamName,
     * role, then the two verification flags; teamName precedes role even though role is assigned
     * first.
     */
    public User(String id, String userName, String email, String password, Boolean blocked, String registerAs, Boolean isAgent, String teamId, String teamName, String role, Boolean isVerify, Boolean verificationRequired) {
        this.id = id;
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.blocked = blocked;
        this.registerAs = registerAs;
        this.isAgent = isAgent;
        this.teamId = teamId;
        this.role = role;
        this.teamName = teamName;
        this.isVerify = isVerify;
        this.verificationRequired = verificationRequired;
    }

    /**
     * Same order as the full constructor without the last two arguments, so isVerify and
     * verificationRequired stay null.
     */
    public User(String id, String userName, String email, String password, Boolean blocked, String registerAs, Boolean isAgent, String teamId, String teamName, String role) {
        this.id = id;
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.blocked = blocked;
        this.registerAs = registerAs;
        this.isAgent = isAgent;
        this.teamId = teamId;
        this.teamName = teamName;
        this.role = role;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsAgent() {
        return isAgent;
    }

    public String getPassword() {
        return password;
    }

    public String getRegisterAs() {
        return registerAs;
    }

    public String getRole() {
        return role;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getUserName() {
        return userName;
    }

    public Boolean getVerificationRequired() {
        return verificationRequired;
    }

    /**
     * isVerify is exposed as getVerify and setVerify, while isAgent keeps the getIsAgent and
     * setIsAgent names.
     */
    public Boolean getVerify() {
        return isVerify;
    }


    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setIsAgent(Boolean isAgent) {
        this.isAgent = isAgent;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegisterAs(String registerAs) {
        this.registerAs = registerAs;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVerificationRequired(Boolean verificationRequired) {
        this.verificationRequired = verificationRequired;
    }

    /**
     * Assigns isVerify without a this prefix, since the parameter name verify does not shadow the
     * field.
     */
    public void setVerify(Boolean verify) {
        isVerify = verify;
    }


}
