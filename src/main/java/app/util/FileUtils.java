/*
 * Reports whether a path names something that exists on the filesystem, either a file or a
 * directory.
 */
package app.util;

import java.io.File;

/**
 * @Description 程序中有关文件操作方法的集合类
 */
public class FileUtils {
    public static boolean fileExists(String filename) {
        File f = new File(filename);
        return f.exists();
    }
}
