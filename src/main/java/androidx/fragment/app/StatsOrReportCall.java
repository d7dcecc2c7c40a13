package androidx.fragment.app;

import android.content.Context;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.ui.jobs.JobDetailFragment;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's network calls of four values, chosen by kind: 2 the stats of the job on the job
 * screen for a period, 3 sends a report.
 */
public final class StatsOrReportCall implements NetworkCall {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public StatsOrReportCall(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 2: {
                // a is the job screen, b the context, c and d the period's bounds; null bounds
                // mean the whole time.
                HttpUrl.Builder url = DraralioApi.buildApiRequest("jobs");
                url.addPathSegment(((JobDetailFragment) a).job.jobId);
                url.addPathSegment("stats");
                if (c != null) {
                    url.addQueryParameter("from", (String) c);
                }
                if (d != null) {
                    url.addQueryParameter("to", (String) d);
                }
                return (Dto.Stats) DraralioApi.execute((Context) b, url.build(), Dto.Stats.class);
            }
            default: {
                // a is the context, b the title, c the message, d the image (JPEG) or null.
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("title", (String) b);
                body.addFormDataPart("message", (String) c);
                if (d != null) {
                    body.addFormDataPart("image", "report.jpg", RequestBody.create((byte[]) d, MediaType.get("image/jpeg")));
                }
                Request.Builder request = new Request.Builder();
                request.url(DraralioApi.buildApiRequest("reports").build());
                request.method("POST", body.build());
                ApiClient.getInstance((Context) a).execute(request.build(), null);
                return Boolean.TRUE;
            }
        }
    }
}
