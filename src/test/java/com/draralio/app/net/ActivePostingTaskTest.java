/*
 * Checks that ActivePostingTask.load returns the kept claim only to the user who owns it and only
 * before it expires. An expired claim is also erased from the preferences.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.draralio.app.AppTest;

import org.junit.Test;

public class ActivePostingTaskTest extends AppTest {

    @Test
    public void aClaimIsReadForItsOwnerUntilItExpires() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // The expiry here is a far-future time with milliseconds and a zone offset, and it is
        // still read as valid.
        prefs("active_posting_task").edit().putString("taskId", "st-2").putString("jobId", "j-2")
                .putString("userId", "u-1").putString("claimExpiresAt", "2999-01-01T10:00:00.000+01:00").commit();
        assertEquals("st-2", ActivePostingTask.load(context).taskId);

        prefs("active_posting_task").edit().putString("userId", "u-2").commit();
        // A claim saved for another user id is not returned.
        assertNull(ActivePostingTask.load(context));

        prefs("active_posting_task").edit().putString("userId", "u-1")
                .putString("claimExpiresAt", "2020-01-01T10:00:00Z").commit();
        // A past expiry returns null and also removes the saved task id.
        assertNull(ActivePostingTask.load(context));
        assertFalse(prefs("active_posting_task").contains("taskId"));
    }
}
