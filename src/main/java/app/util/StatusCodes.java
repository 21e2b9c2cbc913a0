/*
 * Tests whether a status string equals "407", treating null as not matching.
 */
package app.util;

public class StatusCodes {
    public static boolean is407(String status) {
        if (status == null) {
            return false;
        }
        return status.equals(StatusCodes.StatusCode__407);
    }

    public final static String StatusCode__407 = "407";
}
