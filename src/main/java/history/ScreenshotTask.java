package history;

import android.content.Context;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.ApiService;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.ScreenshotStore;

import java.io.File;

import q8.a0_2;
import q8.k0_2;

import r8.c_2;

/** Universal job. 0: fetch a screenshot; 1: delete a screenshot and its local file. */
public final class ScreenshotTask implements NetworkCall
{
    public final int kind;
    public final Context context;
    public final Dto.Screenshot screenshot;

    /**
     * kind 0 fetches the screenshot by id. Any other kind deletes it on the server and then
     * removes its local file.
     */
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
                // Both branches build the request from the "screenshots" path and the screenshot
                // id.
                a0_2 builder = ApiService.buildApiRequest("screenshots");
                builder.a(screenshotId);
                return (Dto.Screenshot) ApiService.execute(context, builder.c(), Dto.Screenshot.class);
            }
            default:
            {
                String screenshotId = screenshot.id;
                ApiClient client = ApiClient.get(context);
                k0_2 request = new k0_2();
                a0_2 builder = ApiService.buildApiRequest("screenshots");
                builder.a(screenshotId);
                request.a = builder.c();
                request.c("DELETE", c_2.d);
                // The local file is removed only after client.call returns.
                client.call(request.a(), null);
                File file = ScreenshotStore.getLocalFile(context, screenshot.id);
                // getLocalFile may return null; then only the server copy is deleted.
                if (file != null)
                {
                    file.delete();
                }
                // Delete reports Boolean.TRUE to its callback once both steps have run.
                return Boolean.TRUE;
            }
        }
    }
}
