package com.draralio.app.ui.jobs;

import com.draralio.app.net.Dto;

/**
 * Decoder type for the Dto.Paged links response, like JobsTypeToken.
 */
class LinksTypeToken extends i7.a_2<Dto.Paged<Dto.Link>> {
    public LinksTypeToken() {}
}
