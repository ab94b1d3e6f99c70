/*
 * Stand-in for the phone ROM's theme service (android.app.ThemeManager, obtained through
 * getSystemService("theme")), which the public platform lacks. The ROM keeps one style string per
 * app id; here it is the system property "persist.gn.theme.app.<id>", empty when unset.
 */
package android.app;

import android.os.SystemProperties;

public class ThemeManager {

    public String getAppThemeStyle(int appId) {
        return SystemProperties.get("persist.gn.theme.app." + appId, "");
    }
}
