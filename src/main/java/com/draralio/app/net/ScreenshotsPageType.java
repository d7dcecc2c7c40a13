/*
 * Gson type token that keeps Paged's element type as Screenshot at runtime.
 */
package com.draralio.app.net;

class ScreenshotsPageType extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.Screenshot>> {
    public ScreenshotsPageType() {}
}
