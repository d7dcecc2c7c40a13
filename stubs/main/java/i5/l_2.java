package i5;

/**
 * Stand-in for material's BaseTransientBottomBar, which R8 renamed: n, o and p are the bottom,
 * left and right window insets, f updates the margins. No job runs through it.
 */
public class l_2 {
    public int n;
    public int o;
    public int p;

    /**
     * Empty in this stub; material's updateMargins applies these insets to the bar view's margins.
     */
    public void f() {
    }
}
