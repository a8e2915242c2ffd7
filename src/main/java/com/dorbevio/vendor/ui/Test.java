/*
 * Declares a Fragment subclass that has no members and adds no behavior of its own.
 */
package com.dorbevio.vendor.ui;

import androidx.fragment.app.Fragment;

public class Test extends Fragment {

}
