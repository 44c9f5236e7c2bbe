/*
 * Stand-in for the ad SDK's AdManager (not served by any registry): init only, and it shows no ads.
 */
package net.youmi.android;

public class AdManager
{
	public static void init(String appId, String appSecret, int refreshSeconds, boolean testMode,
			double sdkVersion)
	{
	}
}
