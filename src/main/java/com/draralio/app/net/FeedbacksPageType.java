/*
 * Gson type token that keeps Paged's element type as Feedback at runtime.
 */
package com.draralio.app.net;

class FeedbacksPageType extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.Feedback>> {
    public FeedbacksPageType() {}
}
