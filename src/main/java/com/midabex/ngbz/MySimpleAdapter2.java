package com.midabex.ngbz;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds like SimpleAdapter; a file path bound to an ImageView shows that file's picture, as
 * SimpleAdapter.setViewImage already does with a path.
 */
public class MySimpleAdapter2 extends SimpleAdapter
{
	public MySimpleAdapter2(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}
}
