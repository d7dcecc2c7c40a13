/*
 * Runs one upload step for a single comment and hands the outcome back through a Handler. When
 * updateProfile is set, it first copies the configured profile id, name and URL onto the Comment
 * row. It then stores the trimmed post link, notifies listeners, reloads the comment and syncs it
 * with CommentSync.syncComment. A comment that can no longer be read is reported as DUPLICATE, and
 * a KEPT result also schedules UploadWorker.
 */
package com.draralio.app.net;

import android.content.Context;
import android.os.Handler;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.GetterAndSetters.Configuration;
import com.draralio.app.R;

import common.Result;
import db.DbHelper;
import app.handlers.PostLinkCallback;
import app.db.ThemeUtils;

public final class CommentUploadTask implements Runnable {
	public final boolean updateProfile;
	public final Context context;
	public final String commentId;
	public final String postLink;
	public final ResultCallback callback;
	public final Handler handler;

	/**
	 * The PostLinkCallback is stored as a ResultCallback, which DeliverResult later invokes.
	 */
	public CommentUploadTask(boolean updateProfile, Context context, String commentId, String postLink, Handler handler, PostLinkCallback callback) {
		this.updateProfile = updateProfile;
		this.context = context;
		this.commentId = commentId;
		this.postLink = postLink;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (updateProfile) {
			// Copy the configured profile onto the comment row; blank values are stored as null.
			Configuration config = ThemeUtils.getWorkSettings(context);
			String profileId = config.getProfileId();
			if (CommentSync.isBlank(profileId)) profileId = null;
			String profileName = config.getProfileName();
			if (CommentSync.isBlank(profileName)) profileName = null;
			String profileUrl = config.getProfileLink();
			if (CommentSync.isBlank(profileUrl)) profileUrl = null;
			android.content.ContentValues values = new android.content.ContentValues();
			values.put("profileId", profileId);
			values.put("profileName", profileName);
			values.put("profileUrl", profileUrl);
			// Only the row whose id equals commentId changes; if no row matches, nothing is
			// updated.
			new DbHelper(context).getWritableDatabase().update(
					"Comment", values, "id=?", new String[]{commentId});
		}
		// The link is stored trimmed, so leading and trailing whitespace never reaches the server.
		ScreenshotStore.updatePostLink(context, commentId, postLink.trim(), null);
		// Listeners are notified before the sync, so they see the saved link even if the upload
		// fails.
		CommentSync.notifyChanged();

		Comment comment = ScreenshotStore.getComment(context, commentId);
		Result result;
		// If the comment cannot be read back after the link update, the task reports DUPLICATE
		// instead of syncing.
		if (comment == null) {
			result = new Result(UploadStatus.DUPLICATE, context.getString(R.string.upload_duplicate), null, null);
		} else {
			result = CommentSync.syncComment(context, comment);
		}
		if (result.status == UploadStatus.KEPT) {
			// Only a KEPT result schedules a later upload through UploadWorker, with argument 2.
			UploadWorker.schedule(context, 2);
		}
		DeliverResult deliverResult = new DeliverResult(callback, result, 1);
		// The result reaches the callback on the Handler's thread, not on the thread running this
		// task.
		handler.post(deliverResult);
	}
}
