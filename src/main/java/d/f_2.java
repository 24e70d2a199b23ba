/*
 * Holds forty-three public static int fields, A to Q and a to z, with no methods. Because it is
 * abstract, the class cannot be instantiated directly and serves only as a holder of these values.
 */
package d;

public abstract class f_2 {

    /**
     * Because none is final, each read fetches the field at run time, and a write anywhere in the
     * program changes what every later reader sees.
     */
    public static int A = 2131231236;

    public static int B = 2131231237;

    public static int C = 2131231238;

    public static int D = 2131231239;

    public static int E = 2131231240;

    public static int F = 2131231241;

    public static int G = 2131231248;

    public static int H = 2131231262;

    public static int I = 2131231265;

    public static int J = 2131231286;

    public static int K = 2131231287;

    public static int L = 2131231309;

    public static int M = 2131231310;

    public static int N = 2131231326;

    public static int O = 2131231327;

    public static int P = 2131231330;

    public static int Q = 2131231335;

    /**
     * Taken from a through z and on through A to Q, the values rise strictly, so no value repeats.
     */
    public static int a = 2131230783;

    public static int b = 2131230784;

    public static int c = 2131230785;

    public static int d = 2131230786;

    public static int e = 2131230788;

    public static int f = 2131230789;

    public static int g = 2131230791;

    public static int h = 2131230795;

    public static int i = 2131230797;

    public static int j = 2131230798;

    public static int k = 2131230806;

    public static int l = 2131230849;

    public static int m = 2131230880;

    public static int n = 2131230881;

    public static int o = 2131230891;

    public static int p = 2131230892;

    public static int q = 2131230898;

    public static int r = 2131230931;

    public static int s = 2131230978;

    public static int t = 2131231071;

    public static int u = 2131231154;

    public static int v = 2131231228;

    public static int w = 2131231229;

    public static int x = 2131231230;

    public static int y = 2131231234;

    public static int z = 2131231235;

}
