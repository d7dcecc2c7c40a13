package androidx.emoji2.text;

/**
 * Stand-in for emoji2's DefaultEmojiCompatConfig helper for API 28, which R8 renamed. No job runs
 * through it.
 */
public class e_2 extends d_2 {
}
