/*
 * Gson type token for a bare List of Profile, unlike the paged tokens.
 */
package com.draralio.app.net;

import java.util.List;

class ProfilesListType extends com.google.gson.reflect.TypeToken<List<Dto.Profile>> {
    public ProfilesListType() {}
}
