/*
 * Captures the generic Dto.Paged<Dto.Link> type so Gson can decode link pages.
 */
package com.draralio.app.ui.jobs;

import com.draralio.app.net.Dto;

class LinksTypeToken extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.Link>> {
    public LinksTypeToken() {}
}
