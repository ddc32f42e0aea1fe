/*
 * Declares the refresh entry point and log tag each loader provides.
 */
package app.init;

public interface ConfigLoaderHook {

    void refresh(String count);

    String getLogTag();
}
