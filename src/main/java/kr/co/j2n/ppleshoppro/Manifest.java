/*
 * Declares one permission name string constant inside a nested permission class.
 */
package kr.co.j2n.ppleshoppro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.j2n.ppleshoppro.permission.C2D_MESSAGE";
    }
}
