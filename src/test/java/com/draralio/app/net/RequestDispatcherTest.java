/*
 * Tests RequestDispatcher. Requests run in the background while listeners see a busy flag go true
 * and then false; the active count is released before the result or error is handed on; and a
 * cached list is shown before the fresh one. All events go into one list, so their order can be
 * asserted.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draralio.app.AppTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RequestDispatcherTest extends AppTest {

    /** What the listeners see, in order: busy flags and results. */
    private final List<Object> events = new ArrayList<>();

    private final ProgressCallback callback = new ProgressCallback() {
        @Override
        public void onProgress(long savedAt, Object cached) {
            // Recorded as a string, so it can be told apart from the result objects and the
            // booleans.
            events.add("cached " + ((Dto.Paged<?>) cached).items.size());
        }

        @Override
        public void onSuccess(Object result) {
            events.add(result);
        }

        @Override
        public void onError(ApiException error) {
            events.add(error);
        }
    };

    @Before
    public void loggedInAndWatched() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // Listeners get the busy flags: true when a request starts, false when it ends.
        RequestDispatcher.listeners.add(events::add);
    }

    @Test
    public void aRequestRunsInTheBackgroundWhileTheBarShows() throws Exception {
        RequestDispatcher.executeRequest(1, () -> DraralioApi.getJob(context, "j-2"), callback);
        // Three events are expected: busy true, busy false, then the result.
        await(() -> events.size() == 3);

        // The count is released before the result is handed on.
        assertEquals(true, events.get(0));
        assertEquals(false, events.get(1));
        assertEquals("j-2", ((Dto.Job) events.get(2)).jobId);
    }

    @Test
    public void aFailedRequestReportsItsErrorAndReleasesTheCount() throws Exception {
        RequestDispatcher.executeRequest(1, () -> DraralioApi.getJob(context, "none"), callback);
        await(() -> events.size() == 3);

        assertEquals(false, events.get(1));
        assertEquals(404, ((ApiException) events.get(2)).statusCode);
        // A failed request also brings the shared active count back to zero.
        assertEquals(0, RequestDispatcher.activeCount);
    }

    @Test
    public void aListShowsItsCachedCopyFirstThenTheFreshOne() throws Exception {
        fetchActiveJobs();
        // On the first fetch nothing is cached yet, so no "cached" string appears.
        assertNull(events.stream().filter(e -> e instanceof String).findFirst().orElse(null));
        File saved = CacheStore.cacheFile(context, "jobs:active");
        assertTrue(saved.isFile());
        events.clear();

        // The second fetch reads the file saved by the first. The cached page of two items comes
        // right after the busy flag, and the fresh page arrives last.
        fetchActiveJobs();

        assertEquals("cached 2", events.get(1));
        assertEquals(2, ((Dto.Paged<?>) events.get(3)).items.size());
    }

    private void fetchActiveJobs() throws Exception {
        RequestDispatcher.fetchWithType(context, () -> DraralioApi.getJobs(context, 1, true), value -> value,
                callback, "jobs:active", new JobsPageType().getType());
        // Waits only until the busy flag is cleared.
        await(() -> events.contains(false));
    }
}
