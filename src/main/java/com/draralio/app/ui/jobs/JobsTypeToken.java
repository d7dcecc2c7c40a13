package com.draralio.app.ui.jobs;

import com.draralio.app.net.Dto;

/** Decoder type for the {@link Dto.Paged} jobs response. */
class JobsTypeToken extends com.google.gson.reflect.TypeToken<Dto.Paged<Dto.Job>> {
    public JobsTypeToken() {}
}
