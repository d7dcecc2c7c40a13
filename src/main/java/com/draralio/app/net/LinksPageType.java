package com.draralio.app.net;

/**
 * The subclass keeps Dto.Paged<Dto.Link> as a superclass type argument that can be read at
 * runtime.
 */
class LinksPageType extends i7.a_2<Dto.Paged<Dto.Link>> {
    public LinksPageType() {}
}
