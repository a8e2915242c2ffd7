/*
 * Checked exception, through IllegalAccessException, with a fixed message that a queue download is
 * already running.
 */
package com.dorbevio.vendor.networking.downloadmanager.report.exceptions;

@SuppressWarnings("serial")
public class QueueDownloadInProgressException extends IllegalAccessException {

	public QueueDownloadInProgressException() {
		super("queue download is already in progress");
	}

}
