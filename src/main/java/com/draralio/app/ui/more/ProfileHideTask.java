package com.draralio.app.ui.more;

import android.content.Context;
import android.content.Intent;

import b7.p_2;
import b7.r_2;
import b7.s_2;
import b7.t_2;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.CacheStore;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;

import continuation.ResultContinuation;
import dispatch.IntentDispatcher;
import tasks.TaskExecutor;

import q8.a0_2;
import q8.k0_2;

/**
 * One class has two roles with different payload types. run() needs a Dto.Profile payload, and c()
 * needs an Intent. The wrong payload fails at the cast.
 */
public final class ProfileHideTask implements NetworkCall, g4.a_2 {
    public final Context context;
    public final boolean hidden;
    public final Object payload;

    public ProfileHideTask(Context context, Object payload, boolean hidden) {
        this.context = context;
        this.payload = payload;
        this.hidden = hidden;
    }

    @Override
    public final Object c(g4.i_2 task) {
        Context context = this.context;
        Intent intent = (Intent) this.payload;
        // Only a 402 result is dispatched again; any other result passes through.
        if (!CacheStore.isAvailable() || ((Integer) task.e()).intValue() != 402) {
            return task;
        }
        return IntentDispatcher.dispatch(context, intent, this.hidden).b(new TaskExecutor(9), new ResultContinuation(12));
    }

    @Override
    public final Object run() {
        Dto.Profile profile = (Dto.Profile) this.payload;
        String id = profile.id;
        s_2 json = new s_2();
        Boolean hiddenValue = this.hidden;
        p_2 element = r_2.s;
        if (hiddenValue != null) {
            element = new t_2(hiddenValue);
        }
        json.s.put("hidden", element);
        ApiClient apiClient = ApiClient.getInstance(this.context);
        k0_2 requestBuilder = new k0_2();
        // Builds a PATCH to profiles/{id} whose body is {"hidden": value}.
        a0_2 buildApiRequest = DraralioApi.buildApiRequest("profiles");
        buildApiRequest.a(id);
        requestBuilder.a = buildApiRequest.c();
        requestBuilder.c("PATCH", ApiClient.buildRequestBody(json));
        // run() returns TRUE whenever execute returns without throwing, because the response is
        // not inspected here.
        apiClient.execute(requestBuilder.a(), null);
        return Boolean.TRUE;
    }
}
