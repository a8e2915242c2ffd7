/*
 * Subclass of BaseActions whose onSuccess callback ignores the response string it receives.
 */
package com.dorbevio.vendor.ui.action;

import com.dorbevio.vendor.exception.DorbevioException;

public class UserAction extends BaseActions {
	
	private final String TAG = UserAction.class.getName();
	
	@Override
	public void onSuccess(String response) throws DorbevioException {

	}

}
