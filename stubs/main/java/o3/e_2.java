package o3;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for play-services-basement's BaseGmsClient, which R8 renamed: a gets the remote
 * service, o is the scopes, p the failure listener. No job runs through it.
 */
public class e_2 {
    public c_2 p;

    /**
     * Empty here, unlike the real call, which requests the remote service.
     */
    public void a(Object accountAccessor, Set scopes) {
    }

    public Set o() {
        return Collections.emptySet();
    }
}
