/*
 * Touch handling for the collapsed bubble window. Each event first goes to the service's gesture
 * detector. A single tap closes the open menu, or else inflates the menu, wires its buttons to
 * MenuClickListener indexes 0 to 5, and adds it as a separate window beside the bubble. Other
 * events form a drag: ACTION_DOWN records the start positions and arms a long-press task, and
 * ACTION_MOVE moves the bubble window by the raw finger offset. The service's bubbleView field
 * holds the open menu, so whether it is null decides what a tap does.
 */
package app.overlay;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.ui.work.WorkPrefs;

/** Touch logic on the collapsed bubble: a tap toggles the menu, a drag moves the bubble. */
public final class TouchDragHandler implements View.OnTouchListener {
    public final FloatingWidgetService service;

    public final Handler handler;
    /**
     * Posted on ACTION_DOWN and removed on a tap, on ACTION_UP and on any ACTION_MOVE, so it runs
     * only when the finger stays still and down for 600.
     */
    public final LongPressCapture longPressTask;
    public final WindowManager.LayoutParams params;

    /**
     * Window position at ACTION_DOWN; each move adds its total offset to these values instead of
     * adding up per-event steps.
     */
    public int startParamX, startParamY;
    public float startRawX, startRawY;

    public TouchDragHandler(FloatingWidgetService service, WindowManager.LayoutParams params) {
        this.service = service;
        this.params = params;
        // The no-argument Handler binds to the current thread's Looper, so this object must be
        // built on a looper thread such as the main thread.
        handler = new Handler();
        longPressTask = new LongPressCapture(this);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FloatingWidgetService service = this.service;
        // When a single tap is seen, the pending long press is cancelled first so it cannot fire
        // after the tap.
        if (service.gestureDetector.onTouchEvent(event)) {
            handler.removeCallbacks(longPressTask);
            if (service.bubbleView != null) {
                // Tap closes the popup.
                service.removeOverlay(false);
            } else if (SystemClock.uptimeMillis() - service.lastHideTime < 400) {
                // Ignore taps within 400 ms of the popup closing.
            } else if (service.windowManager == null || service.overlayRoot == null || service.layoutParams == null) {
                // Not fully initialized yet — ignore.
            } else {
                // Open the menu/status panel beside the bubble.
                View menu = LayoutInflater.from(service).inflate(R.layout.overlay_menu, null);
                menu.findViewById(R.id.menu_comment).setOnClickListener(new MenuClickListener(service, 0));
                menu.findViewById(R.id.menu_share).setOnClickListener(new MenuClickListener(service, 1));
                menu.findViewById(R.id.menu_reaction).setOnClickListener(new MenuClickListener(service, 2));
                menu.findViewById(R.id.menu_post).setOnClickListener(new MenuClickListener(service, 3));
                menu.findViewById(R.id.menu_close).setOnClickListener(new MenuClickListener(service, 4));
                menu.findViewById(R.id.menu_next).setOnClickListener(new MenuClickListener(service, 5));
                // The next-link button is shown only while a job is set.
                menu.findViewById(R.id.menu_next).setVisibility(
                        WorkPrefs.hasJob(service) ? View.VISIBLE : View.GONE);
                // Status panel: progress and last upload result.
                service.updateStatus(menu);
                // Not forced, so data already loaded for the same job, post link and day is kept.
                ProgressState.refresh(service.getApplicationContext(), false);
                // A touch outside the panel closes it.
                menu.setOnTouchListener(new ServiceTouchListener(0, service));
                // Measure so the popup can be placed beside the bubble.
                menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The sizes come from a measure with UNSPECIFIED specs, so the window gets the
                // menu's natural size.
                int menuWidth = menu.getMeasuredWidth();
                int menuHeight = menu.getMeasuredHeight();
                int bubbleW = service.overlayRoot.getWidth();
                int bubbleH = service.overlayRoot.getHeight();
                // Pop the menu just outside the bubble: to the left when it sits in the right
                // half of the screen, otherwise to the right.
                DisplayMetrics dm = service.getResources().getDisplayMetrics();
                int mx;
                // Example: screen width 1080, bubble x 900 and width 120 give a centre of 960,
                // which is over 540, so a menu 400 wide gets mx = 500 and opens on the left.
                if (service.layoutParams.x + bubbleW / 2 > dm.widthPixels / 2) {
                    mx = service.layoutParams.x - menuWidth;
                } else {
                    mx = service.layoutParams.x + bubbleW;
                }
                // Centres the menu on the bubble: bubble y 300 and height 120 with a menu 400 high
                // give my = 300 + 60 - 200 = 160.
                int my = service.layoutParams.y + bubbleH / 2 - menuHeight / 2;
                // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
                // FLAG_WATCH_OUTSIDE_TOUCH sends ACTION_OUTSIDE to the panel's
                // ServiceTouchListener.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        menuWidth,
                        menuHeight,
                        service.overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                // With TOP|LEFT gravity, x and y are offsets from the top-left corner, which is
                // what the clamping below assumes.
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                // Keeps the menu on screen: mx = -100 becomes 0, and mx = 900 with a menu 400 wide
                // on a 1080 screen becomes 680. A menu wider than the screen ends at 0.
                lp.x = Math.max(0, Math.min(mx, dm.widthPixels - menuWidth));
                lp.y = Math.max(0, Math.min(my, dm.heightPixels - menuHeight));
                try {
                    service.windowManager.addView(menu, lp);
                    // Set only after addView succeeds; on failure bubbleView stays null, so the
                    // next tap tries to open the menu again.
                    service.bubbleView = menu;
                    // Dismiss the menu automatically a few seconds after it pops up.
                    service.mainHandler.postDelayed(service.hideRunnable, 4000L);
                } catch (Exception ignored) {
                    // Ignore if we cannot add overlay
                }
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startParamX = params.x;
                    startParamY = params.y;
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    // Arms the long press; the following branches cancel it.
                    handler.postDelayed(longPressTask, 600L);
                    return true;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPressTask);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    handler.removeCallbacks(longPressTask);
                    // Each offset is rounded to whole pixels before the slop check and the move.
                    float moveX = Math.round(event.getRawX() - startRawX);
                    float moveY = Math.round(event.getRawY() - startRawY);
                    // Passing the slop only closes the menu; the window follows the finger either
                    // way, even for moves below the slop.
                    if (Math.hypot(moveX, moveY) > service.touchSlop) {
                        // Dragging past the touch slop closes the menu.
                        service.removeOverlay(false);
                    }
                    params.x = startParamX + (int) moveX;
                    params.y = startParamY + (int) moveY;
                    // Moves the bubble window (overlayRoot), not the menu window.
                    service.windowManager.updateViewLayout(service.overlayRoot, params);
                    return true;
            }
        }
        // Reached after a tap and for actions the switch does not handle, such as ACTION_CANCEL.
        return false;
    }
}
