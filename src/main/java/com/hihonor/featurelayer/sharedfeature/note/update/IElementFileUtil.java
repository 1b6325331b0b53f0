package com.hihonor.featurelayer.sharedfeature.note.update;

import java.util.Map;

public interface IElementFileUtil {
    /**
     * 对共享特性文件中的id进行更新
     * <p>
     * Update the id in the file
     *
     * @param elementId 文件中的id
     * @param idMap 源id和给其重新生成id的映射表
     * @return 是否满足条件
     */
    boolean updateElementId(String elementId, Map<String, String> idMap);
}
