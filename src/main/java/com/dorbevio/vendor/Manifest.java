/*
 * Holds the app-specific permission name as a compile-time string constant.
 */
package com.dorbevio.vendor;

final public class Manifest
{
    final public static class permission
    {
        public static final String C2D_MESSAGE = "com.dorbevio.vendor.permission.C2D_MESSAGE";
    }
}
