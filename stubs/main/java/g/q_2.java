package g;

/**
 * Stand-in for appcompat's MenuItemImpl, which R8 renamed: a is the item id. No job runs through
 * it.
 */
public class q_2 {
    public final int a;
    public boolean enabled = true;
    public o_2 subMenu;

    public q_2(int a) {
        this.a = a;
    }
}
