package com.draralio.app.ui.jobs;

import com.draralio.app.net.Dto;

/** Decoder type for the {@link Dto.Paged} jobs response. */
class JobsTypeToken extends i7.a_2<Dto.Paged<Dto.Job>> {
    public JobsTypeToken() {}
}
