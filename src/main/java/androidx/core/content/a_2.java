package androidx.core.content;

/**
 * The app's own constant, kept under the name its caller uses.
 */
public final class a_2 {
    public static int b;

    private a_2() {
    }
}
