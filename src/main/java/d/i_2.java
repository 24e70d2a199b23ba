/*
 * Holds six mutable public static int fields, a to f, whose values rise in that order.
 */
package d;

public abstract class i_2 {

    public static int a = 2131886084;

    public static int b = 2131886542;

    public static int c = 2131886690;

    public static int d = 2131886702;

    public static int e = 2131886703;

    public static int f = 2131886935;

}
