/*
 * Holds one promoted app as parsed from the service's list: the package, used to open its store
 * page, the display name and the icon's address. All three are set once in the constructor.
 */
package photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils;

/**
 * One promoted app: its package, name and icon address.
 */
public class AppItem {
    private final String appPackage;
    private final String appName;
    private final String iconUrl;

    public AppItem(String appPackage, String appName, String iconUrl) {
        this.appPackage = appPackage;
        this.appName = appName;
        this.iconUrl = iconUrl;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
