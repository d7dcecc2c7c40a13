/*
 * Sends a PATCH to the profiles endpoint, with the profile id as an extra path segment and a JSON
 * body holding only the hidden flag. The response from execute is not used, and run() returns
 * Boolean.TRUE once execute returns.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.content.Intent;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Hides or shows one profile on the server. run() needs a Dto.Profile payload; another payload
 * fails at the cast.
 */
public final class ProfileHideTask implements NetworkCall {
    public final Context context;
    public final boolean hidden;
    public final Object payload;

    public ProfileHideTask(Context context, Object payload, boolean hidden) {
        this.context = context;
        this.payload = payload;
        this.hidden = hidden;
    }

    @Override
    public final Object run() {
        Dto.Profile profile = (Dto.Profile) this.payload;
        String id = profile.id;
        JsonObject json = new JsonObject();
        Boolean hiddenValue = this.hidden;
        JsonElement element = JsonNull.INSTANCE;
        if (hiddenValue != null) {
            element = new JsonPrimitive(hiddenValue);
        }
        // For example, hidden = true gives the body {"hidden":true}.
        json.add("hidden", element);
        ApiClient apiClient = ApiClient.getInstance(this.context);
        Request.Builder requestBuilder = new Request.Builder();
        HttpUrl.Builder url = DraralioApi.buildApiRequest("profiles");
        // The id is added as its own segment, so a profile with id "abc" targets profiles/abc
        // under the API base.
        url.addPathSegment(id);
        requestBuilder.url(url.build());
        requestBuilder.patch(ApiClient.buildRequestBody(json));
        apiClient.execute(requestBuilder.build(), null);
        return Boolean.TRUE;
    }
}
