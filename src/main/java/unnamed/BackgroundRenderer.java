package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI background rendering utilities.
 * Handles image loading, background painting with gradient effects,
 * and cached background management.
 */
public final class BackgroundRenderer {

    // Cache for loaded images to avoid reloading
    private static Hashtable imageCache = new Hashtable();

    // Glow ring colors; index 4 is the outermost ring
    private static int[] glowColors = {
        16118505, 15986404, 15854303, 15722202, 15590101
    };

    // Step sequences that rise to a peak and fall back again
    public static final int[] bounceSteps = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1
    };

    public static final int[] pulseSteps = {
        0, 1, 2, 3, 4, 5, 4, 3, 2, 1
    };

    // Cached screen background
    private static boolean cacheScreenBackground = true;
    private static Image cachedBackground = null;
    private static int cachedCenterX = 0;
    private static int cachedCenterY = 0;
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;

    /**
     * Private constructor - prevent instantiation
     */
    private BackgroundRenderer() {
        // Utility class - no instance members
    }

    /**
     * Load and cache an image from resources by name.
     * Names not starting with "/" are looked up under "/images/";
     * the .png extension is always appended.
     *
     * @param imageName Name of the image (with or without path)
     * @return Loaded Image, or 16x16 fallback with X pattern on failure
     */
    public static Image loadImage(String imageName) {
        return loadImage(imageName, true);
    }

    /**
     * Load an image from resources.
     *
     * @param imageName Name of the image (with or without path)
     * @param useCache Whether to cache the image after loading
     * @return Loaded image or fallback
     */
    public static Image loadImage(String imageName, boolean useCache) {
        Image img = null;

        // Check cache first
        if (useCache) {
            img = (Image) imageCache.get(imageName);
        }

        if (img == null) {
            try {
                // Prefix "/images/" if path doesn't start with "/", then add .png extension
                String fullPath = (imageName.startsWith("/") ? imageName :
                                 "/images/" + imageName) + ".png";
                img = Image.createImage(fullPath);

                if (useCache) {
                    // Cache the loaded image
                    imageCache.put(imageName, img);
                }

                // Run garbage collection after loading
                Runtime rt = Runtime.getRuntime();
                rt.gc();
            } catch (Exception e) {
                // Log failure
                if (Logger.debugEnabled) {
                    Logger.log("Failed to load image " + imageName + "\n" + e.toString());
                    Runtime rt = Runtime.getRuntime();
                    Logger.log("mem:" + rt.totalMemory() + ",free:" + rt.freeMemory());
                }

                // Create fallback 16x16 image with X pattern
                img = Image.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(0);
                g.drawRect(0, 0, 16, 16);
                g.drawLine(0, 0, 16, 16);
                g.drawLine(0, 16, 16, 0);
            }
        }

        return img;
    }

    /**
     * Get a cached profile photo image by gender (male/female/unknown).
     * Uses cache key "HooPhoto" + uppercase gender.
     *
     * @param gender Gender string ("M" for male, anything else for female, empty for unknown)
     * @return Profile photo image (cached)
     */
    public static Image getHooPhoto(String gender) {
        String cacheKey = "HooPhoto" + (StringUtil.isEmpty(gender) ? "" : gender.toUpperCase());
        Image img = (Image) imageCache.get(cacheKey);

        if (img == null) {
            String imagePath = !StringUtil.isEmpty(gender) ?
                (gender.equals("M") ? "hoobert/blue" : "hoobert/pink") :
                "hoobert/grey";
            img = loadImage(imagePath);
        }

        return img;
    }

    /**
     * Get activity indicator icon based on how recently a date occurred.
     *
     * @param date Date to check
     * @param greenMinutes Threshold for green icon (minutes)
     * @param amberMinutes Threshold for amber icon (minutes)
     * @return Activity icon image (green/amber/white) or null on error
     */
    public static Image getActivityIcon(DateTime date, int greenMinutes, int amberMinutes) {
        Image img = null;

        try {
            long now = DateParser.currentMillis();
            long diffMs = now - date.getMillis();
            long minutesAgo = diffMs / 60000L;

            if (minutesAgo < greenMinutes) {
                img = loadImage("icons/green");
            } else if (minutesAgo < amberMinutes) {
                img = loadImage("icons/amber");
            } else {
                img = loadImage("icons/white");
            }
        } catch (Exception e) {
            if (Logger.debugEnabled) {
                Logger.logException("UI", "getActivityIcon", e);
            }
        }

        return img;
    }

    /**
     * Paint the full screen background with gradient glow effect.
     * The rendered background is cached when enough memory is free.
     *
     * @param g Graphics context to paint on
     * @param width Screen width
     * @param height Screen height
     * @param activeZone Activity glow zone info (center point and size)
     * @throws Exception if graphics operations fail
     */
    public static void paintBackground(Graphics g, int width, int height, GlowZone activeZone) throws Exception {
        if (cacheScreenBackground && (cachedBackground != null ||
            shouldCacheBackground(width, height))) {
            // Check if cached background needs updating
            if (cachedBackground == null ||
                cachedBackground.getWidth() != width ||
                cachedBackground.getHeight() != height ||
                cachedCenterX != activeZone.centerX ||
                cachedCenterY != activeZone.centerY ||
                cachedWidth != activeZone.ringWidth ||
                cachedHeight != activeZone.ringHeight) {

                cachedBackground = Image.createImage(width, height);
                cachedCenterX = activeZone.centerX;
                cachedCenterY = activeZone.centerY;
                cachedWidth = activeZone.ringWidth;
                cachedHeight = activeZone.ringHeight;
                drawGlow(cachedBackground.getGraphics(), width, height, activeZone);
            }
            g.drawImage(cachedBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            drawGlow(g, width, height, activeZone);
        }
    }

    /**
     * Draw the gradient glow effect on graphics.
     * Fills background with color 0xebe0d0, then draws 5 concentric ellipses
     * with color gradients from outer to inner.
     *
     * @param g Graphics context to draw on
     * @param width Screen width
     * @param height Screen height
     * @param activeZone Glow zone center point and dimensions
     * @throws Exception if rendering fails
     */
    private static void drawGlow(Graphics g, int width, int height, GlowZone activeZone) throws Exception {
        // Base background color (light beige)
        g.setColor(0x00EBE0D0);
        g.fillRect(0, 0, width, height);

        // Calculate ellipse dimensions - start large and shrink
        int ellipseX = activeZone.ringWidth + ((activeZone.ringWidth + 10) * 4);
        int ellipseY = activeZone.ringHeight + ((activeZone.ringHeight + 10) * 4);

        // Calculate initial position (centered on active zone)
        int centerX = activeZone.centerX - ellipseX / 2;
        int centerY = activeZone.centerY - ellipseY / 2;

        // Draw 5 concentric gradient ellipses from outer to inner
        for (int i = 4; i >= 0; i--) {
            // Set gradient color for this ellipse
            g.setColor(glowColors[i]);

            // Draw filled ellipse using arc
            g.fillArc(centerX, centerY, ellipseX, ellipseY, 0, 360);

            // Calculate inset for next (inner) ellipse
            int insetX = activeZone.ringWidth / 2;
            int insetY = activeZone.ringHeight / 2;

            // Adjust position and size for next iteration
            centerX += insetX;
            centerY += insetY;
            ellipseX -= activeZone.ringWidth;
            ellipseY -= activeZone.ringHeight;

            // For all but the last ellipse, erase its interior
            if (i > 0) {
                g.setColor(0x00EBE0D0);
                g.fillArc(centerX, centerY, ellipseX, ellipseY, 0, 360);

                // Additional shrink for erased area
                centerX += 5;
                centerY += 5;
                ellipseX -= 10;
                ellipseY -= 10;
            }
        }
    }

    /**
     * Check if background should be cached based on available memory.
     * Weighs screen bitmap size vs free memory to decide caching strategy.
     *
     * @param width Screen width
     * @param height Screen height
     * @return true if device has enough memory to cache background
     */
    private static boolean shouldCacheBackground(int width, int height) {
        long freeMemory = Application.collectGarbage();
        int screenBitmapSize = width * height * 4;

        // Cache if free memory > 6x screen bitmap size
        cacheScreenBackground = (freeMemory > (screenBitmapSize * 6));

        if (Logger.debugEnabled) {
            Logger.log("mCacheScreenBackground=" + cacheScreenBackground);
        }

        return cacheScreenBackground;
    }
}
