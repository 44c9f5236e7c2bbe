/*
 * Drives ActivityBig under Robolectric against WallpaperServer from WithServer, one picture per
 * test, named through the imgsrc extra. Each test opens the screen with open, which blocks until
 * loading ends. It then presses buttons or menu items and checks the bitmap, the toast or dialog
 * that follows, the stored wallpaper or the file written to the SD card. Confirmation dialogs are
 * answered with confirm, which acts on whichever dialog was shown last.
 */
package com.midabex.ngbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityBigTest extends WithServer
{
	static ActivityBig open(String name) throws InterruptedException
	{
		Intent intent = new Intent().putExtra("imgsrc", name);
		ActivityBig big = Robolectric.buildActivity(ActivityBig.class, intent).setup().get();
		// InitLoadLayout is hidden once loading ends, whether or not the download worked, which
		// the second half of the first test relies on.
		waitFor(() -> big.InitLoadLayout.getVisibility() == View.GONE);
		return big;
	}

	static void confirm()
	{
		// Acts on the most recent alert dialog, so call it right after the action that opens one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void downloadsAndShowsTheWallpaperOrTheDemoWhenItFails() throws Exception
	{
		ActivityBig big = open("wall3.jpg");
		assertEquals("加载 100%", big.LoadTextView.getText().toString());
		assertEquals(68, big.tbm.getWidth());
		assertTrue(big.BigImg.getDrawable() != null);
		assertEquals(View.VISIBLE, big.save_btn.getVisibility());
		assertEquals(View.VISIBLE, big.bgbtn_btn.getVisibility());

		// With the server stopped the download fails and the screen falls back to the bundled demo
		// drawable; sameAs compares pixels, not identity.
		server.stop();
		Bitmap demo = BitmapFactory.decodeResource(big.getResources(), R.drawable.demo);
		assertTrue(demo.sameAs(open("wall3.jpg").tbm));
	}

	@Test
	public void showsAPictureSentWithoutALength() throws Exception
	{
		// WallpaperServer holds the port, so it is stopped before a bare HttpServer binds the same
		// loopback port.
		server.stop();
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), WallpaperServer.PORT), 0);
		byte[] picture = Files.readAllBytes(Paths.get("stubs/pictures/wall2.jpg"));
		chunked.createContext("/big/", exchange -> {
			// A response length of 0 makes the JDK server send the body chunked, with no
			// Content-Length header.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(picture);
			exchange.close();
		});
		chunked.start();
		try
		{
			assertEquals(64, open("wall2.jpg").tbm.getWidth());
		} finally
		{
			// Frees the port again; stopServer later calls stop on the already stopped
			// WallpaperServer.
			chunked.stop(0);
		}
	}

	@Test
	public void setsTheWallpaperFromTheButtonOnceConfirmed() throws Exception
	{
		ActivityBig big = open("wall4.jpg");
		big.bgbtn_btn.performClick();
		confirm();
		// The test polls for the success toast rather than checking right after the confirm, and
		// only then reads the wallpaper the shadow stored.
		waitFor(() -> "设置壁纸成功! o(∩_∩)o...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(72, wallpaper().getWidth());
	}

	@Test
	public void savesAJpegToTheSdCard() throws Exception
	{
		// mkdir comes first so listFiles has a directory and does not return null; the listing
		// taken before the save lets the new file be found by difference.
		new File("/sdcard/nangua").mkdir();
		List<File> before = Arrays.asList(new File("/sdcard/nangua").listFiles());
		ActivityBig big = open("wall5.jpg");
		big.save_btn.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("壁纸已保存"));

		List<File> written = new ArrayList<File>(Arrays.asList(new File("/sdcard/nangua").listFiles()));
		written.removeAll(before);
		// Files written by the save are removed when the JVM exits, even if an assertion below
		// fails.
		written.forEach(File::deleteOnExit);
		assertEquals(1, written.size());
		// The saved name is digit groups: four digits, two, two, an underscore, then three
		// dot-separated pairs and a .jpg suffix.
		assertTrue(written.get(0).getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		assertEquals(76, BitmapFactory.decodeFile(written.get(0).getPath()).getWidth());
	}

	@Test
	public void theMenuAsksForPatienceBeforeThePictureHasLoaded()
	{
		goOffline();
		// Offline and without an imgsrc extra, the picture has not loaded when the menu is used.
		ActivityBig big = Robolectric.buildActivity(ActivityBig.class).setup().get();
		shadowOf(big).clickMenuItem(1);
		confirm();
		// Item 1 toasts only after the dialog's click has been handled on the main looper, unlike
		// item 2, which toasts at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不要着急,图片还未加载完毕", ShadowToast.getTextOfLatestToast());

		// Clearing the toast record proves that item 2 shows its own toast rather than leaving
		// item 1's in place.
		ShadowToast.reset();
		shadowOf(big).clickMenuItem(2);
		assertEquals("不要着急,图片还未加载完毕", ShadowToast.getTextOfLatestToast());

		shadowOf(big).clickMenuItem(0);
		// Item 0 closes the screen even though no picture has loaded.
		assertTrue(big.isFinishing());
	}
}
