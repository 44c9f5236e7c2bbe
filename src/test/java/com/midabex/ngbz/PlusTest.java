/*
 * Checks Plus, which lists the pictures in /sdcard/nangua and sets a tapped one as the wallpaper.
 * Before each test writePictures creates four files: a JPEG, a PNG with an upper-case extension,
 * an empty .jpg and a text file. removePictures deletes them afterwards. Only names starting with
 * plus-test are looked at, since the folder may hold other files.
 */
package com.midabex.ngbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlusTest
{
	File dir = new File("/sdcard/nangua");
	File[] written = { new File(dir, "plus-test.jpg"), new File(dir, "plus-test.PNG"),
			new File(dir, "plus-test-empty.jpg"), new File(dir, "plus-test.txt") };

	@Before
	public void writePictures() throws Exception
	{
		dir.mkdir();
		// Files.copy without options refuses an existing target, so these copies depend on the
		// previous test's removePictures having run.
		Files.copy(new File("stubs/pictures/wall2.jpg").toPath(), written[0].toPath());
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(), written[1].toPath());
		written[2].createNewFile();
		Files.write(written[3].toPath(), "not a picture".getBytes());
	}

	@After
	public void removePictures()
	{
		for (File f : written)
		{
			f.delete();
		}
	}

	@Test
	public void listsTheNonEmptyPicturesWithTheirPictureAndName() throws Exception
	{
		Plus plus = Robolectric.buildActivity(Plus.class).setup().get();
		ListAdapter adapter = plus.getListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, plus.getListView());
			String name = ((TextView) row.findViewById(R.id.text1)).getText().toString();
			if (name.startsWith("plus-test"))
			{
				names.add(name);
				ImageView picture = row.findViewById(R.id.imageview1);
				// Each listed row carries a decoded picture, not just a name.
				assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);
			}
		}
		names.sort(null);
		// The empty .jpg and the .txt are left out and the upper-case .PNG is kept; sort(null)
		// uses String order, where 'P' comes before 'j', so the PNG is first.
		assertEquals(List.of("plus-test.PNG", "plus-test.jpg"), names);
	}

	@Test
	public void setsATappedPictureAsTheWallpaperOnceConfirmed() throws Exception
	{
		Plus plus = Robolectric.buildActivity(Plus.class).setup().get();
		ListAdapter adapter = plus.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, plus.getListView());
			if (((TextView) row.findViewById(R.id.text1)).getText().equals("plus-test.jpg"))
			{
				// Tapping the plus-test.jpg row opens the confirmation that the next line accepts;
				// the copy of wall2.jpg then becomes the wallpaper.
				plus.getListView().performItemClick(row, i, i);
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WithServer.waitFor(() -> "设置壁纸成功! o(∩_∩)o...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(64, WithServer.wallpaper().getWidth());
	}
}
