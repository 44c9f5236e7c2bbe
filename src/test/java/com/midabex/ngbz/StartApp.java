package com.midabex.ngbz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, not a test: the server stand-in over stubs/pictures, then ActivityMain under
 * Robolectric, and the ActivityLists that it starts. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends WithServer
{
	@Test
	public void start() throws Exception
	{
		ActivityController<ActivityMain> launch = Robolectric.buildActivity(ActivityMain.class).create();
		ActivityMain main = launch.get();
		System.out.println("ActivityMain: " + main.CheckNetWork_TextView.getText());
		launch.start().postCreate(null).resume().visible();
		waitFor(main::isFinishing);
		System.out.println("ActivityMain: " + main.CheckNetWork_TextView.getText());
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityLists lists = Robolectric.buildActivity(ActivityLists.class, started).setup().get();
		System.out.println("ActivityLists: page " + lists.PageStringTextView.getText() + " of "
				+ lists.TotalPageCount + ": " + names(lists));
	}
}
