/*
 * Contract for reporting an action's outcome as one of three results, with an exception, message,
 * Bundle or object attached, plus progress text updates.
 */
package com.dorbevio.vendor.ui.action;

import android.os.Bundle;

public interface DorbevioActionListener {

    public enum ActionResult {SUCCESS, FAILED, EXCEPTION};

    public void onActionResult(ActionResult result, Exception exception);

    public void onActionResult(ActionResult result, String message);

    public void onActionResult(ActionResult result, Bundle bundle);

    public void onActionResult(ActionResult result, Object resultObject);

    public void updateProgressMesage(String message);

}
