/*
 * Downloads one file over HTTP on a background AsyncTask and writes it to a chosen directory and
 * name. Progress goes to an optional progress bar and progress listener, and the outcome goes to
 * an optional download listener. The constructor builds the single task, download checks its
 * arguments and starts it, and cancle stops it. An AsyncTask runs only once, so each instance
 * handles one download and a second download call throws IllegalStateException. The listeners are
 * read when each callback runs, so they can be set after download starts.
 */
package com.fenrara.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrara.listener.OnDownloadListener;
import com.fenrara.listener.OnDownloadProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * @description: 下载文件控制类， 可以在网络上下载文件(仅限），然后保存在指定的目录下，以及指定的名称，下载完成后回调给调用者一目录句柄
 * 控制其显示进度条
 */

public class DownloadHaveProgress {

	public WeakHashMap<Object, SoftReference<Bitmap>> imageCache = new WeakHashMap<Object, SoftReference<Bitmap>>();
	
	private OnDownloadProgressListener downloadProgressListener;

	public OnDownloadProgressListener getDownloadProgressListener() {
		return downloadProgressListener;
	}

	public void setDownloadProgressListener(
			OnDownloadProgressListener downloadProgressListener) {
		this.downloadProgressListener = downloadProgressListener;
	}

	public OnDownloadListener getOnDownloadListener() {
		return onDownloadListener;
	}

	public void setOnDownloadListener(OnDownloadListener mOnDownloadListener) {
		this.onDownloadListener = mOnDownloadListener;
	}

	/**
	 * Hidden so every instance gets its task from the two-argument constructor; without it
	 * downloadAsync would be null.
	 */
	private DownloadHaveProgress() {}

	private Context mContext;
	
	private OnDownloadListener onDownloadListener;

	private DownloadAsync downloadAsync;

	public DownloadHaveProgress(Context context, ProgressBar progressBar) {
		this.mContext = context;
		downloadAsync = new DownloadAsync(progressBar);
	}

	public void download(String url, String savePath, String fileName) {
		// A null, empty or blank URL, directory or file name is refused before the task starts.
		if (url == null || url.trim().equals("") || savePath == null
				|| savePath.trim().equals("") || fileName == null
				|| fileName.trim().equals("")) {
			throw new IllegalArgumentException(
					"DownloadHaveProgress.class's download method have IllegalArgumentException");
		}
		downloadAsync.execute(url, savePath, fileName);
	}
	
	/**
	 * 取消
	 * @param mayInterruptIfRunning
	 * @return
	 */
	public boolean cancle(boolean mayInterruptIfRunning) {
		// Returns false when the task has already finished or was already cancelled; a cancelled
		// task calls onCancelled instead of onPostExecute.
		return downloadAsync.cancel(mayInterruptIfRunning);
	}

	class DownloadAsync extends AsyncTask<String, Integer, File> {

		private ProgressBar mProgressBar;
		private int maxSize;
		private long startTime;
		private long endTime;
		TextView tvProress;

		public DownloadAsync(ProgressBar progressBar) {
			this.mProgressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressBar != null) {
				mProgressBar.setProgress(0);
			}
			startTime = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// A missing or zero-length file counts as failure, so an empty body from the server
			// reports failed, not success.
			if (result != null && result.length() > 0) {
				if (onDownloadListener != null)
					onDownloadListener.success(result);
			} else {
				if (onDownloadListener != null)
					onDownloadListener.failed();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mProgressBar != null) {
				mProgressBar.setProgress(values[0]);
			}
			if (downloadProgressListener != null)
				downloadProgressListener.proress(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (onDownloadListener != null)
				onDownloadListener.cancelled();
		}

		@Override
		protected File doInBackground(String... params) {

			URL url = null;
			HttpURLConnection conn = null;
			File file = null;
			InputStream is = null;
			BufferedOutputStream outputStream = null;

			try {
				url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				// params holds the URL, directory and file name in the order download passes them.
				file = new File(params[1], params[2]);

				/*
				 * 检查指定的目录文件file是否存在
				 */
				if (!file.exists()) {
					// 若不存在检查指定的文件的存放目录是否存在
					if (!file.getParentFile().exists()) {
						// 若不存在创建
						file.getParentFile().mkdirs();
					}
				} else {
					// 若文件存在先删除
					file.delete();
				}

				// Any old file was deleted above, so the download always starts from an empty file
				// rather than on top of stale data.
				file.createNewFile();
				outputStream = new BufferedOutputStream(
						new FileOutputStream(file));
				conn.setDoInput(true);
				conn.connect(); // 连接
				is = conn.getInputStream(); // 得到输入流
				maxSize = conn.getContentLength(); // 获取文件的真实大小
				int nowSize = 0;

				byte[] buffer = new byte[1024];
				int length = -1;
				while (true) {
					length = is.read(buffer);
					if (length == -1) { //　结束
						break;
					}
					outputStream.write(buffer, 0, length);
					nowSize += length;
					// Percent done is bytes read so far over the declared length, so 51200 of
					// 102400 bytes gives 50.
					int pro = (int) ((float) nowSize / (float) maxSize * 100);
					// Values of 100 or more are held back, so 100 is published only once, after
					// the streams are closed.
					if (pro < 100) {
						publishProgress(pro);
					}
				}

				conn.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A broken download is no result: failed() is called, not success().
				return null;
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
					if (is != null)
						is.close();
					if (conn != null)
						conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			publishProgress(100);
			return file;
		}

	}
}
