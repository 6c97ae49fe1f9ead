/*
 * Checks, under Robolectric, how HsAppearanceSettings loads its built-in themes, reads per-account
 * settings from SharedPreferences with older keys as fallback, paints them into Theme and
 * SharedConfig, and syncs each change with the server. Small helpers build TL JSON values for
 * app-config input, record notifications from the account and global NotificationCenter, and drain
 * the main looper, where server replies and failure callbacks run. The setter tests follow one
 * order: call the setter, check the local effect at once, run idle(), then check what the round
 * trip left. ApiServer keeps a per-account server copy of the settings and can be switched into an
 * outage to make the server refuse a change.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.ApiServer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

@RunWith(RobolectricTestRunner.class)
public class HsAppearanceSettingsTest {

    /**
     * Expected built-in theme ids in the order themes() returns them; index 0, cotton_blue, is the
     * theme that unknown legacy ids and null resolve to.
     */
    private static final String[] IDS = {"cotton_blue", "opaque_teal", "sheer_indigo", "cotton_amethyst",
            "dazzling_jade", "cranberry_zone", "amethyst_glaze", "perky_indigo"};
    /**
     * Failure callback for changes that must succeed; it fails the test if HsAppearanceSettings
     * ever reports a refusal.
     */
    private static final Runnable FAIL = () -> fail("the change was refused");

    /**
     * Both observers append to one list, so the list keeps arrival order across the account centre
     * and the global centre; they are never removed, so later posts in the same test also land
     * here.
     */
    private static ArrayList<Integer> observe(int account) {
        ArrayList<Integer> posted = new ArrayList<>();
        NotificationCenter.getInstance(account).addObserver((id, from, args) -> posted.add(id), NotificationCenter.appConfigUpdated);
        NotificationCenter.getGlobalInstance().addObserver((id, from, args) -> posted.add(id), NotificationCenter.didSetNewTheme);
        return posted;
    }

    /**
     * Runs every task queued on the main looper, which is where the server reply is handled,
     * updatedAt is stored and notifications are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HsAppearanceSettings.Settings current(int account) {
        return HsAppearanceSettings.current(account);
    }

    /**
     * Returns -1 when the global mainconfig file has no lite_mode6 entry yet.
     */
    private static int liteMode() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("lite_mode6", -1);
    }

    /**
     * The color string doubles as the assertion message, so a failure names the expected value.
     */
    private static void assertColor(String color, int key) {
        assertEquals(color, Color.parseColor(color), Theme.getColor(key));
    }

    /**
     * Takes alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key or non-JSONValue value throws
     * ClassCastException.
     */
    private static TLRPC.TL_jsonObject object(Object... keysAndValues) {
        TLRPC.TL_jsonObject object = new TLRPC.TL_jsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            TLRPC.TL_jsonObjectValue value = new TLRPC.TL_jsonObjectValue();
            value.key = (String) keysAndValues[i];
            value.value = (TLRPC.JSONValue) keysAndValues[i + 1];
            object.value.add(value);
        }
        return object;
    }

    private static TLRPC.TL_jsonString string(String value) {
        TLRPC.TL_jsonString json = new TLRPC.TL_jsonString();
        json.value = value;
        return json;
    }

    private static TLRPC.TL_jsonNumber number(double value) {
        TLRPC.TL_jsonNumber json = new TLRPC.TL_jsonNumber();
        json.value = value;
        return json;
    }

    private static TLRPC.TL_jsonBool bool(boolean value) {
        TLRPC.TL_jsonBool json = new TLRPC.TL_jsonBool();
        json.value = value;
        return json;
    }

    private static TLRPC.TL_jsonArray array(TLRPC.JSONValue... values) {
        TLRPC.TL_jsonArray json = new TLRPC.TL_jsonArray();
        json.value.addAll(Arrays.asList(values));
        return json;
    }

    // Built-in themes

    @Test
    public void builtInThemesAreParsedFromTheAssets() throws Exception {
        HsAppearanceSettings.ThemeSpec[] themes = HsAppearanceSettings.themes();
        // The fallback array is private, so reflection reads it to check that the asset-parsed
        // themes match it in id order, title, wallpaper id and every public light palette field.
        Field field = HsAppearanceSettings.class.getDeclaredField("FALLBACK_BUILTIN_THEMES");
        field.setAccessible(true);
        HsAppearanceSettings.ThemeSpec[] fallback = (HsAppearanceSettings.ThemeSpec[]) field.get(null);
        assertEquals(IDS.length, themes.length);
        for (int i = 0; i < IDS.length; i++) {
            assertEquals(IDS[i], themes[i].id);
            assertEquals(fallback[i].title, themes[i].title);
            assertEquals(fallback[i].wallpaperId, themes[i].wallpaperId);
            for (Field color : HsAppearanceSettings.ThemeSpec.Palette.class.getFields()) {
                assertEquals(IDS[i] + " " + color.getName(), color.get(fallback[i].light), color.get(themes[i].light));
            }
        }
        // Unlike the fallback's fixed dark values, these are derived from the light palette.
        HsAppearanceSettings.ThemeSpec.Palette dark = themes[0].dark;
        assertEquals("#3FA5FF", dark.accentColor);
        assertEquals("#3F78C1", dark.linkColor);
        assertEquals("#7B8C6D", dark.outgoingBubbleColor);
        assertEquals("#787966,#3A5A4A,#75764D,#4A6548", dark.wallpaperGradient);
        assertEquals("#1E1E1E", dark.incomingBubbleColor);
        assertEquals("#66000000", dark.mediaTimeBackgroundColor);
    }

    @Test
    public void themeIdsTitlesAndPatterns() throws Exception {
        // A legacy id that is not a built-in theme and a null id both resolve to the first
        // built-in theme, while "custom" yields null.
        assertEquals("cotton_blue", HsAppearanceSettings.themeForId("hsgram_ocean").id);
        assertEquals("cotton_blue", HsAppearanceSettings.themeForId(null).id);
        assertEquals("perky_indigo", HsAppearanceSettings.themeForId("perky_indigo").id);
        assertNull(HsAppearanceSettings.themeForId("custom"));
        // titleForTheme falls back to the first theme's title when the id has no built-in theme.
        assertEquals(HsAppearanceSettings.themes()[0].title, HsAppearanceSettings.titleForTheme("custom"));
        assertEquals(HsAppearanceSettings.themes()[2].title, HsAppearanceSettings.titleForTheme("sheer_indigo"));
        assertEquals(R.raw.hs_pattern_opaque_teal, HsAppearanceSettings.patternResIdForTheme("opaque_teal"));
        assertEquals(R.raw.default_pattern, HsAppearanceSettings.patternResIdForTheme("twilight_apple"));
        assertEquals(R.raw.default_pattern, HsAppearanceSettings.patternResIdForTheme("custom"));
        // Each pattern resource must open with at least one byte, and the set size equal to the id
        // count proves no two built-in themes share a pattern.
        HashSet<Integer> patterns = new HashSet<>();
        for (String id : IDS) {
            try (InputStream pattern = ApplicationLoader.applicationContext.getResources().openRawResource(HsAppearanceSettings.patternResIdForTheme(id))) {
                assertTrue(pattern.read() >= 0);
            }
            patterns.add(HsAppearanceSettings.patternResIdForTheme(id));
        }
        assertEquals(IDS.length, patterns.size());
    }

    // Reading the settings

    @Test
    public void currentReadsStoredThenLegacyKeysThenDefaults() {
        // Account 3 has nothing stored, so every value comes from the defaults.
        HsAppearanceSettings.Settings settings = current(3);
        assertEquals(HsAppearanceSettings.DEFAULT_CHAT_THEME_ID, settings.chatThemeId);
        assertEquals(HsAppearanceSettings.DEFAULT_ACCENT_COLOR, settings.accentColor);
        assertEquals(HsAppearanceSettings.DEFAULT_WALLPAPER_COLOR, settings.chatWallpaperColor);
        assertEquals(16, settings.messageBubbleRadius);
        assertTrue(settings.stickerSuggestionsEnabled);
        assertEquals(0, settings.suggestStickersMode);
        assertTrue(settings.emojiSuggestionsEnabled);
        assertTrue(settings.largeEmojiEnabled);
        // The default for looping animations follows the device performance class, so the expected
        // value is computed instead of fixed.
        assertEquals(SharedConfig.getDevicePerformanceClass() != SharedConfig.PERFORMANCE_CLASS_LOW, settings.loopAnimationsEnabled);
        assertEquals(0, settings.updatedAt);

        SharedPreferences preferences = MessagesController.getMainSettings(3);
        preferences.edit().putInt("bubbleRadius", 30).putInt("suggestStickers", 2).putBoolean("suggestAnimatedEmoji", false)
                .putBoolean("allowBigEmoji", false).commit();
        // Legacy keys are read when no hs_appearance_ key exists; lite_mode6 is set to 5, in which
        // the bit tested as 2 is clear, and the test expects loop animations off.
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit().putInt("lite_mode6", 5).commit();
        settings = current(3);
        // Legacy radius 30 is clamped down to the maximum of 22.
        assertEquals(22, settings.messageBubbleRadius);
        assertFalse(settings.stickerSuggestionsEnabled);
        assertEquals(2, settings.suggestStickersMode);
        assertFalse(settings.emojiSuggestionsEnabled);
        assertFalse(settings.largeEmojiEnabled);
        assertFalse(settings.loopAnimationsEnabled);

        // hs_appearance_ keys win over the legacy keys stored above; an unknown stored theme id
        // such as hsgram_night reads back as cotton_blue.
        preferences.edit().putInt("hs_appearance_message_bubble_radius", 2).putString("hs_appearance_chat_theme_id", "hsgram_night")
                .putBoolean("hs_appearance_loop_animations_enabled", true).putLong("hs_appearance_updated_at", 77).commit();
        settings = current(3);
        // Stored radius 2 is raised to the minimum of 4.
        assertEquals(4, settings.messageBubbleRadius);
        assertEquals("cotton_blue", settings.chatThemeId);
        assertTrue(settings.loopAnimationsEnabled);
        assertEquals(77, settings.updatedAt);
    }

    // Applying the stored settings

    @Test
    public void applyLocalPaintsTheStoredBuiltInThemeInTheCurrentMode() {
        ArrayList<Integer> posted = observe(5);
        SharedPreferences preferences = MessagesController.getMainSettings(5);
        preferences.edit().putString("hs_appearance_chat_theme_id", "opaque_teal").putInt("hs_appearance_message_bubble_radius", 10)
                .putBoolean("hs_appearance_large_emoji_enabled", false).putBoolean("hs_appearance_loop_animations_enabled", false).commit();
        // applyLocal paints from the preferences handed in and posts no notifications, which the
        // empty list checked at the end confirms.
        HsAppearanceSettings.applyLocal(5, preferences);
        assertColor("#E7FDF2", Theme.key_chat_outBubble);
        assertColor("#D9FDC7", Theme.key_chat_outBubbleGradient1);
        assertColor("#EAFBCC", Theme.key_chat_outBubbleGradient2);
        assertColor("#F7FBBF", Theme.key_chat_outBubbleGradient3);
        assertColor("#CFD66E", Theme.key_chat_wallpaper);
        assertColor("#64BAAE", Theme.key_chat_wallpaper_gradient_to1);
        assertColor("#79BEED", Theme.key_chat_wallpaper_gradient_to2);
        assertColor("#6CBC73", Theme.key_chat_wallpaper_gradient_to3);
        assertColor("#4C000000", Theme.key_chat_mediaTimeBackground);
        // The rotation key holds a plain angle, not a color: 45 here for the light palette, 180
        // for the dark one below.
        assertEquals(45, Theme.getColor(Theme.key_chat_wallpaper_gradient_rotation));
        assertEquals(Color.parseColor("#E7FDF2"), Theme.chat_outBubblePaint.getColor());
        // A built-in theme turns on its own wallpaper pattern with intensity 68, while an unknown
        // theme keeps the default pattern at intensity 50.
        assertTrue(HsAppearanceSettings.shouldApplyBuiltinWallpaperPattern());
        assertEquals(68, HsAppearanceSettings.activeWallpaperIntensity());
        assertEquals(R.raw.hs_pattern_opaque_teal, HsAppearanceSettings.activeWallpaperPatternResId());
        assertEquals(10, SharedConfig.bubbleRadius);
        assertFalse(SharedConfig.allowBigEmoji);
        // With loop animations disabled, the bit tested as 2 in lite_mode6 is left clear.
        assertEquals(0, liteMode() & 2);

        // After this theme is applied, the same call paints the dark palette, as the assertions
        // below compare against themeForId(...).dark.
        Theme.applyTheme(new Theme.ThemeInfo(true));
        preferences.edit().putString("hs_appearance_chat_theme_id", "amethyst_glaze").commit();
        HsAppearanceSettings.applyLocal(5, preferences);
        HsAppearanceSettings.ThemeSpec.Palette dark = HsAppearanceSettings.themeForId("amethyst_glaze").dark;
        assertColor(dark.outgoingBubbleColorArray()[0], Theme.key_chat_outBubble);
        assertColor(dark.outgoingBubbleColorArray()[1], Theme.key_chat_outBubbleGradient1);
        // A two-color dark outgoing bubble fills only the base and first gradient keys, and the
        // unused gradient keys are set to 0.
        assertEquals(0, Theme.getColor(Theme.key_chat_outBubbleGradient2));
        assertEquals(0, Theme.getColor(Theme.key_chat_outBubbleGradient3));
        assertColor(dark.wallpaperColor, Theme.key_chat_wallpaper);
        assertColor("#CC1E1E1E", Theme.key_chat_messagePanelBackground);
        assertEquals(180, Theme.getColor(Theme.key_chat_wallpaper_gradient_rotation));
        assertTrue(posted.isEmpty());
    }

    @Test
    public void applyLocalWithAnUnknownThemeChangesOnlyTheWallpaper() {
        SharedPreferences preferences = MessagesController.getMainSettings(5);
        preferences.edit().putString("hs_appearance_chat_theme_id", "custom").putString("hs_appearance_chat_wallpaper_color", "#112233")
                .putString("hs_appearance_chat_wallpaper_gradient", "#112233,#445566").commit();
        // With an id that has no built-in theme, the bubble colors stay at their defaults and only
        // the stored wallpaper color and gradient are applied; a two-color gradient leaves
        // gradient_to2 at 0.
        HsAppearanceSettings.applyLocal(5, preferences);
        assertColor("#E1FFC7", Theme.key_chat_outBubble);
        assertColor("#112233", Theme.key_chat_wallpaper);
        assertColor("#445566", Theme.key_chat_wallpaper_gradient_to1);
        assertEquals(0, Theme.getColor(Theme.key_chat_wallpaper_gradient_to2));
        assertFalse(HsAppearanceSettings.shouldApplyBuiltinWallpaperPattern());
        assertEquals(50, HsAppearanceSettings.activeWallpaperIntensity());
        assertEquals(R.raw.default_pattern, HsAppearanceSettings.activeWallpaperPatternResId());
    }

    // Server sync

    @Test
    public void eachSetterIsAppliedAtOnceAndComesBackFromTheServer() {
        int account = 6;
        ArrayList<Integer> posted = observe(account);
        // Each setter changes preferences and SharedConfig at once, but updatedAt stays 0 until
        // the server reply is handled on the main looper.
        HsAppearanceSettings.setMessageBubbleRadius(account, 12, FAIL);
        assertEquals(12, current(account).messageBubbleRadius);
        assertEquals(12, SharedConfig.bubbleRadius);
        assertEquals(0, current(account).updatedAt);
        // Clearing here keeps only what is posted while the reply is handled: appConfigUpdated
        // first, then didSetNewTheme.
        posted.clear();
        idle();
        // updatedAt is in seconds, so it is compared with the wall clock divided by 1000, allowing
        // 5 seconds of drift.
        assertEquals(System.currentTimeMillis() / 1000.0, current(account).updatedAt, 5);
        assertEquals(Arrays.asList(NotificationCenter.appConfigUpdated, NotificationCenter.didSetNewTheme), posted);

        HsAppearanceSettings.setChatThemeId(account, "dazzling_jade", FAIL);
        HsAppearanceSettings.setLargeEmojiEnabled(account, false, FAIL);
        HsAppearanceSettings.setEmojiSuggestionsEnabled(account, false, FAIL);
        HsAppearanceSettings.setStickerSuggestionsMode(account, 1, FAIL);
        HsAppearanceSettings.setLoopAnimationsEnabled(account, false, FAIL);
        assertColor("#C0F9C1", Theme.key_chat_outBubble);
        assertFalse(SharedConfig.allowBigEmoji);
        assertFalse(SharedConfig.suggestAnimatedEmoji);
        assertEquals(1, SharedConfig.suggestStickers);
        assertEquals(0, liteMode() & 2);
        idle();

        // The server's copy alone brings every change back.
        MessagesController.getMainSettings(account).edit().clear().commit();
        // With local preferences wiped, a forced app-config reload must rebuild every value from
        // the server copy alone.
        MessagesController.getInstance(account).loadAppConfig(true);
        idle();
        HsAppearanceSettings.Settings settings = current(account);
        assertEquals(12, settings.messageBubbleRadius);
        assertEquals("dazzling_jade", settings.chatThemeId);
        // The accent color and wallpaper gradient were never set directly; they come from choosing
        // dazzling_jade.
        assertEquals("#229E64", settings.accentColor);
        assertEquals("#53969C,#A3D878,#C2C659,#7DAD6F", settings.chatWallpaperGradient);
        assertFalse(settings.largeEmojiEnabled);
        assertFalse(settings.emojiSuggestionsEnabled);
        // Sticker mode 1 still counts as suggestions enabled; only mode 2 means disabled.
        assertTrue(settings.stickerSuggestionsEnabled);
        assertFalse(settings.loopAnimationsEnabled);
        assertTrue(settings.updatedAt > 0);
    }

    @Test
    public void invalidOrUnchangedValuesSendNothing() {
        int account = 8;
        ArrayList<Integer> posted = observe(account);
        // Radii 3 and 23 fall outside 4 to 22, modes -1 and 3 outside 0 to 2, "custom" is no
        // built-in theme, and large emoji is already true by default, so no call sends anything.
        HsAppearanceSettings.setMessageBubbleRadius(account, 3, FAIL);
        HsAppearanceSettings.setMessageBubbleRadius(account, 23, FAIL);
        HsAppearanceSettings.setStickerSuggestionsMode(account, -1, FAIL);
        HsAppearanceSettings.setStickerSuggestionsMode(account, 3, FAIL);
        HsAppearanceSettings.setChatThemeId(account, "custom", FAIL);
        HsAppearanceSettings.setLargeEmojiEnabled(account, true, FAIL);
        idle();
        MessagesController.getInstance(account).loadAppConfig(true);
        idle();
        // Even after a reload the account's preferences stay empty, showing the server copy
        // received nothing.
        assertTrue(MessagesController.getMainSettings(account).getAll().isEmpty());
        assertTrue(posted.isEmpty());
    }

    @Test
    public void aRefusedChangeRestoresTheWholeSnapshot() {
        int account = 9;
        HsAppearanceSettings.setMessageBubbleRadius(account, 20, FAIL);
        idle();
        HsAppearanceSettings.Settings before = current(account);
        boolean[] failedOnUiThread = new boolean[1];
        // The outage makes every request fail; the finally block switches it off even when an
        // assertion throws.
        ApiServer.setOutage(true);
        try {
            // The change is shown at once, and the failure callback runs only later on the main
            // looper, never inside the setter call.
            HsAppearanceSettings.setChatThemeId(account, "cranberry_zone", () -> failedOnUiThread[0] = Looper.myLooper() == Looper.getMainLooper());
            assertEquals("cranberry_zone", current(account).chatThemeId);
            assertFalse(failedOnUiThread[0]);
            idle();
        } finally {
            ApiServer.setOutage(false);
        }
        assertTrue(failedOnUiThread[0]);
        // The refusal restores the full snapshot taken before the change, including the radius of
        // 20 and the default outgoing bubble color.
        assertTrue(before.equals(current(account)));
        assertEquals(20, SharedConfig.bubbleRadius);
        assertColor("#E1FFC7", Theme.key_chat_outBubble);
    }

    @Test
    public void appConfigAppliesOnlyAChangedSettingsObject() {
        int account = 10;
        SharedPreferences preferences = MessagesController.getMainSettings(account);
        ArrayList<Integer> posted = observe(account);
        // appearance_settings must be a JSON object; its fields are applied and the method returns
        // true once the result differs from what is stored.
        TLRPC.TL_jsonObject config = object("appearance_settings", object("message_bubble_radius", number(9), "updated_at", number(100)));
        assertTrue(HsAppearanceSettings.applyFromAppConfig(account, preferences, config));
        assertEquals(9, current(account).messageBubbleRadius);
        assertEquals(100, current(account).updatedAt);
        assertEquals(9, SharedConfig.bubbleRadius);
        assertEquals(Arrays.asList(NotificationCenter.appConfigUpdated, NotificationCenter.didSetNewTheme), posted);

        posted.clear();
        // The same config again, a config without the key, a non-object value and null all return
        // false and post nothing.
        assertFalse(HsAppearanceSettings.applyFromAppConfig(account, preferences, config));
        assertFalse(HsAppearanceSettings.applyFromAppConfig(account, preferences, object("other", number(1))));
        assertFalse(HsAppearanceSettings.applyFromAppConfig(account, preferences, object("appearance_settings", string("radius 4"))));
        assertFalse(HsAppearanceSettings.applyFromAppConfig(account, preferences, null));
        assertTrue(posted.isEmpty());
        assertEquals(9, current(account).messageBubbleRadius);
    }

    @Test
    public void settingsApplyTheThemeFirstThenCheckedValues() {
        HsAppearanceSettings.Settings settings = new HsAppearanceSettings.Settings();
        // The theme is applied before the other fields, so its wallpaper id and color are set
        // first and the checked values then override them.
        settings.apply(object("chat_theme_id", string("perky_indigo"), "accent_color", string("#123456"),
                "chat_wallpaper_color", string("#FF112233"),
                "chat_wallpaper_gradient", array(string("#111111"), number(5), string("bad"), string("#222222")),
                "message_bubble_radius", number(30.7), "sticker_suggestions_enabled", bool(false)));
        assertEquals("perky_indigo", settings.chatThemeId);
        assertEquals("#123456", settings.accentColor);
        assertEquals(HsAppearanceSettings.themeForId("perky_indigo").wallpaperId, settings.chatWallpaperId);
        // The eight-digit string "#FF112233" is not taken, so the wallpaper color keeps
        // perky_indigo's own value.
        assertEquals("#40CDDE", settings.chatWallpaperColor);
        // Array entries that are not valid color strings, such as number(5) and "bad", are dropped
        // and the rest are joined with commas.
        assertEquals("#111111,#222222", settings.chatWallpaperGradient);
        // Fractional radii are cut toward zero and clamped: 30.7 becomes 22 and 10.9 becomes 10.
        assertEquals(22, settings.messageBubbleRadius);
        assertFalse(settings.stickerSuggestionsEnabled);
        // Turning sticker suggestions off sets mode 2.
        assertEquals(2, settings.suggestStickersMode);

        // An empty gradient array and the eight-digit accent "#FF0088FF" are ignored, so both
        // earlier values stay.
        settings.apply(object("chat_theme_id", string("custom"), "chat_wallpaper_gradient", array(), "message_bubble_radius", number(10.9),
                "sticker_suggestions_enabled", bool(true), "accent_color", string("#FF0088FF")));
        assertEquals("custom", settings.chatThemeId);
        assertEquals("#123456", settings.accentColor);
        assertEquals("#111111,#222222", settings.chatWallpaperGradient);
        assertEquals(10, settings.messageBubbleRadius);
        // Turning suggestions on while the mode is 2 resets it to 0.
        assertEquals(0, settings.suggestStickersMode);

        settings.suggestStickersMode = 1;
        // Turning suggestions on while the mode is already 1 leaves it at 1, since only mode 2 is
        // treated as off.
        settings.apply(object("sticker_suggestions_enabled", bool(true)));
        assertEquals(1, settings.suggestStickersMode);
    }
}
