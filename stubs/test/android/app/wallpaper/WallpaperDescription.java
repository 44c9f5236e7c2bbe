/*
 * Host stand-in: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which android-all 15
 * lacks; this empty class on the test class path lets Context.setWallpaper run on SDK 35.
 */
package android.app.wallpaper;

public class WallpaperDescription
{
}
