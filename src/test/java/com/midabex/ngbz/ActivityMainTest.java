/*
 * Checks ActivityMain's start. It downloads the index from WallpaperServer, splits it and hands it
 * to ActivityLists, or it stays on screen with an error text when the download or the index is
 * bad. Two tests call databind directly to feed it a body without the network.
 */
package com.midabex.ngbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends WithServer
{
	@Test
	public void loadsTheIndexAndOpensTheGrid() throws Exception
	{
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).create().get();
		// Only create has run, so the text shows the loading state before any result.
		assertEquals("加载最新图片索引..", main.CheckNetWork_TextView.getText().toString());

		waitFor(main::isFinishing);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLists.class.getName(), started.getComponent().getClassName());
		// For five pictures in pages of three the server's index is "2＃5＾1｜…": the count before ＃
		// becomes TotalPageCount and everything after it becomes AArray.
		assertEquals("2", started.getStringExtra("TotalPageCount"));
		assertEquals("5＾1｜wall1.jpg＿wall2.jpg＿wall3.jpg＿＾2｜wall4.jpg＿wall5.jpg＿",
				started.getStringExtra("AArray"));
	}

	@Test
	public void aFailedDownloadOrABodyWithoutHashStaysOnTheScreen() throws Exception
	{
		server.stop();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitFor(() -> main.CheckNetWork_TextView.getText().toString().equals("加载数据出错"));

		// A body with no ＃ is treated like a failed download, and nothing is started.
		main.databind("no index here");
		assertEquals("加载数据出错", main.CheckNetWork_TextView.getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anIndexWithNothingAfterTheHashOpensAnEmptyGrid()
	{
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
		// "0＃" gives zero pages and an empty remainder; the grid still opens, with Next hidden.
		main.databind("0＃");
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityLists lists = Robolectric.buildActivity(ActivityLists.class, started).setup().get();
		assertEquals(View.INVISIBLE, lists.Next.getVisibility());
	}

	@Test
	public void withoutNetworkItToastsAndTheMenuStillOpensLocalPictures()
	{
		goOffline();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Without an active network the screen toasts instead of downloading.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有找到可用的网络"));

		shadowOf(main).clickMenuItem(1);
		assertEquals(Plus.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
