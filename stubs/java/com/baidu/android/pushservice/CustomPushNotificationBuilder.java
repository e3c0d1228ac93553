// Stand-in for Baidu's push service client: the look of a push notification (layout, views, icons, flags, sound).
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    private final int layoutId, iconId, titleId, textId;
    private int flags, defaults, statusbarIcon, layoutDrawable;
    private String sound;

    /**
     * The values are only stored; nothing here reads them to build a notification, which Baidu's
     * builder does.
     */
    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        this.layoutDrawable = drawable;
    }

    public void setNotificationSound(String sound) {
        this.sound = sound;
    }
}
