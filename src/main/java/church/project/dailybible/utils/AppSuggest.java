/*
 * Holds one suggested app's display name, package name and icon as a plain mutable bean; each
 * getter returns whatever its setter last stored, or null if that setter was never called.
 */
package church.project.dailybible.utils;

import android.graphics.drawable.Drawable;

public class AppSuggest {
    private String Name;
    private String AppPackageName;
    private Drawable icon;

    public String getName() { return Name; }

    public String getAppPackageName() { return AppPackageName; }

    public void setName(String name) { Name = name; }

    public void setAppPackageName(String appPackageName) { AppPackageName = appPackageName; }

    public void setIcon(Drawable icon) { this.icon = icon; }
    public Drawable getIcon() { return icon; }
}
