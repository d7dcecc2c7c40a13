package g;

/**
 * Stand-in for appcompat's MenuPresenter.Callback, which R8 renamed: a is onCloseMenu, c
 * onOpenSubMenu. No job runs through it.
 */
public interface b0_2 {
    void a(o_2 menu, boolean allMenusAreClosing);

    boolean c(o_2 subMenu);
}
