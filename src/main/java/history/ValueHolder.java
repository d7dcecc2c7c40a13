package history;

/** Holds a single value. */
public final class ValueHolder implements j5.c_2
{
    public final Object value;

    /**
     * The value is stored as given and never reassigned.
     */
    public ValueHolder(Object value)
    {
        this.value = value;
    }
}
