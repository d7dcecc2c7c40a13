/*
 * Gson type token that keeps Paged's element type as PostingTask at runtime.
 */
package com.draralio.app.net;

class PostingTasksPageType extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.PostingTask>> {
    public PostingTasksPageType() {}
}
