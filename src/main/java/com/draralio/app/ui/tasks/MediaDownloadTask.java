/*
 * Runs one background request for a posting task, chosen by mode. Mode 0 walks the task's media in
 * order and downloads each URL with one shared OkHttp client. It hands each response stream to
 * TaskMediaFiles, which writes through the MediaStore on Android 10 and above or into the public
 * folders below that, and it returns the number of files saved. Any other mode posts an empty
 * claim to seeding/tasks/{id}/claim through ApiClient and returns the parsed Dto.TaskClaim. An
 * IOException on any file ends the run, and files saved before it stay in the Gallery.
 */
package com.draralio.app.ui.tasks;

import android.content.Context;
import android.os.Build;

import com.draralio.app.net.ApiClient;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Background work for a task: mode 0 downloads its media into the Gallery and
 * returns how many files were saved, any other mode claims the task on the
 * server.
 */
public final class MediaDownloadTask implements NetworkCall {
    /**
     * Picks the branch in run: 0 downloads the media, and every other value claims the task.
     */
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
                // The id feeds filePrefix, so every file of this task shares the prefix that
                // deleteGalleryFiles later matches.
                String taskId = task.id;
                List<Dto.TaskMedia> media = task.media;
                int saved = 0;
                // An empty media list skips the loop, and run returns 0.
                for (int i = 0; i < media.size(); i++) {
                    Dto.TaskMedia file = media.get(i);
                    // File name: the task's prefix, the position in the post from 1, the extension.
                    String base = TaskMediaFiles.filePrefix(taskId) + (i + 1);
                    // A type starting with "video/" goes to the video collection or the Movies
                    // folder; a null type is saved as an image.
                    boolean video = file.contentType != null && file.contentType.startsWith("video/");
                    // Types not listed below leave the name without an extension; for id
                    // "abcdef123456", the third item of type "video/mp4" becomes
                    // "samplebox_abcdef12_3.mp4".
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
                            default:
                                break;
                        }
                    }
                    String fileName = base + extension;
                    // One client for all downloads, with a 20 s connect and 60 s read timeout.
                    OkHttpClient client;
                    // The class lock means concurrent downloads build the client only once and
                    // each sees the finished instance.
                    synchronized (TaskMediaFiles.class) {
                        if (TaskMediaFiles.httpClient == null) {
                            OkHttpClient.Builder builder = new OkHttpClient.Builder();
                            TimeUnit unit = TimeUnit.SECONDS;
                            builder.connectTimeout(20L, unit);
                            builder.readTimeout(60L, unit);
                            TaskMediaFiles.httpClient = builder.build();
                        }
                        client = TaskMediaFiles.httpClient;
                    }
                    Request.Builder request = new Request.Builder();
                    request.url(file.url);
                    request.method("GET", null);
                    // File download begins.
                    try (Response response = client.newCall(request.build()).execute()) {
                        ResponseBody body = response.body();
                        // A non-2xx code or a missing body aborts the whole run, with the HTTP
                        // code in the message.
                        if (!response.isSuccessful() || body == null)
                            throw new IOException("Download failed (" + response.code() + ')');
                        // This split matches startDownload, which asks for the storage permission
                        // only below Android 10.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            TaskMediaFiles.saveToMediaStore(context,
                                    body
                                            .byteStream(), file, fileName, video);
                        } else {
                            TaskMediaFiles.saveToLegacyStorage(context,
                                    body.byteStream(),
                                    file, fileName, video);
                        }
                    }
                    // Counted only after the save returns, so a checksum mismatch, which throws,
                    // is never counted.
                    saved++;
                }
                return saved;
            default:
                FACEBOOK_PACKAGES = TaskDetailFragment.FACEBOOK_PACKAGES;
                String id = this.task.id;
                MediaType mediaType = DraralioApi.PNG_MEDIA_TYPE;
                ApiClient api = ApiClient.getInstance(this.context);
                Request.Builder request = new Request.Builder();
                // Gives seeding/tasks/{id}/claim; addPathSegment encodes the id as a single
                // segment.
                HttpUrl.Builder url = DraralioApi.buildApiRequest("seeding/tasks");
                url.addPathSegment(id);url.addPathSegment("claim");request.url(url.build());
                // OkHttp refuses a POST without a body, so an empty byte array with no media type
                // is sent.
                request.method("POST", RequestBody.create(new byte[0], null));
                // ApiClient parses the response into a TaskClaim, which TaskClaimListener
                // receives.
                return (Dto.TaskClaim) api.execute(request.build(), Dto.TaskClaim.class);
        }
    }
}
