package com.draralio.app.net;

/** Outcome of a comment upload. */
public enum UploadStatus {
	/**
	 * KEPT leads CommentUploadTask to schedule UploadWorker; a missing comment is reported as
	 * DUPLICATE.
	 */
	UPLOADED,
	DUPLICATE,
	SAVED,
	KEPT,
	REJECTED,
	NEEDS_LINK
}
