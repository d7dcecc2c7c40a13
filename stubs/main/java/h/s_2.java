package h;

import java.util.List;

/**
 * Stand-in for androidx.core's FontRequest, which R8 renamed. No job runs through it.
 */
public class s_2 {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List certificates;

    public s_2(String providerAuthority, String providerPackage, String query, List certificates) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
