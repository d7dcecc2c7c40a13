/*
 * Performs one of several fixed API or database reads, chosen by kind, and maps a paged link
 * response into a LinksResult. run switches on kind: 0 and 1 both fetch the latest app info, 2
 * returns ScreenshotStore.readAll, 4 loads notifications, 5 counts stored comments, 6 fetches
 * profiles, 7 fetches the stats summary and 8 fetches seeding tasks. Any other value, including 3,
 * returns two counts. transform is independent of run and expects a Dto.Paged of Dto.Link.
 */
package com.draralio.app.net;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.draralio.app.GetterAndSetters.Notification;
import com.draralio.app.ui.jobs.LinkItem;
import com.draralio.app.ui.jobs.LinksResult;

import db.DbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PagedMapperTask implements NetworkCall, Transformer {
	public final int kind;
	public final Context context;

	public PagedMapperTask(Context context, int kind) {
		this.kind = kind;
		this.context = context;
	}

	@Override
	public Object transform(Object rawBody) {
		// This cast is unchecked, so a body of any other type fails with a ClassCastException. A
		// null item list gives an empty list but keeps totalPages.
		Dto.Paged<Dto.Link> paged = (Dto.Paged<Dto.Link>) rawBody;
		ArrayList<LinkItem> items = new ArrayList<>();
		if (paged.items != null) {
			for (Dto.Link link : paged.items) {
				items.add(new LinkItem(context, link));
			}
		}
		return new LinksResult(paged.totalPages, items);
	}

	@Override
	public Object run() {
		switch (kind) {
			case 0:
				return DraralioApi.execute(context, DraralioApi.buildApiRequest("app/latest").build(), Dto.LatestApp.class);
			case 1:
				return DraralioApi.execute(context, DraralioApi.buildApiRequest("app/latest").build(), Dto.LatestApp.class);
			case 2:
				return ScreenshotStore.readAll(new DbHelper(context));
			case 4: {
				// Notifications, newest first.
				List<Notification> notifications = new LinkedList<>();
				// Columns are read by position, so the table's column order must be id, title,
				// message, date.
				Cursor cursor = new DbHelper(context).getWritableDatabase().rawQuery("SELECT  * FROM Notification", null);
				if (cursor.moveToFirst()) {
					do {
						Notification notification = new Notification();
						notification.setId(cursor.getInt(0));
						notification.setTitle(cursor.getString(1));
						notification.setMessage(cursor.getString(2));
						notification.setDate(cursor.getString(3));
						notifications.add(notification);
					} while (cursor.moveToNext());
				}
				// The cursor is closed even for an empty table, because moveToFirst then simply
				// returns false.
				cursor.close();
				List<Notification> newestFirst = new ArrayList<>(notifications);
				// Reverses the query order; rows A, B, C come back as C, B, A.
				Collections.reverse(newestFirst);
				return newestFirst;
			}
			case 5:
				return CommentSync.countStored(context);
			case 6:
				return DraralioApi.getProfiles(context);
			case 7:
				return DraralioApi.execute(context, DraralioApi.buildApiRequest("stats/summary").build(), Dto.Stats.class);
			case 8:
				return DraralioApi.getSeedingTasks(1, 1, context, "available");
			default:
				// Comment count and number of posts still missing a link.
				return new int[]{CommentSync.countStored(context),
						(int) DatabaseUtils.queryNumEntries(new DbHelper(context).getReadableDatabase(), "Comment",
								"scType=? AND (postLink IS NULL OR postLink='')", new String[]{"Post"})};
		}
	}
}
