package com.draralio.app.ui.tasks;

import com.draralio.app.net.Dto;

import com.google.gson.reflect.TypeToken;

/** Reflection token for the paged-task responses. */
class PagedPostingTaskType extends TypeToken<Dto.Paged<Dto.PostingTask>> {
    /**
     * Subclassing records Dto.Paged<Dto.PostingTask> as a generic superclass argument that
     * reflection can read at runtime.
     */
    public PagedPostingTaskType() {
    }
}
