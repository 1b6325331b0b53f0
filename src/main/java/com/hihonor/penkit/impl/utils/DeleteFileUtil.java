/*
 * Deletes a file or a whole directory tree given its path: delete() dispatches on the file type,
 * deleteDirectory() removes children first by recursion and then the directory itself, and
 * deleteFile() removes one regular file. Each method returns false on a missing path or on the
 * first failure, and progress is printed to standard output.
 */
package com.hihonor.penkit.impl.utils;

import java.io.File;

/**
 * 专业用于删除文件或者目录下文件的工具类
 *
 */
public class DeleteFileUtil {
    private static final String TAG = "DeleteFileUtil";

    /**
     * 根据路径删除指定的目录或文件
     *
     * @param filePath 要删除的目录或文件
     * @return 删除成功返回 true，否则返回 false
     */
    public static boolean delete(String filePath) {
        // 判断目录或文件是否存在
        File file = new File(filePath);
        if (!file.exists()) { // 不存在返回 false
            return false;
        } else {
            // 判断是否为文件
            if (file.isFile()) { // 为文件时调用删除文件方法
                return deleteFile(filePath);
            } else { // 为目录时调用删除目录方法
                return deleteDirectory(filePath);
            }
        }
    }

    /**
     * 删除目录以及目录下的文件
     *
     * @param dir 被删除目录的文件路径
     * @return 目录删除成功返回 true, 否则返回 false
     */
    public static boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + dir + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // listFiles() returns null when the directory cannot be read, for example on an I/O error,
        // and nothing is deleted in that case.
        if (files == null) {
            Logger.e(TAG, "files == null");
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    // Stops at the first failed child, which leaves the remaining entries and the
                    // directory itself in place, so a failure can leave a partly deleted tree.
                    break;
                }
            } else if (files[i].isDirectory()) {
                // 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的路径
     * @return 文件删除成功返回 true, 否则返回 false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }
}
