package com.midabex.ngbz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Binds like SimpleAdapter; the ImageView shows the picture at the URL bound to it, downloaded off
 * the main thread.
 */
public class MySimpleAdapter extends SimpleAdapter
{
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(final ImageView v, final String value)
	{
		// A recycled cell keeps only the picture of the URL it was last bound to.
		v.setTag(value);
		new AsyncTask<String, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(String... URLs)
			{
				try
				{
					InputStream is = new URL(URLs[0]).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					return bitmap;
				} catch (Exception e)
				{
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result)
			{
				if (value.equals(v.getTag()))
				{
					v.setImageBitmap(result);
				}
			}
		}.execute(value);
	}
}
