package cn.sharesdk.framework;

/** Stand-in for a ShareSDK platform: its app is never installed here. */
public class Platform {
    public boolean isClientValid() {
        return false;
    }
}
