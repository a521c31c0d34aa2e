/*
 * Lazily creates one shared PlatformManager whose isVersionChecked flag starts false and can be
 * set by any caller.
 */
package utils;

public class PlatformManager {
    private static PlatformManager instance;
    public boolean isVersionChecked = false;
    public static PlatformManager getInstance(){
        if (instance == null){
            instance = new PlatformManager();
        }
        return instance;
    }
}
