/*
 * Builds the explicit intent that starts VersionService, using the application context.
 */
package services.version;

import android.content.Context;
import android.content.Intent;

public class VersionServiceUtils {

    public static Intent getVersionService(Context context) {
        return new Intent(context.getApplicationContext(), VersionService.class);
    }
}
