package support;

/**
 * Stand-in for material's TextDrawableHelper.TextDrawableDelegate, which R8 renamed: onTextChanged
 * is onTextSizeChange. No job runs through it.
 */
public interface TextChangeListener {
    void onTextChanged();
}
