/*
 * Unchecked IllegalStateException carrying a fixed message that the queue download has not
 * started.
 */
package com.dorbevio.vendor.networking.downloadmanager.report.exceptions;

@SuppressWarnings("serial")
public class QueueDownloadNotStartedException extends IllegalStateException {

	public QueueDownloadNotStartedException() {
		super("Queue Download not started yet");
	}

}
