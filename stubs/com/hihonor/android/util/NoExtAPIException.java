/*
 * Stand-in for the device framework's com.hihonor.android.util.NoExtAPIException (not served anywhere).
 */
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
}
