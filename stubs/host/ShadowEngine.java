package host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system's wallpaper host, which attaches an engine before it can tell whether it
 * runs as a preview: here the engine always runs as the wallpaper itself.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
    @Implementation
    protected boolean isPreview() {
        return false;
    }
}
