/*
 * Captures the generic type List<Dto.Profile> so Gson can deserialize profile lists.
 */
package com.draralio.app.ui.more;

import com.draralio.app.net.Dto;

import java.util.List;

class ProfileListTypeToken extends com.google.gson.reflect.TypeToken<List<Dto.Profile>> {
    public ProfileListTypeToken() {}
}
