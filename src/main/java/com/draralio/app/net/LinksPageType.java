/*
 * Gson type token that keeps Paged's element type as Link at runtime.
 */
package com.draralio.app.net;

class LinksPageType extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.Link>> {
    public LinksPageType() {}
}
