/*
 * Lazily creates one shared CategoryManager and holds a static isFootballActive flag, which is
 * true until some caller changes it.
 */
package utils;

public class CategoryManager {
    private static CategoryManager instance;
    public static boolean isFootballActive = true;

    public static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }
}
