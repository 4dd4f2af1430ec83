/* Stand-in for ShareSDK's OnekeyShareTheme (the SDK can't be had): the share panel's look; Android's chooser has one look. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}
