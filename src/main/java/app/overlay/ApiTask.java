/*
 * Runs one of four blocking calls picked by kind and returns its result through NetworkCall.run.
 * Kind 0 asks the server for a job's next link, giving null when the server answers 404. Kind 1
 * loads a job and, when found, one of its links, returning both in a two-slot array;
 * ProgressState.refresh uses this kind with JobLoadCallback. Kind 2 posts a profile built from the
 * two strings, and any other kind builds a WorkFragment snapshot.
 */
package app.overlay;

import android.content.Context;

import app.coroutine.AppUtils;
import com.draralio.app.net.ApiClient;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.ui.work.WorkFragment;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class ApiTask implements NetworkCall {

    /**
     * Job id for kinds 0 and 1, profile name for kind 2.
     */
    public final String firstArg;
    /**
     * Optional "after" link id for kind 0, link id for kind 1, link value for kind 2.
     */
    public final String secondArg;
    public final Context context;
    public final int kind;

    public ApiTask(int kind, Context context, String firstArg, String secondArg) {
        this.kind = kind;
        this.context = context;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object run() throws ApiException {
        int kind = this.kind;
        Context context = this.context;
        String second = this.secondArg;
        String first = this.firstArg;
        switch (kind) {
            case 0: {
                Dto.Link link;
                // The segments first, links and next are added after the base from
                // buildApiRequest("jobs"); with first "42" and second "7" the URL ends in
                // 42/links/next?after=7.
                HttpUrl.Builder url = DraralioApi.buildApiRequest("jobs");
                url.addPathSegment(first);
                url.addPathSegment("links");
                url.addPathSegment("next");
                // A null or empty second leaves out the after parameter.
                if (second != null && !second.isEmpty()) {
                    url.addQueryParameter("after", second);
                }
                try {
                    // The client throws ApiException without declaring it; this lets it be caught here.
                    if (false) {
                        throw (ApiException) null;
                    }
                    link = (Dto.Link) DraralioApi.execute(context, url.build(), Dto.Link.class);
                } catch (ApiException e) {
                    // A 404 means no next link, so null is returned and LinkResultCallback shows
                    // its "none" toast; any other status is rethrown to the caller.
                    if (e.statusCode == 404) {
                        link = null;
                    } else {
                        throw e;
                    }
                }
                return link;
            }
            case 1: {
                // Slot 0 holds the job and slot 1 the link, matching what JobLoadCallback reads.
                Object[] results = new Object[2];
                try {
                    if (false) {
                        throw (ApiException) null;
                    }
                    results[0] = DraralioApi.getJob(context, first);
                } catch (ApiException e) {
                    // On a 404 slot 0 stays null, the link fetch below is skipped, and {null,
                    // null} is returned, which clears the stored job and link.
                    if (e.statusCode != 404) {
                        throw e;
                    }
                }
                // Errors from getJobLink are not caught here and reach the caller.
                if (results[0] != null && !AppUtils.isBlankOrNull(second)) {
                    results[1] = DraralioApi.getJobLink(context, first, second);
                }
                return results;
            }
            case 2: {
                // Sends {"name": first, "link": second} as a POST to BASE_URL plus "profiles" and
                // parses the reply as a Dto.Profile.
                JsonObject body = new JsonObject();
                body.addProperty("name", first);
                body.addProperty("link", second);
                ApiClient client = ApiClient.getInstance(context);
                Request.Builder request = new Request.Builder();
                request.url(ApiClient.BASE_URL.concat("profiles"));
                request.method("POST", ApiClient.buildRequestBody(body));
                return (Dto.Profile) client.execute(request.build(), Dto.Profile.class);
            }
            default:
                return WorkFragment.buildSnapshot(context, first, second);
        }
    }
}
