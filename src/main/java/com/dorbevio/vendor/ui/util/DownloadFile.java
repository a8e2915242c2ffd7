package com.dorbevio.vendor.ui.util;

import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.util.FileUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads a file (with the app's usual headers) into a local path, off the main thread.
 */
public class DownloadFile {

    /**
     * Called on OkHttp's worker thread. onDownloadCompleted gets every answer; only a successful
     * one has been written to outputPath, so the caller checks response.isSuccessful().
     */
    public interface DownloadFileListener {
        void onDownloadCompleted(Response response, String outputPath);

        void onDownloadFailed(IOException exception, String outputPath);
    }

    public void DownloadAsync(String url, final String outputPath, final DownloadFileListener listener) {
        try {
            RestCall.get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onDownloadFailed(e, outputPath);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        try {
                            FileUtil.savefile(response.body().byteStream(), outputPath);
                        } catch (IOException e) {
                            listener.onDownloadFailed(e, outputPath);
                            return;
                        }
                    }
                    listener.onDownloadCompleted(response, outputPath);
                }
            });
        } catch (IOException e) {
            listener.onDownloadFailed(e, outputPath);
        }
    }
}
