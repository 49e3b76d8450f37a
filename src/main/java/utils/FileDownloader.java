/*
 * Fetches a URL with HttpURLConnection and reports the outcome as a DownloadResult. The body is
 * either saved to a file or returned as text. When postData is non-null, both download and
 * getContent send it as a UTF-8 form-encoded POST. Both treat response codes above 400 as
 * NOT_FOUND, map IOException to NETWORK_ERROR, and call the optional listener before returning.
 * The async variants start a new thread per call through DownloadTask or ContentTask.
 */
package utils;

import android.os.Environment;
import android.os.StatFs;

import com.zenbenex.radiostreaming.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloader files from internet
 */
public class FileDownloader {

	/**
	 * NOT_FOUND covers any response code above 400, not only 404. UNKNOW_ERROR is also the
	 * starting value until a later step sets another.
	 */
	public enum DownloadResult {
		OK, CANCELED, NOT_FOUND, NETWORK_ERROR, NOT_ENOUGH_SPACE, UNKNOW_ERROR,
	}

	/**
	 * Starts download
	 * 
	 * @param url address to download from
	 * @param postData body sent as POST, or null for a plain request
	 * @param savePath file to write the response to
	 * @param listener notified with the save path and the result, may be null
	 * @return true if the file was downloaded
	 */
	public static boolean download(String url, String postData, String savePath, RequestCompleteListener listener) {
		DownloadResult res = DownloadResult.UNKNOW_ERROR;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();

			c.setConnectTimeout(10000);

			if (postData != null) {
				c.setUseCaches(false);
				c.setDoInput(true);
				c.setDoOutput(true);
				c.addRequestProperty("Accept", "application/xml");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is counted in UTF-8 bytes, not chars, to match the bytes written
				// below; for example "a=é" is 4 bytes but 3 chars.
				c.setRequestProperty("Content-Length", Integer.toString(postData.getBytes("UTF-8").length));
				c.setRequestMethod("POST");

				DataOutputStream wr = new DataOutputStream(c.getOutputStream());
				wr.write(postData.getBytes("UTF-8"));
				wr.flush();
				wr.close();
			}

			// Calling getResponseCode sends the request; codes of 400 and below go on to read the
			// body.
			if (c.getResponseCode() > HttpURLConnection.HTTP_BAD_REQUEST) {
				res = DownloadResult.NOT_FOUND;
				c.disconnect();
			} else {
				c.connect();

				InputStream is = c.getInputStream();

				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				// Free space is measured on external storage, whatever directory savePath names.
				// For example, 2,000 blocks of 4,096 bytes give 8,192,000 bytes, so a
				// 10,000,000-byte body is refused. Multiplying as doubles keeps the product from
				// overflowing int.
				double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();

				// getContentLength returns -1 when the server sends no length, so this check
				// passes and the file is written without a size check.
				if (sdAvailSize < c.getContentLength()) {
					is.close();
					c.disconnect();

					res = DownloadResult.NOT_ENOUGH_SPACE;
				} else {
					FileUtils.checkDir(savePath);

					File file = new File(savePath);
					file.setLastModified(System.currentTimeMillis());
					FileOutputStream output = new FileOutputStream(file, false);
					byte buffer[] = new byte[1024];
					int sizeWrite = 0;
					int size;
					while ((size = is.read(buffer)) > 0) {
						output.write(buffer, 0, size);
						sizeWrite += size;
					}

					output.close();
					is.close();
					c.disconnect();

					// An empty body leaves no file behind and counts as a failure, so a caller
					// never gets OK with a zero-byte file.
					if (sizeWrite == 0) {
						file.delete();
						res = DownloadResult.UNKNOW_ERROR;
					} else {
						res = DownloadResult.OK;
					}
				}
			}
		} catch (IOException ioe) {
			res = DownloadResult.NETWORK_ERROR;
			ioe.printStackTrace();
		} catch (Exception e) {
			res = DownloadResult.UNKNOW_ERROR;
			e.printStackTrace();
		}

		// The listener receives savePath rather than any content, and it runs on the thread that
		// called download, before the boolean is returned.
		if (listener != null) {
			listener.onRequestComplete(savePath, res);
		}

		return res == DownloadResult.OK;
	}

	/**
	 * Starts download in background thread
	 */
	public static void downloadAsync(String url, String postData, String savePath, RequestCompleteListener listener) {
		new Thread(new DownloadTask(url, postData, savePath, listener)).start();
	}

	/**
	 * Returns the body, or null on any failure; the listener receives that same string together
	 * with the result. readLine strips line endings and every line gets '\n' appended, so "\r\n"
	 * responses come back with "\n" and always end in a newline.
	 */
	public static String getContent(String url, String postData, RequestCompleteListener listener) {
		String content = null;
		DownloadResult res = DownloadResult.UNKNOW_ERROR;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();

			c.setUseCaches(false);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.addRequestProperty("Accept", "application/xml");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setConnectTimeout(10000);

			if (postData != null) {
				c.setRequestProperty("Content-Length", Integer.toString(postData.getBytes("UTF-8").length));
				c.setRequestMethod("POST");

				DataOutputStream wr = new DataOutputStream(c.getOutputStream());
				wr.write(postData.getBytes("UTF-8"));
				wr.flush();
				wr.close();
			}

			if (c.getResponseCode() > HttpURLConnection.HTTP_BAD_REQUEST) {
				res = DownloadResult.NOT_FOUND;
			} else {
				c.connect();

				InputStream is = c.getInputStream();

				if (is != null) {
					BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					StringBuilder response = new StringBuilder();
					while ((line = rd.readLine()) != null) {
						response.append(line);
						response.append('\n');
					}
					content = response.toString();
				}

				is.close();

				res = DownloadResult.OK;
			}

			c.disconnect();
		} catch (IOException ioe) {
			res = DownloadResult.NETWORK_ERROR;
			ioe.printStackTrace();
		} catch (Exception e) {
			res = DownloadResult.UNKNOW_ERROR;
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onRequestComplete(content, res);
		}

		return content;
	}

	public static void getContentAsync(String url, String postData, RequestCompleteListener listener) {
		new Thread(new ContentTask(url, postData, listener)).start();
	}

	public interface RequestCompleteListener {
		void onRequestComplete(String result, DownloadResult res);
	}
}
