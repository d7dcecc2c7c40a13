package androidx.emoji2.text;

/**
 * Stand-in for emoji2's DefaultEmojiCompatConfig helper for API 19, which R8 renamed. No job runs
 * through it.
 */
public class d_2 {
}
