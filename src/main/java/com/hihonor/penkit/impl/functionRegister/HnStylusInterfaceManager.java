/*
 * Keeps one process-wide registry that maps module names to lists of function names. Callers
 * register names and later ask whether a name exists for a module. Registration and lookup share
 * one map, and the one-argument forms use the module Default. A name is stored once per module,
 * and a lookup for a module with no registrations returns false.
 */
package com.hihonor.penkit.impl.functionRegister;

import com.hihonor.featurelayer.sharedfeature.stylus.IStylusInterfaceManager;
import com.hihonor.penkit.impl.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HnStylusInterfaceManager implements IStylusInterfaceManager {
    private static final String TAG = "HnStylusInterfaceManager";

    /**
     * Keys are module names, and each list holds that module's function names in the order they
     * were registered, without duplicates.
     */
    private Map<String, List> mFunctionNameMap = new HashMap<String, List>(16);

    private static HnStylusInterfaceManager sHnStylusInterfaceManager = null;
    private static final String DEFAULT_MOD_NAME = "Default";
    private static final int DEFAULT_OTHER_CAPACITY = 16;
    private static final int DEFAULT_LIST_CAPACITY = 10;

    private HnStylusInterfaceManager() {
        mFunctionNameMap.clear();
    }

    /**
     * @return singleton instance
     */
    public synchronized static HnStylusInterfaceManager getInstance() {
        // The instance is created lazily on the first call; because the method is synchronized,
        // concurrent first calls get the same instance.
        if (sHnStylusInterfaceManager == null) {
            sHnStylusInterfaceManager = new HnStylusInterfaceManager();
        }
        return sHnStylusInterfaceManager;
    }

    @Override
    public boolean checkFunctionValid(String funcName) {
        return checkFunctionValid(DEFAULT_MOD_NAME, funcName);
    }

    public void dump() {
        Iterator iter = mFunctionNameMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Logger.d(TAG, "dump map:" + entry.getKey());
            // Builds one line per module; for example, module Default holding a and b logs
            // "Default:a,b," with a trailing comma.
            StringBuffer funcNameStr = new StringBuffer(DEFAULT_OTHER_CAPACITY);
            funcNameStr.append(entry.getKey() + ":");
            List funcList = (List) entry.getValue();
            Iterator funcIter = funcList.iterator();
            while (funcIter.hasNext()) {
                String funcName = (String) funcIter.next();
                funcNameStr.append(funcName + ",");
            }
            Logger.d(TAG, "funcNameStr:" + funcNameStr.toString());
        }
    }

    public void registerFunction(String funcName) {
        registerFunction(DEFAULT_MOD_NAME, funcName);
    }

    @Override
    public boolean checkFunctionValid(String modName, String funcName) {
        List functionNames = null;
        if (mFunctionNameMap.containsKey(modName)) {
            functionNames = mFunctionNameMap.get(modName);
        }

        // An unknown module gives false; otherwise the result is whether the list contains
        // funcName, compared with equals.
        if (functionNames == null) {
            return false;
        }

        if (!functionNames.contains(funcName)) {
            return false;
        }
        return true;
    }

    /**
     *  register function 注册函数时使用
     * @param modName modName
     * @param funcName funcName
     */
    public void registerFunction(String modName, String funcName) {
        List functionNames = mFunctionNameMap.get(modName);
        // A new list is put into the map only after its first name has been added below.
        if (functionNames == null) {
            functionNames = new ArrayList(DEFAULT_LIST_CAPACITY);
        }

        // A duplicate name is logged and ignored, so registering the same name twice keeps one
        // entry.
        if (functionNames.contains(funcName)) {
            Logger.d(TAG, "funcName has exist:" + funcName);
            return;
        }

        functionNames.add(funcName);
        if (!mFunctionNameMap.containsKey(modName)) {
            mFunctionNameMap.put(modName, functionNames);
        }
    }
}
