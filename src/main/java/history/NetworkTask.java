/*
 * Background call that fetches one page from DraralioApi, chosen by which constructor built it.
 * The feedback constructor keeps the fragment as payload and reads its jobId only when run
 * executes, so the job id used is the one current at that moment. The tasks constructor keeps a
 * query string.
 */
package history;

import android.content.Context;

import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.ui.history.FeedbackFragment;

/** Background job by kind. 0: feedback page; 1: tasks page. */
public final class NetworkTask implements NetworkCall
{
    public final int kind;
    public final Object payload;
    public final Object context;
    public final int page;

    public NetworkTask(Object fragment, Context context, int page)
    {
        this.kind = 0;
        this.payload = fragment;
        this.context = context;
        this.page = page;
    }

    public NetworkTask(int page, Context context, String query)
    {
        this.kind = 1;
        this.context = context;
        this.payload = query;
        this.page = page;
    }

    @Override
    public final Object run()
    {
        switch (kind)
        {
            case 0: return DraralioApi.getFeedback(page, (Context) context, ((FeedbackFragment) payload).jobId);
            // The tasks query always asks for a page size of 20.
            default: return DraralioApi.getSeedingTasks(page, 20, (Context) context, (String) payload);
        }
    }
}
