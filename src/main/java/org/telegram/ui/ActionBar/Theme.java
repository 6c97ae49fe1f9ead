/*
 * Static theme state: the active ThemeInfo, a table of colour values keyed by integer constants,
 * and Paint objects built from that table. setColor and getColor write and read the table, and
 * createCommonMessageResources copies three of its colours into new anti-aliased paints.
 * ApplicationLoader makes a non-dark ThemeInfo active at start.
 */
package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.util.SparseIntArray;

/**
 * The active theme and the current colours, each kept under its own key.
 */
public class Theme {

    /**
     * Keys are numbered by declaration order from 0: key_chat_outBubble is 0, key_chat_inBubble 5,
     * key_chat_serviceBackground 27, and the last, key_chat_wallpaper_gradient_rotation, 39,
     * leaving colorsCount at 40. Inserting a key renumbers every key after it.
     */
    private static int colorsCount = 0;
    public static final int key_chat_outBubble = colorsCount++;
    public static final int key_chat_outBubbleGradient1 = colorsCount++;
    public static final int key_chat_outBubbleGradient2 = colorsCount++;
    public static final int key_chat_outBubbleGradient3 = colorsCount++;
    public static final int key_chat_outBubbleGradientAnimated = colorsCount++;
    public static final int key_chat_inBubble = colorsCount++;
    public static final int key_chat_messageTextOut = colorsCount++;
    public static final int key_chat_messageTextIn = colorsCount++;
    public static final int key_chat_messageLinkIn = colorsCount++;
    public static final int key_chat_messageLinkOut = colorsCount++;
    public static final int key_chat_inTimeText = colorsCount++;
    public static final int key_chat_inTimeSelectedText = colorsCount++;
    public static final int key_chat_outTimeText = colorsCount++;
    public static final int key_chat_outTimeSelectedText = colorsCount++;
    public static final int key_chat_outSentCheck = colorsCount++;
    public static final int key_chat_outSentCheckSelected = colorsCount++;
    public static final int key_chat_outSentCheckRead = colorsCount++;
    public static final int key_chat_outSentCheckReadSelected = colorsCount++;
    public static final int key_chat_outViews = colorsCount++;
    public static final int key_chat_outViewsSelected = colorsCount++;
    public static final int key_chat_outMenu = colorsCount++;
    public static final int key_chat_outMenuSelected = colorsCount++;
    public static final int key_chat_mediaTimeBackground = colorsCount++;
    public static final int key_chat_mediaTimeText = colorsCount++;
    public static final int key_chat_serviceText = colorsCount++;
    public static final int key_chat_serviceLink = colorsCount++;
    public static final int key_chat_serviceIcon = colorsCount++;
    public static final int key_chat_serviceBackground = colorsCount++;
    public static final int key_chat_serviceBackgroundSelected = colorsCount++;
    public static final int key_chat_messagePanelBackground = colorsCount++;
    public static final int key_chat_messagePanelText = colorsCount++;
    public static final int key_chat_messagePanelHint = colorsCount++;
    public static final int key_chat_messagePanelCursor = colorsCount++;
    public static final int key_chat_messagePanelIcons = colorsCount++;
    public static final int key_chat_messagePanelSend = colorsCount++;
    public static final int key_chat_wallpaper = colorsCount++;
    public static final int key_chat_wallpaper_gradient_to1 = colorsCount++;
    public static final int key_chat_wallpaper_gradient_to2 = colorsCount++;
    public static final int key_chat_wallpaper_gradient_to3 = colorsCount++;
    public static final int key_chat_wallpaper_gradient_rotation = colorsCount++;

    /**
     * Holds only keys given an explicit colour; SparseIntArray.get returns 0 for the rest, so an
     * unset key reads as 0, fully transparent.
     */
    private static final SparseIntArray currentColors = new SparseIntArray();
    /**
     * Set by applyTheme and null before its first call.
     */
    private static ThemeInfo currentTheme;

    /**
     * Replaced by createCommonMessageResources and null until it first runs.
     */
    public static Paint chat_inBubblePaint;
    public static Paint chat_outBubblePaint;
    public static Paint chat_actionBackgroundPaint;

    /**
     * Carries only whether the theme is dark, fixed when it is built.
     */
    public static class ThemeInfo {
        private final boolean dark;

        public ThemeInfo(boolean dark) {
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }
    }

    public static void applyTheme(ThemeInfo themeInfo) {
        // Only swaps the reference; colours and paints are left as they are.
        currentTheme = themeInfo;
    }

    /**
     * Null until a theme is made active.
     */
    public static ThemeInfo getActiveTheme() {
        return currentTheme;
    }

    public static boolean isCurrentThemeDark() {
        // With no active theme the result is false.
        return currentTheme != null && currentTheme.isDark();
    }

    /**
     * With useDefault the key's own colour is dropped and the key reads as 0 again.
     */
    public static void setColor(int key, int color, boolean useDefault) {
        if (useDefault) {
            currentColors.delete(key);
        } else {
            currentColors.put(key, color);
        }
    }

    public static int getColor(int key) {
        return currentColors.get(key);
    }

    /**
     * Makes the paints that message cells draw their bubbles and service backgrounds with, from
     * the current colours.
     */
    public static void createCommonMessageResources() {
        // Each call makes new Paint objects holding the colours of that moment; a later setColor
        // does not reach them until this runs again.
        chat_inBubblePaint = bubblePaint(key_chat_inBubble);
        chat_outBubblePaint = bubblePaint(key_chat_outBubble);
        chat_actionBackgroundPaint = bubblePaint(key_chat_serviceBackground);
    }

    private static Paint bubblePaint(int key) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An unset key gives colour 0 here, so the paint draws nothing visible.
        paint.setColor(getColor(key));
        return paint;
    }
}
