package g;

/**
 * Stand-in for appcompat's CascadingMenuPopup.CascadingMenuInfo, which R8 renamed: b is the menu.
 * No job runs through it.
 */
public class h_2 {
    public final o_2 b;

    public h_2(o_2 b) {
        this.b = b;
    }
}
