/*
 * Holds a build timestamp and a revision string as mutable public static fields.
 */
package app.util;

public class BuildInfo {

    public static String buildTime = "2023/06/15 10:55:45.03";
    public static String revision = "Last Changed Rev: 200231";

}
