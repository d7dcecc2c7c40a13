package styleable;

/**
 * Stand-in for the material library's R.styleable arrays as the old copy of
 * MaterialAlertDialogBuilder names them. No job runs through it.
 */
public final class Styleables {
    public static final int[] MATERIAL_ALERT_DIALOG = com.google.android.material.R.styleable.MaterialAlertDialog;
}
