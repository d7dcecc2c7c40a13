package handlers;

/** Marks the activity that hosts the bottom navigation; it has no members. */
public interface NavigationHost {
}
