/*
 * Named int identifiers held as static final constants in a class that cannot be instantiated,
 * since its only constructor is private. Being compile-time constants, they are copied into each
 * caller's bytecode, so a changed value takes effect only after recompiling every user. The values
 * ascend with gaps, so none can be derived from another by offset.
 */
package syrera;

public final class AttrIds {

    private AttrIds() {
    }

    public static final int coordinatorLayoutStyle = 1879179264;
    public static final int font = 1879179270;
    public static final int fontProviderAuthority = 1879179271;
    public static final int fontProviderCerts = 1879179272;
    public static final int fontProviderFetchStrategy = 1879179273;
    public static final int fontProviderFetchTimeout = 1879179274;
    public static final int fontProviderPackage = 1879179275;
    public static final int fontProviderQuery = 1879179276;
    public static final int fontStyle = 1879179277;
    public static final int fontWeight = 1879179278;
    public static final int keylines = 1879179279;
    public static final int layout_anchor = 1879179281;
    public static final int layout_anchorGravity = 1879179282;
    public static final int layout_behavior = 1879179283;
    public static final int layout_dodgeInsetEdges = 1879179284;
    public static final int layout_insetEdge = 1879179285;
    public static final int layout_keyline = 1879179286;
    public static final int statusBarBackground = 1879179290;
}
