package k1;

/**
 * Stand-in for RecyclerView.State, which R8 renamed: b is getItemCount. No job runs through it.
 */
public class h1_2 {
    public int itemCount;

    public int b() {
        return itemCount;
    }
}
