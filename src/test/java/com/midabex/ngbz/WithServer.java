/*
 * Base class for the Robolectric tests that need WallpaperServer. A new server over stubs/pictures
 * is bound before each test and stopped after it, so a test may stop it early to make downloads
 * fail. The static helpers poll the main looper for results that arrive later and open the grid
 * the way the app reaches it. They also read the grid's names, cut the network and read the stored
 * wallpaper.
 */
package com.midabex.ngbz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.WallpaperServer;

/**
 * Runs the wallpaper server stand-in over stubs/pictures around each test.
 */
public abstract class WithServer
{
	/**
	 * Tests stop this early to make downloads fail or to free its port.
	 */
	WallpaperServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new WallpaperServer(new File("stubs/pictures"));
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// The condition is checked before the first sleep, so a condition that already holds costs
		// nothing; each pass sleeps so background threads can progress, then runs what they posted
		// to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// At the limit the test fails here, rather than letting a later assertion see partial
		// state.
		assertTrue(done.getAsBoolean());
	}

	/** ActivityMain loads the index and starts ActivityLists, opened here as Android would. */
	static ActivityLists openLists() throws InterruptedException
	{
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitFor(main::isFinishing);
		// The Intent that ActivityMain passed to startActivity carries the index extras
		// ActivityLists needs.
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityLists.class, started).setup().get();
	}

	/** The names that the grid's cells show. */
	static String names(ActivityLists lists)
	{
		GridView grid = lists.findViewById(R.id.gridview);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			// Each cell is built fresh with no recycled view; the names are joined by single
			// spaces and the trailing one is trimmed, so an empty grid gives "".
			View cell = grid.getAdapter().getView(i, null, grid);
			names.append(((TextView) cell.findViewById(R.id.imgsrc)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	static void goOffline()
	{
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	static Bitmap wallpaper()
	{
		// The shadow keeps the last bitmap set as the system wallpaper.
		return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
	}
}
