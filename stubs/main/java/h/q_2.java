package h;

/**
 * Stand-in for appcompat's ActionMenuView.OnMenuItemClickListener, which R8 renamed. No job runs
 * through it.
 */
public interface q_2 {
}
