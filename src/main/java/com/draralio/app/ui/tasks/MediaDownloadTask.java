package com.draralio.app.ui.tasks;

import android.content.Context;
import android.os.Build;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.ServerApi;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import q8.a0_2;
import q8.d0_2;
import q8.h0_2;
import q8.i0_2;
import q8.k0_2;
import q8.m0_2;
import q8.o0_2;
import q8.q0_2;

/**
 * Background work for a task: mode 0 downloads its media into the Gallery and
 * returns how many files were saved, any other mode claims the task on the
 * server.
 */
public final class MediaDownloadTask implements NetworkCall {
    public final int mode;
    public final Context context;
    public final Dto.PostingTask task;

    public MediaDownloadTask(Context context, Dto.PostingTask task, int mode) {
        this.mode = mode;
        this.context = context;
        this.task = task;
    }

    @Override
    public final Object run() throws IOException {
        String[] FACEBOOK_PACKAGES;
        switch (mode) {
            case 0:
                Context context = this.context;
                Dto.PostingTask task = this.task;
                FACEBOOK_PACKAGES = TaskDetailFragment.FACEBOOK_PACKAGES;
                String taskId = task.id;
                List<Dto.TaskMedia> media = task.media;
                int saved = 0;
                // Files are saved one after another. A failure throws out of the loop, so files
                // saved before it stay in the Gallery and no count is returned.
                for (int i = 0; i < media.size(); i++) {
                    Dto.TaskMedia file = media.get(i);
                    // File name: the task's prefix, the position in the post from 1, the extension.
                    String base = TaskMediaFiles.filePrefix(taskId) + (i + 1);
                    boolean video = file.contentType != null && file.contentType.startsWith("video/");
                    String extension = "";
                    if (file.contentType != null) {
                        switch (file.contentType) {
                            case "image/jpeg":
                                extension = ".jpg";
                                break;
                            case "image/webp":
                                extension = ".webp";
                                break;
                            case "image/gif":
                                extension = ".gif";
                                break;
                            case "image/png":
                                extension = ".png";
                                break;
                            case "video/quicktime":
                                extension = ".mov";
                                break;
                            case "video/mp4":
                                extension = ".mp4";
                                break;
                            // Unknown types get no extension, but the file is still saved.
                            default:
                                break;
                        }
                    }
                    String fileName = base + extension;
                    // One client for all downloads, with a 20 s connect and 60 s read timeout.
                    i0_2 client;
                    // Locking on the class makes downloads running at the same time build only one
                    // client.
                    synchronized (TaskMediaFiles.class) {
                        if (TaskMediaFiles.httpClient == null) {
                            h0_2 builder = new h0_2();
                            TimeUnit unit = TimeUnit.SECONDS;
                            builder.s = r8.c_2.b(20L, unit);
                            builder.t = r8.c_2.b(60L, unit);
                            TaskMediaFiles.httpClient = new i0_2(builder);
                        }
                        client = TaskMediaFiles.httpClient;
                    }
                    k0_2 request = new k0_2();
                    request.d(file.url);
                    request.c("GET", null);
                    // File download begins.
                    try (o0_2 response = new v8.h_2(client, request.a(), false).c()) {
                        q0_2 body = response.y;
                        // A failed status or a missing body aborts the whole download, with the
                        // status code in the message.
                        if (!response.i() || body == null)
                            throw new IOException("Download failed (" + response.v + ')');
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            TaskMediaFiles.saveToMediaStore(context,
                                    body.r()
                                            .X(), file, fileName, video);
                        } else {
                            TaskMediaFiles.saveToLegacyStorage(context,
                                    body.r().X(),
                                    file, fileName, video);
                        }
                    }
                    // Counted only after the save, checksum check included, returned normally.
                    saved++;
                }
                return saved;
            default:
                FACEBOOK_PACKAGES = TaskDetailFragment.FACEBOOK_PACKAGES;
                String id = this.task.id;
                d0_2 mediaType = ServerApi.PNG_MEDIA_TYPE;
                ApiClient api = ApiClient.getInstance(this.context);
                k0_2 request = new k0_2();
                a0_2 url = ServerApi.buildApiRequest("seeding/tasks");
                // Builds the path seeding/tasks/{id}/claim.
                url.a(id);url.a("claim");request.a = url.c();
                // The claim is a POST with an empty body.
                request.c("POST", m0_2.c(new byte[0], null));
                return (Dto.TaskClaim) api.execute(request.a(), Dto.TaskClaim.class);
        }
    }
}
