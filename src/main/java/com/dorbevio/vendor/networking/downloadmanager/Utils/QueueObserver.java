/*
 * Callback that is woken with the id of a queue.
 */
package com.dorbevio.vendor.networking.downloadmanager.Utils;

public interface QueueObserver {
	void wakeUp(int queueId);
}
