/*
 * Runs a request on the screenshots/{id} API path. Kind 0 is a typed GET through
 * DraralioApi.execute that returns a Dto.Screenshot. Any other kind is a DELETE through ApiClient,
 * followed by removal of the locally cached file. DialogClickListener mode 0 runs kind 1 and hands
 * the result to ScreenshotDeleteCallback.
 */
package history;

import android.content.Context;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.ScreenshotCache;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Screenshot job by kind. 0: fetch a screenshot; 1: delete a screenshot and its local file. */
public final class ScreenshotTask implements NetworkCall
{
    public final int kind;
    public final Context context;
    public final Dto.Screenshot screenshot;

    public ScreenshotTask(Context context, Dto.Screenshot screenshot, int kind)
    {
        this.kind = kind;
        this.context = context;
        this.screenshot = screenshot;
    }

    @Override
    public final Object run()
    {
        switch (kind)
        {
            case 0:
            {
                String screenshotId = screenshot.id;
                HttpUrl.Builder builder = DraralioApi.buildApiRequest("screenshots");
                builder.addPathSegment(screenshotId);
                return DraralioApi.execute(context, builder.build(), Dto.Screenshot.class);
            }
            // Any kind other than 0 takes the delete path.
            default:
            {
                String screenshotId = screenshot.id;
                ApiClient client = ApiClient.getInstance(context);
                Request.Builder request = new Request.Builder();
                HttpUrl.Builder builder = DraralioApi.buildApiRequest("screenshots");
                builder.addPathSegment(screenshotId);
                request.url(builder.build());
                request.delete();
                // The local file is removed only after client.execute returns.
                client.execute(request.build(), null);
                File file = ScreenshotCache.fileFor(context, screenshot.id);
                // fileFor may return null; then only the server copy is deleted.
                if (file != null)
                {
                    // The boolean from File.delete is not checked, so a file that stays on disk
                    // does not change the result.
                    file.delete();
                }
                // If client.execute throws, neither the file removal nor this return is reached.
                return Boolean.TRUE;
            }
        }
    }
}
