/*
 * Gson type token that keeps Paged's element type as Job at runtime.
 */
package com.draralio.app.net;

class JobsPageType extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.Job>> {
    public JobsPageType() {}
}
