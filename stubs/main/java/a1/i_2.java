package a1;

import android.widget.TextView;

/**
 * Stand-in for emoji2's EmojiTextViewHelper implementation, which R8 renamed. No job runs through
 * it.
 */
public class i_2 {
    public final TextView textView;

    public i_2(TextView textView) {
        this.textView = textView;
    }
}
