package c4;

/**
 * Stand-in for play-services-measurement's runtime (zzfy), which R8 renamed: i is the log, h the
 * preferences, g the config, p the event logger; i/j/k check that a component is initialised. No
 * job runs through it.
 */
public class e4_2 {
    public i3_2 i = new i3_2();
    public t3_2 h;
    public Config g = new Config();
    public c5_2 p;
    public Object n = new Object();
    public boolean enabled;

    /** The measurement config: s tells whether a flag is on. */
    public static class Config {
        public boolean s(String appId, z2_2 flag) {
            return flag.defaultValue;
        }
    }

    public boolean g() {
        return enabled;
    }

    public c5_2 p() {
        return p;
    }

    public static void i(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }

    public static void j(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }

    public static void k(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }
}
