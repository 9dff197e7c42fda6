// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK); real sharing is a sign-in service and is not rebuilt.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
