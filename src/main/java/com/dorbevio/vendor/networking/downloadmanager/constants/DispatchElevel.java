/*
 * String labels for download dispatch events: an invalid URL, a connection error, opening a
 * connection, a start-download exception, and queue-download exceptions for not started or in
 * progress.
 */
package com.dorbevio.vendor.networking.downloadmanager.constants;

public class DispatchElevel {
    public static final String URL_INVALID = "urlInvalid";
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String OPEN_CONNECTION = "openConnection";
    public static final String START_DOWNLOAD_EXCEPTION = "startDownloadException";
    public static final String QUEUE_DOWNLOAD_NOT_STARTED_EXCEPTION = "queueDownloadNotStartedException";
    public static final String QUEUE_DOWNLOAD_IN_PROGRESS_EXCEPTION = "queueDownloadInProgressException";

}
