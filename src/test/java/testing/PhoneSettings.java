package testing;

import android.content.ContentResolver;
import android.provider.Settings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Every phone has an ANDROID_ID; Robolectric's settings have none. Named in robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class PhoneSettings extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        return Settings.Secure.ANDROID_ID.equals(name) ? "3f9a6c0d2b7e4411" : ShadowSettings.ShadowSecure.getString(resolver, name);
    }
}
