package app.resources;

/**
 * Attribute id array used for styled-attribute lookups.
 */
public abstract class AttrIds {
    /**
     * Single-entry array, so index 0 of a TypedArray obtained with it refers to this one
     * attribute.
     */
    public static final int[] ATTRS = new int[] { 0x7f03040f };
}
