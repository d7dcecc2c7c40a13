/*
 * Callback with no arguments, told that something changed but not what changed.
 */
package com.draralio.app.net;

public interface Listener {
    void onChanged();
}
