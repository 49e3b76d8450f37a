/*
 * Holds one FileDownloader.download call's arguments as a Runnable, so downloadAsync can run it on
 * a new thread; the listener is then called on that thread.
 */
package utils;

final class DownloadTask implements Runnable {

	final String url;
	final String postData;
	final String savePath;
	final FileDownloader.RequestCompleteListener listener;

	DownloadTask(String url, String postData, String savePath, FileDownloader.RequestCompleteListener listener) {
		this.url = url;
		this.postData = postData;
		this.savePath = savePath;
		this.listener = listener;
	}

	@Override
	public void run() {
		FileDownloader.download(url, postData, savePath, listener);
	}
}
