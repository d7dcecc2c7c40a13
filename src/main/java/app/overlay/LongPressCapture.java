package app.overlay;

/**
 * Long press on the bubble (the finger held still for 600 ms): closes an open menu and takes a
 * Comment screenshot at once, as the menu's Comment button does.
 */
public final class LongPressCapture implements Runnable {
    public final TouchDragHandler handler;

    public LongPressCapture(TouchDragHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.service.removeOverlay(false);
        handler.service.scheduleCapture("Comment", 150L);
    }
}
