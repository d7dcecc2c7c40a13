package c4;

import java.util.Map;

/**
 * Stand-in for play-services-measurement's network-result callback, which R8 renamed: i reports a
 * result. No job runs through it.
 */
public interface k3_2 {
    void i(String name, int status, Throwable error, byte[] response, Map headers);
}
