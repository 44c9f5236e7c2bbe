/*
 * Checks ActivityLists as reached from ActivityMain's index download, using the server's five
 * pictures in pages of three. The tests cover page one's names and thumbnails, the notification
 * posted while the grid is open and tapping a cell. They also cover paging with the Next, Prev and
 * random buttons, the confirm-before-exit dialogs on back, and the menu item that opens Plus.
 */
package com.midabex.ngbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityListsTest extends WithServer
{
	@Test
	public void showsPageOneWithThumbnailsAndANotificationAndOpensATappedCell() throws Exception
	{
		ActivityLists lists = openLists();
		assertEquals("wall1.jpg wall2.jpg wall3.jpg", names(lists));

		GridView grid = lists.findViewById(R.id.gridview);
		// Cell 1 is built straight from the adapter with no recycled view; its thumbnail arrives
		// later, hence the wait.
		LinearLayout cell = (LinearLayout) grid.getAdapter().getView(1, null, grid);
		ImageView thumbnail = cell.findViewById(R.id.imageview);
		waitFor(() -> thumbnail.getDrawable() != null);
		// The same width is asserted for wall2.jpg in ActivityBigTest and PlusTest.
		assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		NotificationManager manager =
				(NotificationManager) lists.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 must exist while the grid is shown, and its content intent leads back
		// to ActivityLists.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(ActivityLists.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// Position 1 on page 1 is wall2.jpg, which goes to the next screen as the imgsrc extra.
		grid.performItemClick(cell, 1, 1);
		assertEquals("wall2.jpg", shadowOf(lists).getNextStartedActivity().getStringExtra("imgsrc"));
	}

	@Test
	public void pagesForwardBackAndAtRandom() throws Exception
	{
		ActivityLists lists = openLists();
		View next = lists.findViewById(R.id.Next), prev = lists.findViewById(R.id.Prev);
		TextView page = lists.findViewById(R.id.PageString);
		// Page 1 has no earlier page, so Prev is hidden.
		assertEquals(View.INVISIBLE, prev.getVisibility());

		next.performClick();
		assertEquals("2", page.getText().toString());
		assertEquals("wall4.jpg wall5.jpg", names(lists));
		// Page 2 of 2 is the last, so Next hides and Prev shows.
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, prev.getVisibility());

		prev.performClick();
		assertEquals("1", page.getText().toString());
		assertEquals(View.VISIBLE, next.getVisibility());

		Set<String> shown = new HashSet<String>();
		// Sixty presses of the random button must reach both pages and no page outside 1 and 2.
		for (int i = 0; i < 60; i++)
		{
			lists.findViewById(R.id.Rans).performClick();
			shown.add(page.getText().toString());
		}
		assertEquals(Set.of("1", "2"), shown);
	}

	@Test
	public void backAndExitAskFirstAndTheMenuOpensLocalPictures() throws Exception
	{
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Item 0 of the main menu also asks before exiting, with a different message from the
		// grid's.
		shadowOf(main).clickMenuItem(0);
		assertEquals("确认退出嘛?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ActivityLists lists = openLists();
		lists.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出南瓜壁纸嘛?", shadowOf(dialog).getMessage());
		// Confirming the exit finishes the grid and removes its notification, so the manager holds
		// none afterwards.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(lists::isFinishing);
		NotificationManager manager =
				(NotificationManager) lists.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());

		// Item 1 of the grid's menu opens Plus.
		shadowOf(lists).clickMenuItem(1);
		assertEquals(Plus.class.getName(),
				shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
	}
}
