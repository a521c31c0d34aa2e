package ui.base;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.telririo.R;

import utils.AndroidHelper;

/**
 * Base for screens that host fragments in their R.id.empty_fragment container and link to the
 * other app: open it when installed, its download page otherwise.
 */
public abstract class BaseEmptyFragmentActivity extends BaseActivity {

    protected boolean hasNesineApp;

    public void openInstalledApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void openNesineDownloadPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidHelper.Constants.DOWNLOAD_NESINE_APP_URL)));
    }

    /**
     * Puts the screen's first fragment into its container.
     */
    public void addFirst(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.empty_fragment, fragment, tag)
                .commit();
    }

    /**
     * Adds a fragment over the screen into the given container, on the back stack so that Back
     * returns to what was under it.
     */
    public void addFirst(Fragment fragment, String tag, int containerId) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
