/*
 * Holds forty-one public static int fields with fixed starting values and nothing else. The class
 * is abstract and has no methods, so it is only read through its static fields.
 */
package d;

public abstract class a_2 {

    /**
     * The fields are not final, so they are not compile-time constants: other classes read the
     * current value at run time, and any code can reassign them.
     */
    public static int A = 2130903496;

    public static int B = 2130903677;

    public static int C = 2130903833;

    public static int D = 2130903834;

    public static int E = 2130904044;

    public static int F = 2130904091;

    public static int G = 2130904093;

    public static int H = 2130904138;

    public static int I = 2130904139;

    public static int J = 2130904196;

    public static int K = 2130904251;

    public static int L = 2130904346;

    public static int M = 2130904367;

    public static int N = 2130904416;

    public static int O = 2130904417;

    /**
     * Reading the lowercase group a to z and then the uppercase group A to O gives strictly
     * ascending values, with no two fields equal.
     */
    public static int a = 2130903044;

    public static int b = 2130903045;

    public static int c = 2130903047;

    public static int d = 2130903051;

    public static int e = 2130903052;

    public static int f = 2130903066;

    public static int g = 2130903070;

    public static int h = 2130903073;

    public static int i = 2130903074;

    public static int j = 2130903085;

    public static int k = 2130903086;

    public static int l = 2130903087;

    public static int m = 2130903106;

    public static int n = 2130903204;

    public static int o = 2130903233;

    public static int p = 2130903244;

    public static int q = 2130903303;

    public static int r = 2130903305;

    public static int s = 2130903309;

    public static int t = 2130903310;

    public static int u = 2130903311;

    public static int v = 2130903312;

    public static int w = 2130903338;

    public static int x = 2130903362;

    public static int y = 2130903461;

    public static int z = 2130903490;

}
