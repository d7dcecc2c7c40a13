package com.draralio.app.net;

/**
 * The subclass keeps Dto.Paged<Dto.Job> as a superclass type argument that can be read at runtime.
 */
class JobsPageType extends i7.a_2<Dto.Paged<Dto.Job>> {
    public JobsPageType() {}
}
