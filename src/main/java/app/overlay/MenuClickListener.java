/*
 * Handles clicks on the overlay menu buttons, which TouchDragHandler wires with indexes 0 to 5.
 * Each index first closes the menu. Indexes 0 to 3 then schedule a capture labelled Comment,
 * Share, Reaction or Post with delay 150. Index 4 only closes the menu. Any other index closes the
 * menu and then asks the service for the next link.
 */
package app.overlay;

import android.view.View;

import com.draralio.app.Services.FloatingWidgetService;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Matches the button order in TouchDragHandler: comment, share, reaction, post, close, next.
     */
    public final int index;
    public final FloatingWidgetService service;

    public MenuClickListener(FloatingWidgetService service, int index) {
        this.index = index;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        FloatingWidgetService service = this.service;
        switch (index) {
            case 0: {
                service.removeOverlay(false);
                service.scheduleCapture("Comment", 150L);
                return;
            }
            case 1: {
                service.removeOverlay(false);
                service.scheduleCapture("Share", 150L);
                return;
            }
            case 2: {
                service.removeOverlay(false);
                service.scheduleCapture("Reaction", 150L);
                return;
            }
            case 3: {
                service.removeOverlay(false);
                service.scheduleCapture("Post", 150L);
                return;
            }
            case 4: {
                service.removeOverlay(false);
                return;
            }
            default: {
                service.removeOverlay(false);
                service.requestNextLink();
                return;
            }
        }
    }
}
