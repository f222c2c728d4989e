/*
 * Exposes one permission name as a compile-time string constant, nested under permission.
 */
package us.ixnovio.k3000000025.c3101000001;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "us.ixnovio.k3000000025.c3101000001.permission.C2D_MESSAGE";
    }
}
