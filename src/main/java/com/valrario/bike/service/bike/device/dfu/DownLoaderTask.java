package com.valrario.bike.service.bike.device.dfu;

import android.content.Context;
import android.os.AsyncTask;

import com.valrario.bike.transport.http.model.response.bike.device.BlueUpdate;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads BlueUpdate's firmware package over HTTP into the given file. Progress is kept on the
 * BlueUpdate as a percentage (max 100). The data goes to a ".part" file first and is renamed only
 * when complete, so an existing target file is always a whole package.
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, String> {
	private static final int BEGIN = -1;

	private final BlueUpdate mBlueUpdate;
	private final File mFile;
	private IDfuPacDownLoadListener mListener;
	/** Failure reason; null on success. */
	private String mError;

	public DownLoaderTask(BlueUpdate blueUpdate, File file, Context context) {
		mBlueUpdate = blueUpdate;
		mFile = file;
	}

	public void setListener(IDfuPacDownLoadListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		File part = new File(mFile.getAbsolutePath() + ".part");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(mBlueUpdate.getDownloadUrl()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mError = "HTTP " + connection.getResponseCode();
				return null;
			}
			long total = connection.getContentLength();
			mBlueUpdate.setMax(100);
			mBlueUpdate.setProgress(0);
			publishProgress(BEGIN);

			File dir = mFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (isCancelled()) {
					return null;
				}
				out.write(buffer, 0, read);
				done += read;
				if (total > 0 && (int) (done * 100 / total) != percent) {
					percent = (int) (done * 100 / total);
					publishProgress(percent);
				}
			}
			out.close();
			out = null;
			if (!part.renameTo(mFile)) {
				mError = "cannot write " + mFile.getAbsolutePath();
				return null;
			}
			return mFile.getAbsolutePath();
		} catch (IOException e) {
			mError = e.getMessage();
			return null;
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
			if (!mFile.exists()) {
				part.delete();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener == null) {
			return;
		}
		if (values[0] == BEGIN) {
			mListener.beginDownLoad();
		} else {
			mBlueUpdate.setProgress(values[0]);
			mListener.progress();
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (mListener == null) {
			return;
		}
		if (path != null) {
			mBlueUpdate.setProgress(100);
			mListener.onSuccess(path, mBlueUpdate);
		} else {
			mListener.onFailed(mError);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.cancelDownLoad("download cancelled");
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
