/*
 * Holds a single log tag constant.
 */
package r5;

public class AppConstants {
    public static final String TAG = "DrawOnScreenTAG";
}
