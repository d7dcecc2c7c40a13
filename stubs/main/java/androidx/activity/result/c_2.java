package androidx.activity.result;

/**
 * Stand-in for androidx.activity's ActivityResultCallback, which R8 renamed: d is
 * onActivityResult. No job runs through it.
 */
public interface c_2 {
    void d(Object result);
}
