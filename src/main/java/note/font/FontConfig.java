/*
 * Lazily created singleton that builds, once, a list of nbi parameter beans with five intensity
 * levels for each font in sortedFontFiles. It also keeps the selected font index and intensity.
 * Each bean is filled from row font * 5 + intensity of paramTable, so the list order matches the
 * table order. The constructor replaces the static fontCount before building.
 */
package note.font;

import com.hihonor.penkit.impl.note.fontadjust.NbiParamSingleBean;

import java.util.ArrayList;
import java.util.List;

public class FontConfig {

    /**
     * Three font file names. allFontFiles holds the same seven names as sortedFontFiles in a
     * different order.
     */
    public static final String[] basicFontFiles = new String[]{
        "/Basileia.hdb",
        "/Comic.hdb",
        "/Toshiyana.hdb",
    };

    /**
     * 所有字体文件
     */
    public static final String[] allFontFiles = new String[]{
        "/FZZJ-DHTYBKSJW.hdb",
        "/FZSJ-TGYBKSJW.hdb",
        "/FZSJ-YUMXS.hdb",
        "/HYLeMiaoTiJ.hdb",
        "/Basileia.hdb",
        "/Comic.hdb",
        "/Toshiyana.hdb",
    };

    /**
     * 排序后的字体文件，其长度决定字体数量
     */
    public static final String[] sortedFontFiles = new String[]{
        "/Basileia.hdb",
        "/Comic.hdb",
        "/FZZJ-DHTYBKSJW.hdb",
        "/FZSJ-TGYBKSJW.hdb",
        "/FZSJ-YUMXS.hdb",
        "/HYLeMiaoTiJ.hdb",
        "/Toshiyana.hdb",
    };

    /**
     * 字体数量，构造时按sortedFontFiles的长度更新
     */
    public static int fontCount = 4;

    /**
     * 每种字体5档强度的nbi参数，行下标为 字体序号 * 5 + 强度
     */
    private static final int[][] paramTable = new int[][]{
        {1, 2, 5, 2, 1, 18, 0, 4, 0},
        {1, 2, 5, 2, 1, 18, 0, 4, 0},
        {1, 2, 5, 2, 1, 18, 0, 4, 0},
        {1, 2, 5, 2, 1, 18, 0, 4, 0},
        {1, 2, 5, 2, 1, 18, 0, 4, 0},
        {1, 2, 3, 5, 1, 20, 0, 10, 0},
        {1, 2, 3, 5, 1, 20, 0, 10, 0},
        {1, 2, 3, 5, 1, 20, 0, 10, 0},
        {1, 2, 3, 5, 1, 20, 0, 10, 0},
        {1, 2, 3, 5, 1, 20, 0, 10, 0},
        {0, 0, 10, 1, 1, 20, 0, 1, 1},
        {0, 0, 10, 1, 1, 20, 0, 1, 1},
        {0, 0, 10, 1, 1, 20, 0, 1, 1},
        {0, 3, 10, 1, 1, 20, 0, 10, 1},
        {0, 2, 1, 1, 1, 20, 0, 4, 1},
        {0, 0, 10, 1, 1, 10, 0, 1, 1},
        {0, 0, 10, 1, 1, 10, 0, 1, 1},
        {0, 0, 10, 1, 1, 10, 0, 1, 1},
        {0, 2, 10, 1, 1, 10, 0, 10, 1},
        {0, 2, 1, 1, 1, 20, 0, 4, 1},
        {0, 0, 10, 1, 1, 20, 0, 1, 0},
        {0, 0, 10, 1, 1, 20, 0, 1, 0},
        {0, 0, 10, 1, 1, 20, 0, 1, 0},
        {0, 0, 10, 1, 1, 20, 0, 1, 0},
        {0, 0, 10, 1, 1, 20, 0, 1, 0},
        {1, 2, 7, 10, 1, 1, 4, 3, 0},
        {1, 2, 7, 10, 1, 1, 4, 3, 0},
        {0, 4, 8, 15, 1, 1, 3, 1, 0},
        {3, 4, 13, 18, 1, 6, 0, 4, 0},
        {0, 5, 12, 10, 1, 1, 0, 1, 0},
        {0, 2, 12, 10, 1, 1, 0, 10, 4},
        {0, 2, 12, 10, 1, 1, 0, 10, 4},
        {0, 2, 12, 10, 1, 1, 0, 10, 4},
        {0, 2, 12, 10, 1, 1, 0, 10, 4},
        {0, 2, 12, 10, 1, 1, 0, 10, 4},
    };

    /**
     * Volatile so the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile FontConfig instance = null;

    private int fontIndex = 0;
    private int intensity = 0;
    private List<NbiParamSingleBean> params = new ArrayList<>();

    private FontConfig() {

        // With seven names this sets fontCount to 7, so the loop reads rows 0 to 34, exactly the
        // 35 rows of paramTable. Each name added here needs five more table rows, or buildParams
        // indexes past the end.
        fontCount = sortedFontFiles.length;
        // 构建所有nbi参数。
        for (int i = 0; i < fontCount; i++) {
            buildParams(i);
        }

        //设置默认字体。
        int fontIndex = 4;
        // Entry 4 of params is the bean built for font 0 at intensity 4, since the index is font *
        // 5 + intensity. Its mode and intensity become the selected values.
        NbiParamSingleBean nbiTest = params.get(fontIndex);
        setFontIndex(nbiTest.getMode());
        setIntensity(nbiTest.getIntensity());
    }

    /**
     * 为指定字体构建5档强度的参数
     *
     * @param index 字体序号
     */
    private void buildParams(int index) {
        int[][] table = paramTable;

        // Example: index 2 reads rows 10 to 14, and the bean for intensity 3 takes its nine values
        // from row 13 in column order 0 to 8.
        for (int i = 0; i < 5; i++) {
            params.add(
                    new NbiParamSingleBean(index,
                            i,
                            table[index * 5 + i][0],
                            table[index * 5 + i][1],
                            table[index * 5 + i][2],
                            table[index * 5 + i][3],
                            table[index * 5 + i][4],
                            table[index * 5 + i][5],
                            table[index * 5 + i][6],
                            table[index * 5 + i][7],
                            table[index * 5 + i][8]));
        }
    }

    public static FontConfig getInstance() {
        if (instance == null) {
            synchronized (FontConfig.class) {
                if (instance == null) {
                    instance = new FontConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the value without a range check; isValidFont is the separate check.
     */
    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /**
     * Accepts 0 to fontCount - 1, which is 0 to 6 after construction.
     */
    public boolean isValidFont(int font) {
        return font >= 0 && font < fontCount;
    }

    public boolean isValidIntensity(int intensity) {
        return intensity >= 0 && intensity < 5;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

}
