/*
 * Wraps one FileDownloader.getContent call as a Runnable, so getContentAsync can run it, listener
 * included, on a new thread.
 */
package utils;

final class ContentTask implements Runnable {

	final String url;
	final String postData;
	final FileDownloader.RequestCompleteListener listener;

	ContentTask(String url, String postData, FileDownloader.RequestCompleteListener listener) {
		this.url = url;
		this.postData = postData;
		this.listener = listener;
	}

	@Override
	public void run() {
		FileDownloader.getContent(url, postData, listener);
	}
}
