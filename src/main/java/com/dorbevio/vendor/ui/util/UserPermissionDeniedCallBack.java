/*
 * Three callbacks: permission denied with don't-ask-again checked, denied only, or no action.
 */
package com.dorbevio.vendor.ui.util;

/**
 * The Interface UserPermissionDeniedCallBack.
 */
public interface UserPermissionDeniedCallBack
{

  public void takeActionOnCheckedDontAskAndPermissionDenied();

  public void takeActionOnOnlyPermissionDenied();

  public void noAction();
}
