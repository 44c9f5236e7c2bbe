/*
 * Checks for a network, downloads the wallpaper index from the root_url string resource and hands
 * it to ActivityLists. onCreate starts PageTask only when isConnectInternet reports a connection.
 * The task's constructor and progress updates write to CheckNetWork_TextView, and onPostExecute
 * passes the downloaded text, or null on any failure, to databind. databind splits the text on
 * "＃", starts ActivityLists with both parts as extras and finishes this activity.
 */
package com.midabex.ngbz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityMain extends Activity
{
	TextView CheckNetWork_TextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.navtion);

		CheckNetWork_TextView = (TextView) findViewById(R.id.CheckNetWork_TextView);

		if (!isConnectInternet())
		{

			Toast.makeText(
					this,
					"没有找到可用的网络,请确认WiFi、3G、2G至少一项可以使用\n\n但也能使用'设本地图片为壁纸',打开菜单看看吧\no(∩_∩)o...",
					Toast.LENGTH_SHORT).show();
		} else
		{
			PageTask mPageTask = new PageTask(this);
			mPageTask.execute(
					this.getResources().getString(R.string.root_url));
		}

	}

	class PageTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Runs on the UI thread when onCreate builds the task, so the loading label appears before
		 * the download starts.
		 */
		public PageTask(Context context)
		{

			CheckNetWork_TextView.setText("加载最新图片索引..");
		}

		protected void onPreExecute()
		{

		}

		@Override
		protected String doInBackground(String... URLs)
		{
			String xmlResult = null;
			HttpClient client = new DefaultHttpClient();
			try
			{
				HttpGet get = new HttpGet(URLs[0]);
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				// getContentLength is negative when the server sends no length, and then no
				// progress is published.
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				if (is != null)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[8098];
					int ch = -1;
					int count = 0;
					// Each read adds its byte count to count; with a length of 20000, the first
					// full 8098-byte chunk reports (8098 / 20000) * 100 = 40.49, cast to 40.
					while ((ch = is.read(buf)) != -1)
					{
						baos.write(buf, 0, ch);
						count += ch;
						if (length > 0)
						{
							// 如果知道响应的长度，调用publishProgress()更新进度
							publishProgress((int) ((count / (float) length) * 100));
						}
						// Pauses 100 ms after every chunk, so the download takes at least that
						// long per read.
						Thread.sleep(100);
					}
					// The bytes are decoded with the platform default charset before databind
					// looks for the separators.
					xmlResult = new String(baos.toByteArray());
				}
			} catch (Exception e)
			{
				// Any failure, including an interrupted sleep, returns null, which databind shows
				// as "加载数据出错"; the finally block still runs first.
				return null;
			} finally
			{
				// Closes the connection and its response stream.
				client.getConnectionManager().shutdown();
			}
			return xmlResult;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		protected void onProgressUpdate(Integer... progress)
		{

			CheckNetWork_TextView.setText("加载最新图片索引 (" + progress[0]
					+ "%)");

		}

		protected void onPostExecute(String result)
		{

			// Runs on the UI thread with doInBackground's result.
			CheckNetWork_TextView.setText("进入主界面");
			databind(result);
		}
	}

	/**
	 * Expects "count＃pages". Text after a second "＃" is dropped, and "count＃" gives no pages.
	 * Without "＃", nothing happens and the label stays "进入主界面".
	 */
	void databind(String index)
	{
		if (index != null)
		{
			if (index.contains("＃"))
			{
				String TotalPageCount = index.split("＃", -1)[0];
				String AArray = index.split("＃", -1)[1];
				// ActivityLists.onCreate reads these two string extras; finishing here removes
				// this screen, so the list is not stacked on top of it.
				Intent itLists = new Intent(ActivityMain.this, ActivityLists.class);
				itLists.putExtra("TotalPageCount", TotalPageCount);
				itLists.putExtra("AArray", AArray);
				startActivity(itLists);
				this.finish();

			}
		} else
		{
			CheckNetWork_TextView.setText("加载数据出错");

		}

	}

	public boolean isConnectInternet()
	{
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			return networkInfo.isAvailable();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			new AlertDialog.Builder(ActivityMain.this)
					.setTitle("退出提示")
					.setMessage("确认退出南瓜壁纸嘛?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// Confirming ends the whole app process.
									System.exit(0);
									ActivityMain.this.finish();
								}
							}).show();

			// Returning true keeps Back from closing the activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, 0, 0, "退出");
		menu.add(Menu.NONE, 1, 0, "设本地图片为壁纸");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:

			new AlertDialog.Builder(ActivityMain.this)
					.setTitle("提示")
					.setMessage("确认退出嘛?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{

									ActivityMain.this.finish();
									System.exit(0);
								}
							}).show();

			break;
		case 1:

			// Plus needs no network, which is why the offline toast in onCreate points to this
			// menu item.
			startActivity(new Intent(ActivityMain.this, Plus.class));

			break;
		default:
			break;
		}
		// false is returned for every item.
		return false;
	}

}
