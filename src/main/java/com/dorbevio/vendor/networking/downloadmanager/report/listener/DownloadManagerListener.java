/*
 * Callback contract for download events, each given the download's long id; implementers must
 * define all eight methods, and only the progress callback also receives a percentage and a
 * downloaded length.
 */
package com.dorbevio.vendor.networking.downloadmanager.report.listener;

public interface DownloadManagerListener {

	public void OnDownloadStarted(long id);

	public void onDownloadProcess(long id, double percent, long downloadedLength);

	public void OnDownloadPaused(long id);

	public void OnDownloadFinished(long id);

	public void OnDownloadRebuildStart(long id);

	public void OnDownloadRebuildFinished(long id);

	public void connectionLost(long id);

	public void OnDownloadCompleted(long id);


}
