/*
 * Lists the image files in /sdcard/nangua and sets a tapped one as the wallpaper. onCreate creates
 * the folder if missing, filters its files into index and binds them to MySimpleAdapter2. A tap
 * stores the full path in CurrentImagePath, and setwp asks for confirmation. Confirming shows the
 * progress dialog pb and runs SetWpTask, which decodes the file into tbm off the UI thread and
 * then calls setwp2 to dismiss pb and apply tbm, so these three fields carry state between the
 * steps.
 */
package com.midabex.ngbz;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plus extends ListActivity
{
	public static final String COLUMN_NAME = "name";
	public static final String ImgSrc = "src";

	public static final String COLUMN_TYPE = "type";
	List<Map<String, String>> index;
	ListView lv;
	String CurrentImagePath = "";
	Bitmap tbm = null;
	ProgressDialog pb = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The dialog only informs; its button just closes it, and the listing below is built
		// without waiting for it.
		new AlertDialog.Builder(Plus.this)
				.setMessage(
						"该SD卡nangua目录为南瓜壁纸默认目录\n显示是您通过南瓜壁纸保存本地的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				}).show();

		index = new ArrayList<Map<String, String>>();
		File file = new File("/sdcard/nangua");

		if (!file.exists())
		{
			file.mkdir();
		}

		File[] list = file.listFiles();
		// listFiles() yields null when the directory is unavailable
		if (list != null)
		{
			for (File f : list)
			{
				if (f.isFile())
				{
					// The lowercased name is used only for the check: "Photo.JPG" gives extension
					// "jpg" and is listed under its original name, while "a.tar.gz" gives "gz" and
					// is skipped; empty files are skipped too.
					String fname = f.getName().toLowerCase();
					long size = f.length();
					if (fname.contains(".") && size != 0)
					{
						String extension = fname.substring(fname.lastIndexOf(".") + 1);

						if ((extension.equals("jpg") || extension.equals("gif")
								|| extension.equals("png") || extension.equals("bmp") || extension
									.equals("jpeg")))
						{
							Map<String, String> item = new HashMap<String, String>();
							item.put(COLUMN_NAME, f.getName());
							item.put(ImgSrc, "/sdcard/nangua/"
									+ f.getName());
							index.add(item);
						}

					}
				}
			}
		}
		String[] from = { COLUMN_NAME, ImgSrc };
		MySimpleAdapter2 adapter = new MySimpleAdapter2(this, index,
				R.layout.plus, from, new int[] { R.id.text1,
						R.id.imageview1 });
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		LinearLayout sView = (LinearLayout) v;
		TextView imgsrc = (TextView) sView.getChildAt(1);
		// Takes the row's second child as a TextView and appends its text to the folder path.
		CurrentImagePath = "/sdcard/nangua/" + imgsrc.getText().toString();
		this.setwp();
	}

	void setwp()
	{
		new AlertDialog.Builder(Plus.this)
				.setMessage("确定要设置为壁纸嘛?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int whichButton)
					{
						pb = new ProgressDialog(Plus.this);
						pb.setTitle("设置壁纸");
						pb.setMessage("请稍等...");
						pb.show();
						SetWpTask swt = new SetWpTask();
						swt.execute();
					}
				}).show();
		// Runs as soon as the confirmation dialog is shown, before the user answers, so the title
		// changes even on cancel.
		this.setTitle(CurrentImagePath);

	}

	void setwp2()
	{
		// Dismissed first, so the progress dialog closes on success and failure alike.
		pb.dismiss();
		try
		{
			// tbm is null when the file cannot be decoded, which counts as a failure.
			if (tbm != null)
			{
				getApplicationContext().setWallpaper(tbm);
				Toast.makeText(Plus.this, "设置壁纸成功! o(∩_∩)o...",
						Toast.LENGTH_SHORT).show();
			} else
			{
				Toast.makeText(Plus.this, "设置壁纸失败,请重试!", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(Plus.this, "设置壁纸失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}

	class SetWpTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0)
		{
			try
			{
				// Waits two seconds, then decodes on the background thread so a large file does
				// not block the UI.
				Thread.sleep(2000);
				tbm = BitmapFactory.decodeFile(CurrentImagePath);
			} catch (InterruptedException e)
			{

				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			// onPostExecute runs on the UI thread, where setwp2 can touch the dialog and toasts.
			setwp2();
		}

	}

}
