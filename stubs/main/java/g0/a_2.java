package g0;

import app.bridge.VersionProvider;

/**
 * Stand-in for firebase-common's FirebaseCommonRegistrar version extractors, which R8 merged under
 * this name: s picks target SDK (26), min SDK (27), device form factor (28) or installer. No job
 * runs through it.
 */
public class a_2 implements VersionProvider {
    public final int s;

    public a_2(int s) {
        this.s = s;
    }
}
