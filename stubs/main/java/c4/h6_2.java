package c4;

import android.os.Bundle;

/**
 * Stand-in for a play-services-measurement event listener interface, which R8 renamed: h logs an
 * event with its parameters. No job runs through it.
 */
public interface h6_2 {
    void h(String name, Bundle params);
}
