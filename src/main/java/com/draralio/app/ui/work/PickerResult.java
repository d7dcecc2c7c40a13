package com.draralio.app.ui.work;

import java.util.ArrayList;
import java.util.List;

/** One page of picker rows plus the total page count. */
public final class PickerResult {
  public final List<PickerItem> items;
  public final int totalPages;

  /**
   * The list is kept as passed, not copied.
   */
  public PickerResult(int totalPages, ArrayList<PickerItem> items) {
    this.items = items;
    this.totalPages = totalPages;
  }
}
