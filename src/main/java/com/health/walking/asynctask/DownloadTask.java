/*
 * Downloads each http or https URL passed to execute() into the app picture directory on a
 * background thread, then reports the outcome on the UI thread. doInBackground copies each
 * response body in 4 KB chunks to a file named "down_" plus a timestamp plus the URL's last path
 * segment. It returns "success" or a failure message, and onPostExecute turns that string into a
 * completion dialog or a failure toast. On API 8 and above each saved file is handed to
 * SingleMediaScanner; on older versions one media-mounted broadcast is sent after the task
 * finishes.
 */
package com.health.walking.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.health.walking.App;
import com.health.walking2015.R;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.DialogUtils;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The input is URL strings and the result is "success" or a message describing why the task
 * stopped; the Integer progress type is never published here.
 */
public class DownloadTask  extends AsyncTask<String, Integer, String>
{

	private Activity activity;
	/**
	 * Holds the absolute path of each file whose copy loop reached end of stream.
	 */
	private ArrayList<String> downloadedPaths = new ArrayList<String>();
	
	public DownloadTask(Activity activity) {
		this.activity = activity;
	}

	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) 
	{

		try
		{
			System.out.println("params = "+params.toString());
			
			for(int i = 0 ; i < params.length; ++i)
			{

				System.out.println("params["+i+"] = "+params[i]);
				
				File image = null;
				
				if(null == params[i] || (!params[i].contains("http://") && !params[i].contains("https://")))
					continue;
				
				InputStream input = null;
				OutputStream output = null;
				HttpURLConnection connection = null;
				try {
					
					String []name = params[i].split("/");
					
					image = new File(App.getDirPicturePath() + File.separator+ "down_"+ DateUtil.getDateTime()	+ "_" + name[name.length-1]);
					System.out.println("image = "+image.getAbsolutePath());
					
					
					URL url = new URL(params[i]);
					connection = (HttpURLConnection) url.openConnection();
					connection.connect();

					// Returning here ends the whole task, so URLs after the failing one are never
					// attempted, and onPostExecute shows the failure toast.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) 
					{
						return "Server returned HTTP "
								+ connection.getResponseCode() + " "
								+ connection.getResponseMessage();
					}
				
					connection.getContentLength();

					input = connection.getInputStream();
					output = new FileOutputStream(image);

					byte data[] = new byte[4096];
					long total = 0;
					int count = 0;
					
					// After cancel(), AsyncTask passes the "canceled" result to onCancelled
					// instead of onPostExecute; the partly written file is closed in finally but
					// left on disk.
					while ((count = input.read(data)) != -1) 
					{
						if (isCancelled()) {
							input.close();
							return "canceled";
						}

						total += count;

						output.write(data, 0, count);
					}
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
					{
						// registers the downloaded file with the media store
						new SingleMediaScanner(activity, image);
					}
					downloadedPaths.add(image.getAbsolutePath());
					
				} catch (Exception e) {
					// Any exception for one URL stops the loop and becomes the task result through
					// its toString text.
					return e.toString();
				} finally {
					// This block runs on every exit from the try, including the early returns, so
					// streams are closed and the connection is released each time.
					try {
						if (output != null)
							output.close();
						if (input != null)
							input.close();
					} catch (IOException ignored) {
					}

					if (connection != null)
						connection.disconnect();
				}
			}
		}
		catch(Throwable e)
		{
			// A Throwable caught at this level is only logged, and execution continues to the
			// "success" return below.
			LogUtil.e(e);
		}
		return "success";
	}

	@Override
	protected void onPostExecute(String result) 
	{
		LogUtil.e(result);
		
		try {
			// Versions below API 8 never create a SingleMediaScanner, so this broadcast asks the
			// system to rescan the PowerWalking folder instead.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) 
			{
				LogUtil.e("sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED ");
				activity.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()
								+ "/PowerWalking/")));
			}
		} catch (Throwable e1) {		
			LogUtil.e(e1);
		}

		try 
		{
			// Only the exact string "success" counts as completion; HTTP error text, exception
			// text and "canceled" all lead to the toast.
			if (null != result && result.equals("success")) 
			{
				DialogUtils.simpleDialog(activity, activity.getString(R.string.string_community_download_complete));
			}
			else 
			{
				Toast.makeText(activity, activity.getString(R.string.string_community_download_fail), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
		
	}
	
	
	/**
	 * Runs one scan per instance: the constructor connects, the connected callback scans the file,
	 * and the completion callback disconnects, so the caller keeps no reference to it.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient 
	{

        private MediaScannerConnection msc;
        private File file;

        public SingleMediaScanner(Context context, File f) 
        {
        	file = f;
            msc = new MediaScannerConnection(context, this);
            msc.connect();
        }

        @Override
        public void onMediaScannerConnected() 
        {
            // A null MIME type lets the media scanner infer the type from the file extension.
            msc.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            msc.disconnect();
        }
	}
}
