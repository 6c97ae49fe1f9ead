/*
 * Stores each account's chat appearance choices (bubble radius, sticker and emoji suggestions,
 * large emoji, looping animations, chat theme, accent and wallpaper colors) in that account's main
 * preferences and keeps them in step with a server-side copy. Local setters go through update(),
 * which saves and applies the change at once, then sends it as an app-log event and restores the
 * previous snapshot if that request fails. applyFromAppConfig() merges the server's
 * "appearance_settings" object in the other direction. applyRuntime() pushes a Settings snapshot
 * into SharedConfig, the lite-mode flag and Theme colors. Built-in themes are parsed lazily from
 * bundled assets into a static cache, with a hard-coded table used when an asset cannot be read.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

/**
 * All members are static; the only state kept between calls is the theme cache and the three
 * active-wallpaper fields that applyRuntime() sets.
 */
public class HsAppearanceSettings {

    /**
     * Key of the object inside the app config that applyFromAppConfig() merges; anything other
     * than a JSON object under this key is ignored.
     */
    private static final String KEY = "appearance_settings";
    /**
     * Event type of the app-log entry that carries a settings patch to the server.
     */
    private static final String EVENT_UPDATE = "hsgram.appearance_settings.update";
    /**
     * Prepended to every preference key this class owns, which keeps them apart from the legacy
     * unprefixed keys that save() also mirrors.
     */
    private static final String PREFIX = "hs_appearance_";
    public static final String DEFAULT_ACCENT_COLOR = "#0088FF";
    public static final String DEFAULT_CHAT_THEME_ID = "cotton_blue";
    /**
     * Wallpaper slug that read() returns when none is saved; it is passed through as an opaque
     * string.
     */
    public static final String DEFAULT_WALLPAPER_ID = "fqv01SQemVIBAAAApND8LDRUhRU";
    public static final String DEFAULT_WALLPAPER_COLOR = "#DBDDBB";
    /**
     * Comma-separated color stops. applyStoredColors() ignores entry 0 of the gradient and takes
     * the base from the wallpaper color, so the two are kept equal here.
     */
    private static final String DEFAULT_WALLPAPER_GRADIENT = "#DBDDBB,#6BA587,#D5D88D,#88B884";
    /**
     * Bubble radius bounds: setMessageBubbleRadius() drops values outside 4..22, while read() and
     * Settings.apply() clamp stored or server values into this range.
     */
    public static final int DEFAULT_BUBBLE_RADIUS = 16;
    public static final int MIN_BUBBLE_RADIUS = 4;
    public static final int MAX_BUBBLE_RADIUS = 22;

    /**
     * Filled lazily by builtinThemes() and kept for the life of the process; it is null until the
     * first lookup.
     */
    private static ThemeSpec[] builtinThemes;
    /**
     * Set by applyThemeColors() and reset by applyStoredColors(). These fields describe the
     * wallpaper of the last theme applied and are read through the public accessors below.
     */
    private static boolean activeBuiltinPatternWallpaper;
    private static int activeWallpaperIntensity = 50;
    private static int activeWallpaperPatternResId = R.raw.default_pattern;

    /**
     * Each entry names a theme id, its asset file under hsgram_themes/ and the display title. The
     * order here fixes the order returned by themes() and decides which title titleForTheme() uses
     * for unknown ids.
     */
    private static final ThemeSource[] BUILTIN_THEME_SOURCES = new ThemeSource[] {
            new ThemeSource("cotton_blue", "Cotton Blue.tgios-theme", "\u68c9\u67d4\u84dd"),
            new ThemeSource("opaque_teal", "Opaque Teal.tgios-theme", "\u6d53\u90c1\u9752\u84dd"),
            new ThemeSource("sheer_indigo", "Sheer Indigo.tgios-theme", "\u8f7b\u900f\u975b\u84dd"),
            new ThemeSource("cotton_amethyst", "Cotton Amethyst.tgios-theme", "\u68c9\u67d4\u7d2b\u6676"),
            new ThemeSource("dazzling_jade", "Dazzling Jade.tgios-theme", "\u7480\u74a8\u7fe1\u7fe0"),
            new ThemeSource("cranberry_zone", "Cranberry Zone.tgios-theme", "\u8513\u8d8a\u8393"),
            new ThemeSource("amethyst_glaze", "Amethyst Glaze.tgios-theme", "\u7d2b\u6676\u91c9\u5f69"),
            new ThemeSource("perky_indigo", "Perky Indigo.tgios-theme", "\u6d3b\u529b\u975b\u84dd")
    };

    /**
     * Hard-coded copies used when a theme asset cannot be read or parsed. Arguments follow the
     * 23-parameter ThemeSpec constructor: id, title, light accent, outgoing accent, outgoing
     * bubble colors (a comma list becomes a gradient), incoming bubble, then primary, secondary
     * and link text. Next come wallpaper slug, wallpaper color, wallpaper gradient, intensity and
     * rotation, followed by the dark-mode counterparts. Every id in BUILTIN_THEME_SOURCES has an
     * entry here.
     */
    private static final ThemeSpec[] FALLBACK_BUILTIN_THEMES = new ThemeSpec[] {
            new ThemeSpec("cotton_blue", "\u68c9\u67d4\u84dd", "#0088FF", "#00A700", "#E1FFC7", "#FFFFFF",
                    "#000000", "#525252", "#004BAD", "fqv01SQemVIBAAAApND8LDRUhRU", DEFAULT_WALLPAPER_COLOR,
                    DEFAULT_WALLPAPER_GRADIENT, 50, 45, "#40A6FF", "#40BD40", "#7C8C6D", "#1E1E1E", "#F2F2F2",
                    "#A0A0A0", "#4098C1", "#787966", "#787966,#3A5B4A,#75764D,#4A6549"),
            new ThemeSpec("opaque_teal", "\u6d53\u90c1\u9752\u84dd", "#008D94", "#008F6B",
                    "#E7FDF2,#D9FDC7,#EAFBCC,#F7FBBF", "#FFFFFF", "#000000", "#525252", "#004BAD",
                    "CJNyxPMgSVAEAAAAvW9sMwc51cw", "#CFD66E", "#CFD66E,#64BAAE,#79BEED,#6CBC73", 68, 45,
                    "#40A9AF", "#40AB90", "#7F8B85,#778B6D,#808A70,#888A68", "#1E1E1E", "#F2F2F2",
                    "#A0A0A0", "#4098C1", "#72763C", "#72763C,#36665F,#426883,#3B6740"),
            new ThemeSpec("sheer_indigo", "\u8f7b\u900f\u975b\u84dd", "#3B8FBB", "#3B8FBB",
                    "#F4FFFC,#D8F5FF,#FFFFFF,#D2FFFB", "#FFFFFF", "#000000", "#525252", "#004BAD",
                    "MIo6r0qGSFAFAAAAtL8TsDzNX60", "#81A9F0", "#81A9F0,#9ED3F4,#AEDED2,#C0C4EC", 61, 180,
                    "#6CAACB", "#6CAACB", "#868C8A,#76868C,#8C8C8C,#738C8A", "#1E1E1E", "#F2F2F2",
                    "#A0A0A0", "#4098C1", "#465D84", "#465D84,#567485,#607A73,#6A6C82"),
            new ThemeSpec("cotton_amethyst", "\u68c9\u67d4\u7d2b\u6676", "#B858D1", "#389283", "#E0FFFC", "#FFFFFF",
                    "#000000", "#525252", "#004BAD", "p-pXcflrmFIBAAAAvXYQk-mCwZU", "#97BEEB",
                    "#97BEEB,#B1E9EA,#C6B1EF,#EFB7DC", 50, 45, "#CA82DD", "#70AD9D", "#7B8C8A", "#1E1E1E",
                    "#F2F2F2", "#A0A0A0", "#4098C1", "#536881", "#536881,#619999,#6D6183,#836579"),
            new ThemeSpec("dazzling_jade", "\u7480\u74a8\u7fe1\u7fe0", "#229E64", "#229E64",
                    "#C0F9C1,#F2FFC4,#FFEAC9", "#FFFFFF", "#000000", "#525252", "#004BAD",
                    "lp0prF8ISFAEAAAA_p385_CvG0w", "#53969C", "#53969C,#A3D878,#C2C659,#7DAD6F", 60, 45,
                    "#58B88B", "#58B88B", "#6A896A,#858C6B,#8C806E", "#1E1E1E", "#F2F2F2",
                    "#A0A0A0", "#4098C1", "#2D5255", "#2D5255,#597642,#6A6D30,#44603D"),
            new ThemeSpec("cranberry_zone", "\u8513\u8d8a\u8393", "#D45083", "#D45083",
                    "#FFE2DC,#FBF5CB,#FFF6CF", "#FFFFFF", "#000000", "#525252", "#004BAD",
                    "mP3FG_iwSFAFAAAA2AklJO978pA", "#ECB989", "#ECB989,#E6B5F0,#DECBE5,#E5BACD", 70, 45,
                    "#DF7CA2", "#DF7CA2", "#8C7C79,#8A8670,#8C8771", "#1E1E1E", "#F2F2F2",
                    "#A0A0A0", "#4098C1", "#81654B", "#81654B,#7E6384,#7A6F7E,#7E6670"),
            new ThemeSpec("amethyst_glaze", "\u7d2b\u6676\u91c9\u5f69", "#905ECC", "#905ECC",
                    "#EACCFE,#FEF4FB", "#FFFFFF", "#000000", "#525252", "#004BAD",
                    "O-wmAfBPSFADAAAA4zINVfD_bro", "#AB9BC9", "#AB9BC9,#E8B0CF,#BD61B5,#ECBA97", 62, 180,
                    "#AC86D8", "#AC86D8", "#815392,#8B868A", "#1E1E1E", "#F2F2F2",
                    "#A0A0A0", "#4098C1", "#5D556E", "#5D556E,#7F6071,#683563,#806654"),
            new ThemeSpec("perky_indigo", "\u6d3b\u529b\u975b\u84dd", "#5679E3", "#9B9536", "#FFFEDE", "#FFFFFF",
                    "#000000", "#525252", "#004BAD", "kO4jyq55SFABAAAA0WEpcLfahXk", "#40CDDE",
                    "#40CDDE,#AC86ED,#E984D8,#EFD359", 52, 45, "#809AE9", "#B4AF68", "#8C8B7A",
                    "#1E1E1E", "#F2F2F2", "#A0A0A0", "#4098C1", "#237079",
                    "#237079,#5E4982,#804876,#837430")
    };

    /**
     * Merges the server's settings object into the stored settings and returns true only when
     * something differed; in that case the result is saved and applied with notifications. Keys
     * missing from the server object leave the current values in place, because Settings.apply()
     * falls back to them.
     */
    public static boolean applyFromAppConfig(int currentAccount, SharedPreferences preferences, TLRPC.TL_jsonObject config) {
        TLRPC.JSONValue value = getObjectValue(config, KEY);
        if (!(value instanceof TLRPC.TL_jsonObject)) {
            return false;
        }
        Settings current = read(preferences);
        // Merging into a copy leaves current untouched for the comparison below.
        Settings next = current.copy();
        next.apply((TLRPC.TL_jsonObject) value);
        // Comparing before saving avoids rewriting preferences and re-theming the UI when the app
        // config carries the same values as before.
        if (next.equals(current)) {
            return false;
        }
        save(preferences, next);
        applyRuntime(currentAccount, next, true);
        return true;
    }

    /**
     * Re-applies whatever is stored, without posting notifications and without contacting the
     * server.
     */
    public static void applyLocal(int currentAccount, SharedPreferences preferences) {
        applyRuntime(currentAccount, read(preferences), false);
    }

    /**
     * Out-of-range values return silently without calling onFail. In-range values go through
     * update(), so a radius equal to the current one sends nothing.
     */
    public static void setMessageBubbleRadius(int currentAccount, int value, Runnable onFail) {
        if (value < MIN_BUBBLE_RADIUS || value > MAX_BUBBLE_RADIUS) {
            return;
        }
        update(currentAccount, settings -> settings.messageBubbleRadius = value, patch("message_bubble_radius", jsonNumber(value)), onFail);
    }

    /**
     * The id is looked up after normalization, so legacy ids select the default theme and unknown
     * ids are ignored without calling onFail. The patch carries the theme's accent and wallpaper
     * values along with its id, so the server copy matches what applyTheme() writes locally.
     */
    public static void setChatThemeId(int currentAccount, String value, Runnable onFail) {
        ThemeSpec theme = themeForId(value);
        if (theme == null) {
            return;
        }
        HashMap<String, TLRPC.JSONValue> cloudPatch = patch("chat_theme_id", jsonString(theme.id));
        cloudPatch.put("accent_color", jsonString(theme.accentColor));
        cloudPatch.put("chat_wallpaper_id", jsonString(theme.wallpaperId));
        cloudPatch.put("chat_wallpaper_color", jsonString(theme.wallpaperColor));
        cloudPatch.put("chat_wallpaper_gradient", jsonStringArray(theme.wallpaperGradientArray()));
        // chatThemeId is set explicitly because applyTheme() copies only the accent and wallpaper
        // fields.
        update(currentAccount, settings -> {
            settings.chatThemeId = theme.id;
            settings.applyTheme(theme);
        }, cloudPatch, onFail);
    }

    public static void setLargeEmojiEnabled(int currentAccount, boolean value, Runnable onFail) {
        update(currentAccount, settings -> settings.largeEmojiEnabled = value, patch("large_emoji_enabled", jsonBool(value)), onFail);
    }

    public static void setEmojiSuggestionsEnabled(int currentAccount, boolean value, Runnable onFail) {
        update(currentAccount, settings -> settings.emojiSuggestionsEnabled = value, patch("emoji_suggestions_enabled", jsonBool(value)), onFail);
    }

    /**
     * Modes run from 0 to 2, where 2 means suggestions are off. The server patch only carries
     * whether the mode is 2, so modes 0 and 1 differ only locally. When Settings.apply() later
     * reads the boolean, it keeps the local mode, or turns an enabled flag with mode 2 into mode
     * 0.
     */
    public static void setStickerSuggestionsMode(int currentAccount, int value, Runnable onFail) {
        if (value < 0 || value > 2) {
            return;
        }
        update(
                currentAccount,
                settings -> {
                    settings.suggestStickersMode = value;
                    settings.stickerSuggestionsEnabled = value != 2;
                },
                patch("sticker_suggestions_enabled", jsonBool(value != 2)),
                onFail
        );
    }

    public static void setLoopAnimationsEnabled(int currentAccount, boolean value, Runnable onFail) {
        update(currentAccount, settings -> settings.loopAnimationsEnabled = value, patch("loop_animations_enabled", jsonBool(value)), onFail);
    }

    /**
     * Returns a fresh snapshot read from the account's main preferences; changing the returned
     * object persists nothing.
     */
    public static Settings current(int currentAccount) {
        return read(MessagesController.getMainSettings(currentAccount));
    }

    /**
     * Returns the cached array from builtinThemes(), loading it on the first call; callers receive
     * the shared array itself.
     */
    public static ThemeSpec[] themes() {
        return builtinThemes();
    }

    /**
     * True when the last palette applied came from a built-in theme; applyStoredColors() clears
     * it.
     */
    public static boolean shouldApplyBuiltinWallpaperPattern() {
        return activeBuiltinPatternWallpaper;
    }

    /**
     * Intensity of the last built-in theme applied; it is 50 before any theme is applied and after
     * stored colors are applied.
     */
    public static int activeWallpaperIntensity() {
        return activeWallpaperIntensity;
    }

    /**
     * Raw pattern resource chosen by the last applied built-in theme, otherwise default_pattern.
     */
    public static int activeWallpaperPatternResId() {
        return activeWallpaperPatternResId;
    }

    /**
     * The id is normalized first, so null, empty, legacy and unlisted ids all give
     * default_pattern.
     */
    public static int patternResIdForTheme(String themeId) {
        switch (normalizeThemeId(themeId)) {
            case "opaque_teal":
                return R.raw.hs_pattern_opaque_teal;
            case "sheer_indigo":
                return R.raw.hs_pattern_sheer_indigo;
            case "cotton_amethyst":
                return R.raw.hs_pattern_cotton_amethyst;
            case "dazzling_jade":
                return R.raw.hs_pattern_dazzling_jade;
            case "cranberry_zone":
                return R.raw.hs_pattern_cranberry_zone;
            case "amethyst_glaze":
                return R.raw.hs_pattern_amethyst_glaze;
            case "perky_indigo":
                return R.raw.hs_pattern_perky_indigo;
            case DEFAULT_CHAT_THEME_ID:
            default:
                return R.raw.default_pattern;
        }
    }

    /**
     * Normalizes the id and searches the built-in list linearly. For example, "default" yields the
     * cotton_blue spec, while an id not in the list yields null.
     */
    public static ThemeSpec themeForId(String id) {
        String normalized = normalizeThemeId(id);
        for (ThemeSpec theme : builtinThemes()) {
            if (theme.id.equals(normalized)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Unknown ids fall back to the first built-in theme's title instead of returning null.
     */
    public static String titleForTheme(String id) {
        ThemeSpec theme = themeForId(id);
        return theme == null ? builtinThemes()[0].title : theme.title;
    }

    /**
     * Builds the theme list once. Each source is parsed from its asset, and the matching
     * hard-coded entry is used when parsing yields nothing. If the application context is not yet
     * available on the first call, every entry comes from the fallback table and that result stays
     * cached.
     */
    private static ThemeSpec[] builtinThemes() {
        if (builtinThemes != null) {
            return builtinThemes;
        }
        ArrayList<ThemeSpec> result = new ArrayList<>(BUILTIN_THEME_SOURCES.length);
        for (ThemeSource source : BUILTIN_THEME_SOURCES) {
            ThemeSpec theme = parseAssetTheme(source);
            if (theme == null) {
                theme = fallbackThemeForId(source.id);
            }
            if (theme != null) {
                result.add(theme);
            }
        }
        // If any source ended up with no theme at all, the whole fallback table replaces the
        // partial list, so themes() keeps one entry per source.
        if (result.size() == BUILTIN_THEME_SOURCES.length) {
            builtinThemes = result.toArray(new ThemeSpec[0]);
        } else {
            builtinThemes = FALLBACK_BUILTIN_THEMES;
        }
        return builtinThemes;
    }

    /**
     * Matches the id exactly, without normalization, since the caller passes ids taken from
     * BUILTIN_THEME_SOURCES.
     */
    private static ThemeSpec fallbackThemeForId(String id) {
        for (ThemeSpec theme : FALLBACK_BUILTIN_THEMES) {
            if (theme.id.equals(id)) {
                return theme;
            }
        }
        return null;
    }

    // Reads an indentation-nested theme asset and flattens it into dot-separated keys.
    private static ThemeSpec parseAssetTheme(ThemeSource source) {
        // Without a context there is no asset manager; returning null sends the caller to the
        // hard-coded theme.
        if (ApplicationLoader.applicationContext == null) {
            return null;
        }
        // Any I/O or parsing exception is caught below, logged and turned into null. This includes
        // IllegalArgumentException from Color.parseColor inside themeFromValues().
        try (InputStream inputStream = ApplicationLoader.applicationContext.getAssets().open("hsgram_themes/" + source.fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            HashMap<String, String> values = new HashMap<>();
            ArrayList<String> path = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Blank lines, and lines starting with # or //, are skipped.
                if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("//")) {
                    continue;
                }
                // The colon is searched for in the untrimmed line, and lines with no colon or a
                // colon at position 0 are skipped. Only the first colon splits the line, so values
                // may themselves contain colons.
                int colonIndex = line.indexOf(':');
                if (colonIndex <= 0) {
                    continue;
                }
                // Every two leading spaces count as one nesting level, rounded down; tabs do not
                // count. The section path is cut back to that depth, so a key at depth 1 closes
                // any deeper sections opened before it.
                int indent = leadingSpaces(line) / 2;
                while (path.size() > indent) {
                    path.remove(path.size() - 1);
                }
                String key = line.substring(0, colonIndex).trim();
                String value = line.substring(colonIndex + 1).trim();
                // A key with no value opens a section. It is pushed only when the path depth
                // equals its level. A section indented more than one level below its parent is
                // therefore not recorded, and its children join under the shorter path.
                if (value.length() == 0) {
                    if (path.size() == indent) {
                        path.add(key);
                    }
                    continue;
                }
                // Joins the open sections and the key with dots. For example, "chat:" at column 0,
                // "  message:" at 2 spaces and "    outgoingCheck: ffffff" at 4 spaces store the
                // key chat.message.outgoingCheck with the value ffffff. A repeated key overwrites
                // the earlier value.
                StringBuilder fullKey = new StringBuilder();
                for (int i = 0; i < path.size(); i++) {
                    if (i > 0) {
                        fullKey.append('.');
                    }
                    fullKey.append(path.get(i));
                }
                if (fullKey.length() > 0) {
                    fullKey.append('.');
                }
                fullKey.append(key);
                values.put(fullKey.toString(), value);
            }
            // Can still return null when the asset has no usable chat.defaultWallpaper line.
            return themeFromValues(source, values);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * Turns the flattened asset keys into a theme. Light colors come from the asset, each looked
     * up through a chain of fallback keys and finally a built-in default. Dark colors are derived
     * rather than read: accents are brightened, bubbles and wallpaper are darkened, and fixed
     * neutrals fill the rest. Returns null when the wallpaper line is missing or has no color
     * tokens.
     */
    private static ThemeSpec themeFromValues(ThemeSource source, HashMap<String, String> values) {
        // Without alpha, colorFromRaw keeps only the last six hex digits, so an asset value
        // "ff0088ff" becomes "#0088FF". If neither key is present, the accent is #0088FF.
        String accent = colorFromRaw(value(values, "root.navBar.button", value(values, "list.accent", "0088ff")));
        // The outgoing accent falls back to the incoming accent text, then to the accent itself.
        String outAccent = colorFromRaw(value(values, "chat.message.outgoing.accentText", value(values, "chat.message.incoming.accentText", accent)));
        String incomingBubble = colorFromRaw(value(values, "chat.message.incoming.bubble.withWp.bg", "ffffff"));
        // Outgoing bubbles may be a list of up to eight stops; when none exist, the single bg key
        // is used.
        String outgoingBubbles = joinedColors(values, "chat.message.outgoing.bubble.withWp.bgList");
        if (outgoingBubbles.length() == 0) {
            outgoingBubbles = colorFromRaw(value(values, "chat.message.outgoing.bubble.withWp.bg", "e1ffc7"));
        }
        String primaryText = colorFromRaw(value(values, "chat.message.incoming.primaryText", "000000"));
        // The alpha-bearing default "99525252" loses its alpha here and becomes "#525252".
        String secondaryText = colorFromRaw(value(values, "chat.message.incoming.secondaryText", "99525252"));
        String linkText = colorFromRaw(value(values, "chat.message.incoming.linkText", "004bad"));
        String outPrimaryText = colorFromRaw(value(values, "chat.message.outgoing.primaryText", "000000"));
        String outSecondaryText = colorFromRaw(value(values, "chat.message.outgoing.secondaryText", outAccent));
        String outLinkText = colorFromRaw(value(values, "chat.message.outgoing.linkText", outAccent));
        String outCheck = colorFromRaw(value(values, "chat.message.outgoingCheck", outAccent));
        // The second argument keeps alpha, so the default "4c000000" stays "#4C000000", an
        // AARRGGBB form that Color.parseColor accepts.
        String mediaTimeBg = colorFromRaw(value(values, "chat.message.mediaDateAndStatusBg", "4c000000"), true);
        String mediaTimeText = colorFromRaw(value(values, "chat.message.mediaDateAndStatusText", "ffffff"));
        String serviceText = colorFromRaw(value(values, "chat.serviceMessage.components.withDefaultWp.primaryText", "ffffff"));
        String serviceLink = colorFromRaw(value(values, "chat.serviceMessage.dateText.withWp", serviceText));
        String serviceBg = colorFromRaw(value(values, "chat.serviceMessage.components.withDefaultWp.bg", "7f939fab"), true);
        String inputBg = colorFromRaw(value(values, "chat.inputPanel.inputBg", "ccffffff"), true);
        String inputText = colorFromRaw(value(values, "chat.inputPanel.inputText_v2", "000000"));
        String inputHint = colorFromRaw(value(values, "chat.inputPanel.inputPlaceholder_v2", "66000000"), true);
        String inputIcon = colorFromRaw(value(values, "chat.inputPanel.inputControl_v2", "7f000000"), true);
        String inputSend = colorFromRaw(value(values, "chat.inputPanel.actionControlBg", accent));
        // parseWallpaper() returns null for an empty string, which makes the whole theme fall
        // back.
        WallpaperSpec wallpaper = parseWallpaper(value(values, "chat.defaultWallpaper", ""));
        if (wallpaper == null) {
            return null;
        }
        // Uses the 50-parameter constructor: the 23 light values and the wallpaper fields come
        // first, then the dark palette values. Dark accents are brightened, and outgoing bubbles
        // and wallpaper are darkened. The dark wallpaper color is the first darkened entry of the
        // wallpaper color.
        return new ThemeSpec(source.id, source.title, accent, outAccent, outgoingBubbles, incomingBubble, primaryText,
                secondaryText, linkText, outPrimaryText, outSecondaryText, outLinkText, outCheck, mediaTimeBg, mediaTimeText,
                serviceText, serviceLink, serviceBg, inputBg, inputText, inputHint, inputIcon, inputSend,
                wallpaper.slug, wallpaper.color, wallpaper.gradient, wallpaper.intensity, wallpaper.rotation,
                brighten(accent), brighten(outAccent), transformColors(outgoingBubbles, false),
                "#1E1E1E", "#F2F2F2", "#A0A0A0", brighten(linkText),
                "#F2F2F2", brighten(outAccent), brighten(outAccent), brighten(outAccent), "#66000000",
                "#FFFFFF", "#FFFFFF", "#FFFFFF", "#66000000", "#CC1E1E1E", "#F2F2F2", "#A0A0A0", "#A0A0A0",
                brighten(accent), transformColors(wallpaper.color, false).split(",")[0], transformColors(wallpaper.gradient, false));
    }

    /**
     * Missing keys and empty values both give the fallback, which lets fallbacks chain by nesting
     * one lookup as the argument of another.
     */
    private static String value(HashMap<String, String> values, String key, String fallback) {
        String value = values.get(key);
        return value == null || value.length() == 0 ? fallback : value;
    }

    /**
     * Reads prefix.0 through prefix.7, skips missing indices and joins the converted colors with
     * commas. Indices 8 and above are never read, and a prefix with no entries yields an empty
     * string.
     */
    private static String joinedColors(HashMap<String, String> values, String prefix) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            String value = values.get(prefix + "." + i);
            if (value == null) {
                continue;
            }
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(colorFromRaw(value));
        }
        return result.toString();
    }

    /**
     * Expects space-separated tokens with the slug first. Tokens of 6 or 8 characters after it
     * become colors, and the first other token is parsed as the intensity (50 if there is none or
     * it is not an integer). With more than three tokens, a last token not 6 or 8 characters long
     * is the rotation. For example, "slug ffffff 50 45" gives color #FFFFFF, gradient "#FFFFFF",
     * intensity 50 and rotation 45.
     */
    private static WallpaperSpec parseWallpaper(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        // Tokens are split on runs of whitespace; a line with fewer than three tokens (slug plus
        // two) is rejected.
        String[] parts = value.trim().split("\\s+");
        if (parts.length < 3) {
            return null;
        }
        StringBuilder gradient = new StringBuilder();
        int intensity = 50;
        boolean intensityRead = false;
        // Whether a token counts as a color depends only on its length, so any 6- or 8-character
        // token is one. Only the first other token sets the intensity; later ones are skipped.
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() != 6 && part.length() != 8) {
                if (!intensityRead) {
                    intensity = parseInt(part, 50);
                    intensityRead = true;
                }
                continue;
            }
            if (gradient.length() > 0) {
                gradient.append(',');
            }
            gradient.append(colorFromRaw(part));
        }
        int rotation = 0;
        // With exactly four tokens, the last one can also be the intensity token: "slug aaaaaa
        // bbbbbb 45" gives intensity 45 and rotation 45.
        if (parts.length > 3) {
            String lastPart = parts[parts.length - 1];
            if (lastPart.length() != 6 && lastPart.length() != 8) {
                rotation = parseInt(lastPart, 0);
            }
        }
        // A line with no color tokens yields null, so the caller falls back to the hard-coded
        // theme.
        if (gradient.length() == 0) {
            return null;
        }
        // The base color is the first gradient stop. Eight-digit tokens were already cut to six
        // digits by colorFromRaw.
        return new WallpaperSpec(parts[0], gradient.toString().split(",")[0], gradient.toString(), intensity, rotation);
    }

    /**
     * Applies brighten (mirror true) or darken (mirror false) to each comma-separated color and
     * joins the results again. An unparseable entry makes Color.parseColor throw.
     */
    private static String transformColors(String value, boolean mirror) {
        String[] parts = value.split(",");
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(mirror ? brighten(part) : darken(part));
        }
        return result.toString();
    }

    private static String colorFromRaw(String value) {
        return colorFromRaw(value, false);
    }

    /**
     * Normalizes an asset color to an uppercase, #-prefixed hex string. Null or "clear" become
     * #000000, and a leading # is dropped. Digits beyond six are cut from the front unless alpha
     * is allowed, and short values are left-padded with zeros, so "fff" becomes "#000FFF". The
     * digits themselves are not checked.
     */
    private static String colorFromRaw(String value, boolean allowAlpha) {
        if (value == null || "clear".equals(value)) {
            return "#000000";
        }
        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (!allowAlpha && hex.length() > 6) {
            hex = hex.substring(hex.length() - 6);
        }
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex.toUpperCase();
    }

    /**
     * Scales each channel to 55% with truncation and drops alpha; #DBDDBB becomes #787966 (219,
     * 221, 187 to 120, 121, 102).
     */
    private static String darken(String color) {
        int parsed = Color.parseColor(color);
        int r = (int) (Color.red(parsed) * 0.55f);
        int g = (int) (Color.green(parsed) * 0.55f);
        int b = (int) (Color.blue(parsed) * 0.55f);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    /**
     * Moves each channel a quarter of the way toward 255, truncating, and drops alpha; #0088FF
     * becomes #3FA5FF (0, 136, 255 to 63, 165, 255).
     */
    private static String brighten(String color) {
        int parsed = Color.parseColor(color);
        int r = Color.red(parsed) + (int) ((255 - Color.red(parsed)) * 0.25f);
        int g = Color.green(parsed) + (int) ((255 - Color.green(parsed)) * 0.25f);
        int b = Color.blue(parsed) + (int) ((255 - Color.blue(parsed)) * 0.25f);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    /**
     * Any parse failure, such as "45.0" or an empty string, returns the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Counts only space characters; a tab ends the count.
     */
    private static int leadingSpaces(String value) {
        int count = 0;
        while (count < value.length() && value.charAt(count) == ' ') {
            count++;
        }
        return count;
    }

    /**
     * Applies a local change optimistically. The mutator runs on a copy, and if nothing changed
     * the call returns without saving, sending or calling onFail. Otherwise the new values are
     * saved and applied before the server answers. On failure, the snapshot taken before the
     * change is saved and applied again and onFail runs, on the UI thread because saveCloudPatch()
     * posts its callback there.
     */
    private static void update(int currentAccount, SettingsMutator mutator, HashMap<String, TLRPC.JSONValue> patch, Runnable onFail) {
        SharedPreferences preferences = MessagesController.getMainSettings(currentAccount);
        Settings previous = read(preferences);
        Settings next = previous.copy();
        mutator.run(next);
        if (next.equals(previous)) {
            return;
        }
        save(preferences, next);
        applyRuntime(currentAccount, next, true);

        saveCloudPatch(currentAccount, patch, () -> {
            save(preferences, previous);
            applyRuntime(currentAccount, previous, true);
            if (onFail != null) {
                onFail.run();
            }
        });
    }

    /**
     * Wraps the patch in a single app-log event, with the time in fractional seconds and peer 0.
     * The response is handled on the UI thread: an error, or any answer other than boolTrue,
     * counts as failure. On success, MessagesController is asked to reload the app config, with
     * true passed to loadAppConfig.
     */
    private static void saveCloudPatch(int currentAccount, HashMap<String, TLRPC.JSONValue> patch, Runnable onFail) {
        TLRPC.TL_help_saveAppLog request = new TLRPC.TL_help_saveAppLog();
        TLRPC.TL_inputAppEvent event = new TLRPC.TL_inputAppEvent();
        event.time = System.currentTimeMillis() / 1000.0;
        event.type = EVENT_UPDATE;
        event.peer = 0;
        event.data = jsonObject(patch);
        request.events.add(event);
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null || !(response instanceof TLRPC.TL_boolTrue)) {
                if (onFail != null) {
                    onFail.run();
                }
            } else {
                MessagesController.getInstance(currentAccount).loadAppConfig(true);
            }
        }));
    }

    /**
     * Each field reads its prefixed key first, then the legacy unprefixed key where one exists,
     * then the default. The theme id is normalized, so legacy ids stored earlier come back as
     * cotton_blue. The radius is clamped, so a stored 30 reads as 22.
     */
    private static Settings read(SharedPreferences preferences) {
        Settings settings = new Settings();
        settings.accentColor = preferences.getString(PREFIX + "accent_color", DEFAULT_ACCENT_COLOR);
        settings.chatThemeId = normalizeThemeId(preferences.getString(PREFIX + "chat_theme_id", DEFAULT_CHAT_THEME_ID));
        settings.chatWallpaperId = preferences.getString(PREFIX + "chat_wallpaper_id", DEFAULT_WALLPAPER_ID);
        settings.chatWallpaperColor = preferences.getString(PREFIX + "chat_wallpaper_color", DEFAULT_WALLPAPER_COLOR);
        settings.chatWallpaperGradient = preferences.getString(PREFIX + "chat_wallpaper_gradient", DEFAULT_WALLPAPER_GRADIENT);
        settings.messageBubbleRadius = clamp(preferences.getInt(PREFIX + "message_bubble_radius", preferences.getInt("bubbleRadius", DEFAULT_BUBBLE_RADIUS)), MIN_BUBBLE_RADIUS, MAX_BUBBLE_RADIUS);
        // stickerSuggestionsEnabled must be read before suggestStickersMode, because the mode's
        // default depends on it. With no prefixed keys and a legacy suggestStickers of 1, enabled
        // is true and the mode is 1; with a legacy value of 2, enabled is false and the mode is 2.
        settings.stickerSuggestionsEnabled = preferences.getBoolean(PREFIX + "sticker_suggestions_enabled", preferences.getInt("suggestStickers", 0) != 2);
        settings.suggestStickersMode = preferences.getInt(PREFIX + "suggest_stickers_mode", settings.stickerSuggestionsEnabled ? preferences.getInt("suggestStickers", 0) : 2);
        settings.emojiSuggestionsEnabled = preferences.getBoolean(PREFIX + "emoji_suggestions_enabled", preferences.getBoolean("suggestAnimatedEmoji", true));
        settings.largeEmojiEnabled = preferences.getBoolean(PREFIX + "large_emoji_enabled", preferences.getBoolean("allowBigEmoji", true));
        settings.loopAnimationsEnabled = preferences.getBoolean(PREFIX + "loop_animations_enabled", readLoopAnimationsEnabled());
        settings.updatedAt = preferences.getLong(PREFIX + "updated_at", 0);
        return settings;
    }

    // Lite mode flag 2 controls looping animations.
    private static boolean readLoopAnimationsEnabled() {
        // Loop animations follow bit 2 of the global lite_mode6 preference, which defaults to the
        // preset for this device's performance class.
        SharedPreferences mainconfig = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        int liteMode = mainconfig.getInt("lite_mode6", getDefaultLiteModeValue());
        return (liteMode & 2) != 0;
    }

    /**
     * Low and average classes map to their own presets; every other class gets the high preset.
     */
    private static int getDefaultLiteModeValue() {
        int deviceClass = SharedConfig.getDevicePerformanceClass();
        if (deviceClass == SharedConfig.PERFORMANCE_CLASS_LOW) {
            return LiteMode.PRESET_LOW;
        } else if (deviceClass == SharedConfig.PERFORMANCE_CLASS_AVERAGE) {
            return LiteMode.PRESET_MEDIUM;
        } else {
            return LiteMode.PRESET_HIGH;
        }
    }

    /**
     * Sets or clears bit 2 of lite_mode6 and writes only when the value actually changes; for
     * example, 7 with enabled false becomes 5.
     */
    private static void updateLoopAnimationsPreference(boolean enabled) {
        SharedPreferences mainconfig = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        int liteMode = mainconfig.getInt("lite_mode6", getDefaultLiteModeValue());
        int updated = enabled ? liteMode | 2 : liteMode & ~2;
        if (updated != liteMode) {
            mainconfig.edit().putInt("lite_mode6", updated).apply();
        }
    }

    /**
     * Writes every field under the prefixed keys and mirrors four of them into the legacy
     * unprefixed keys that read() falls back to. apply() commits asynchronously, so the write may
     * finish after this method returns.
     */
    private static void save(SharedPreferences preferences, Settings settings) {
        preferences.edit()
                .putString(PREFIX + "accent_color", settings.accentColor)
                .putString(PREFIX + "chat_theme_id", settings.chatThemeId)
                .putString(PREFIX + "chat_wallpaper_id", settings.chatWallpaperId)
                .putString(PREFIX + "chat_wallpaper_color", settings.chatWallpaperColor)
                .putString(PREFIX + "chat_wallpaper_gradient", settings.chatWallpaperGradient)
                .putInt(PREFIX + "message_bubble_radius", settings.messageBubbleRadius)
                .putBoolean(PREFIX + "sticker_suggestions_enabled", settings.stickerSuggestionsEnabled)
                .putInt(PREFIX + "suggest_stickers_mode", settings.suggestStickersMode)
                .putBoolean(PREFIX + "emoji_suggestions_enabled", settings.emojiSuggestionsEnabled)
                .putBoolean(PREFIX + "large_emoji_enabled", settings.largeEmojiEnabled)
                .putBoolean(PREFIX + "loop_animations_enabled", settings.loopAnimationsEnabled)
                .putLong(PREFIX + "updated_at", settings.updatedAt)
                .putInt("bubbleRadius", settings.messageBubbleRadius)
                .putInt("suggestStickers", settings.suggestStickersMode)
                .putBoolean("suggestAnimatedEmoji", settings.emojiSuggestionsEnabled)
                .putBoolean("allowBigEmoji", settings.largeEmojiEnabled)
                .apply();
    }

    /**
     * SharedConfig fields and the lite-mode preference are updated first, even when no Theme is
     * active. Without an active theme the method returns at that point, skipping colors,
     * LiteMode.toggleFlag, resource rebuilding and notifications. A built-in theme id applies that
     * theme's light or dark palette, chosen by whether the current theme is dark. Any other id
     * applies only the stored wallpaper colors.
     */
    private static void applyRuntime(int currentAccount, Settings settings, boolean notify) {
        SharedConfig.bubbleRadius = settings.messageBubbleRadius;
        SharedConfig.suggestStickers = settings.suggestStickersMode;
        SharedConfig.suggestAnimatedEmoji = settings.emojiSuggestionsEnabled;
        SharedConfig.allowBigEmoji = settings.largeEmojiEnabled;
        updateLoopAnimationsPreference(settings.loopAnimationsEnabled);
        if (Theme.getActiveTheme() == null) {
            return;
        }
        ThemeSpec spec = themeForId(settings.chatThemeId);
        if (spec != null) {
            applyThemeColors(spec, Theme.isCurrentThemeDark());
        } else {
            applyStoredColors(settings);
        }
        LiteMode.toggleFlag(2, settings.loopAnimationsEnabled);
        Theme.createCommonMessageResources();
        // applyLocal() passes notify false, so re-applying stored values posts neither
        // notification.
        if (notify) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.appConfigUpdated);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didSetNewTheme, false, true, true);
        }
    }

    /**
     * Picks the light or dark palette and records its wallpaper pattern state. Gradient keys are
     * reset to 0 before the optional stops are set, so a theme with fewer stops than the previous
     * one leaves none of the old stops behind. For opaque_teal's light bubbles
     * "#E7FDF2,#D9FDC7,#EAFBCC,#F7FBBF", #E7FDF2 becomes the bubble color and the other three go
     * to gradients 1 to 3; stops after the fourth are ignored.
     */
    private static void applyThemeColors(ThemeSpec spec, boolean dark) {
        ThemeSpec.Palette palette = dark ? spec.dark : spec.light;
        activeBuiltinPatternWallpaper = true;
        activeWallpaperIntensity = palette.wallpaperIntensity;
        activeWallpaperPatternResId = patternResIdForTheme(spec.id);
        setThemeColor(Theme.key_chat_outBubble, palette.outgoingBubbleColor);
        Theme.setColor(Theme.key_chat_outBubbleGradient1, 0, false);
        Theme.setColor(Theme.key_chat_outBubbleGradient2, 0, false);
        Theme.setColor(Theme.key_chat_outBubbleGradient3, 0, false);
        Theme.setColor(Theme.key_chat_outBubbleGradientAnimated, 0, false);
        String[] outgoingBubbleColors = palette.outgoingBubbleColorArray();
        if (outgoingBubbleColors.length > 1) {
            setThemeColor(Theme.key_chat_outBubbleGradient1, outgoingBubbleColors[1]);
            if (outgoingBubbleColors.length > 2) {
                setThemeColor(Theme.key_chat_outBubbleGradient2, outgoingBubbleColors[2]);
            }
            if (outgoingBubbleColors.length > 3) {
                setThemeColor(Theme.key_chat_outBubbleGradient3, outgoingBubbleColors[3]);
            }
        }
        // setThemeColor() skips strings that are not #RRGGBB or #AARRGGBB, which leaves that key's
        // previous color in place.
        setThemeColor(Theme.key_chat_inBubble, palette.incomingBubbleColor);
        setThemeColor(Theme.key_chat_messageTextOut, palette.outgoingTextColor);
        setThemeColor(Theme.key_chat_messageTextIn, palette.primaryTextColor);
        setThemeColor(Theme.key_chat_messageLinkIn, palette.linkColor);
        setThemeColor(Theme.key_chat_messageLinkOut, palette.outgoingLinkColor);
        setThemeColor(Theme.key_chat_inTimeText, palette.secondaryTextColor);
        setThemeColor(Theme.key_chat_inTimeSelectedText, palette.secondaryTextColor);
        setThemeColor(Theme.key_chat_outTimeText, palette.outgoingSecondaryTextColor);
        setThemeColor(Theme.key_chat_outTimeSelectedText, palette.outgoingSecondaryTextColor);
        setThemeColor(Theme.key_chat_outSentCheck, palette.outgoingCheckColor);
        setThemeColor(Theme.key_chat_outSentCheckSelected, palette.outgoingCheckColor);
        setThemeColor(Theme.key_chat_outSentCheckRead, palette.outgoingCheckColor);
        setThemeColor(Theme.key_chat_outSentCheckReadSelected, palette.outgoingCheckColor);
        setThemeColor(Theme.key_chat_outViews, palette.outgoingSecondaryTextColor);
        setThemeColor(Theme.key_chat_outViewsSelected, palette.outgoingSecondaryTextColor);
        setThemeColor(Theme.key_chat_outMenu, palette.outgoingSecondaryTextColor);
        setThemeColor(Theme.key_chat_outMenuSelected, palette.outgoingSecondaryTextColor);
        setThemeColor(Theme.key_chat_mediaTimeBackground, palette.mediaTimeBackgroundColor);
        setThemeColor(Theme.key_chat_mediaTimeText, palette.mediaTimeTextColor);
        setThemeColor(Theme.key_chat_serviceText, palette.serviceTextColor);
        setThemeColor(Theme.key_chat_serviceLink, palette.serviceLinkColor);
        setThemeColor(Theme.key_chat_serviceIcon, palette.serviceTextColor);
        setThemeColor(Theme.key_chat_serviceBackground, palette.serviceBackgroundColor);
        setThemeColor(Theme.key_chat_serviceBackgroundSelected, palette.serviceBackgroundColor);
        setThemeColor(Theme.key_chat_messagePanelBackground, palette.inputBackgroundColor);
        setThemeColor(Theme.key_chat_messagePanelText, palette.inputTextColor);
        setThemeColor(Theme.key_chat_messagePanelHint, palette.inputHintColor);
        setThemeColor(Theme.key_chat_messagePanelCursor, palette.inputSendColor);
        setThemeColor(Theme.key_chat_messagePanelIcons, palette.inputIconColor);
        setThemeColor(Theme.key_chat_messagePanelSend, palette.inputSendColor);
        // The wallpaper follows the same pattern as the bubbles: the base color comes from
        // wallpaperColor, entries 1 to 3 of the gradient list become further stops, and entry 0 is
        // not used.
        setThemeColor(Theme.key_chat_wallpaper, palette.wallpaperColor);
        Theme.setColor(Theme.key_chat_wallpaper_gradient_to1, 0, false);
        Theme.setColor(Theme.key_chat_wallpaper_gradient_to2, 0, false);
        Theme.setColor(Theme.key_chat_wallpaper_gradient_to3, 0, false);
        String[] wallpaperColors = palette.wallpaperGradientArray();
        if (wallpaperColors.length > 1) {
            setThemeColor(Theme.key_chat_wallpaper_gradient_to1, wallpaperColors[1]);
            if (wallpaperColors.length > 2) {
                setThemeColor(Theme.key_chat_wallpaper_gradient_to2, wallpaperColors[2]);
            }
            if (wallpaperColors.length > 3) {
                setThemeColor(Theme.key_chat_wallpaper_gradient_to3, wallpaperColors[3]);
            }
        }
        // The rotation is stored through Theme.setColor as a plain int value.
        Theme.setColor(Theme.key_chat_wallpaper_gradient_rotation, palette.wallpaperRotation, false);
    }

    /**
     * Used when the settings' theme id is not a built-in one. Only the wallpaper base and gradient
     * stops come from the settings, bubble and text colors keep whatever they were, and the
     * pattern state returns to its defaults.
     */
    private static void applyStoredColors(Settings settings) {
        activeBuiltinPatternWallpaper = false;
        activeWallpaperIntensity = 50;
        activeWallpaperPatternResId = R.raw.default_pattern;
        setThemeColor(Theme.key_chat_wallpaper, settings.chatWallpaperColor);
        Theme.setColor(Theme.key_chat_wallpaper_gradient_to1, 0, false);
        Theme.setColor(Theme.key_chat_wallpaper_gradient_to2, 0, false);
        Theme.setColor(Theme.key_chat_wallpaper_gradient_to3, 0, false);
        String[] wallpaperColors = settings.chatWallpaperGradient.split(",");
        if (wallpaperColors.length > 1) {
            setThemeColor(Theme.key_chat_wallpaper_gradient_to1, wallpaperColors[1]);
            if (wallpaperColors.length > 2) {
                setThemeColor(Theme.key_chat_wallpaper_gradient_to2, wallpaperColors[2]);
            }
            if (wallpaperColors.length > 3) {
                setThemeColor(Theme.key_chat_wallpaper_gradient_to3, wallpaperColors[3]);
            }
        }
    }

    /**
     * Invalid strings are skipped instead of reaching Color.parseColor, so a bad stored value does
     * not throw midway through applying colors.
     */
    private static void setThemeColor(int key, String color) {
        if (isValidThemeColor(color)) {
            Theme.setColor(key, Color.parseColor(color), false);
        }
    }

    // Legacy and unknown default ids fall back to the default theme.
    private static String normalizeThemeId(String value) {
        // Null, empty and "default" all map to cotton_blue.
        if (value == null || value.length() == 0 || "default".equals(value)) {
            return DEFAULT_CHAT_THEME_ID;
        }
        // These retired ids also map to cotton_blue. Any other value passes through unchanged,
        // even when no built-in theme has that id.
        if ("hsgram_default".equals(value) || "hsgram_classic".equals(value) || "hsgram_ocean".equals(value)
                || "hsgram_sakura".equals(value) || "hsgram_mint".equals(value) || "hsgram_lavender".equals(value)
                || "hsgram_sunset".equals(value) || "hsgram_night".equals(value) || "twilight_apple".equals(value)) {
            return DEFAULT_CHAT_THEME_ID;
        }
        return value;
    }

    /**
     * Scans the key/value list linearly, and the first matching key wins; a null object or a null
     * list gives null.
     */
    private static TLRPC.JSONValue getObjectValue(TLRPC.TL_jsonObject object, String key) {
        if (object == null || object.value == null) {
            return null;
        }
        for (int i = 0; i < object.value.size(); i++) {
            TLRPC.TL_jsonObjectValue value = object.value.get(i);
            if (key.equals(value.key)) {
                return value.value;
            }
        }
        return null;
    }

    /**
     * A value of another JSON type, or a null string, yields the fallback; for example, a number
     * under chat_theme_id keeps the current id.
     */
    private static String stringValue(TLRPC.TL_jsonObject object, String key, String fallback) {
        TLRPC.JSONValue value = getObjectValue(object, key);
        if (value instanceof TLRPC.TL_jsonString) {
            String string = ((TLRPC.TL_jsonString) value).value;
            return string != null ? string : fallback;
        }
        return fallback;
    }

    private static boolean boolValue(TLRPC.TL_jsonObject object, String key, boolean fallback) {
        TLRPC.JSONValue value = getObjectValue(object, key);
        if (value instanceof TLRPC.TL_jsonBool) {
            return ((TLRPC.TL_jsonBool) value).value;
        }
        return fallback;
    }

    /**
     * The JSON number is a double and is truncated toward zero, so 16.9 becomes 16 before
     * clamping.
     */
    private static int intValue(TLRPC.TL_jsonObject object, String key, int fallback) {
        TLRPC.JSONValue value = getObjectValue(object, key);
        if (value instanceof TLRPC.TL_jsonNumber) {
            return (int) ((TLRPC.TL_jsonNumber) value).value;
        }
        return fallback;
    }

    /**
     * Applies the same truncating conversion for updated_at.
     */
    private static long longValue(TLRPC.TL_jsonObject object, String key, long fallback) {
        TLRPC.JSONValue value = getObjectValue(object, key);
        if (value instanceof TLRPC.TL_jsonNumber) {
            return (long) ((TLRPC.TL_jsonNumber) value).value;
        }
        return fallback;
    }

    /**
     * Builds a one-entry patch; setChatThemeId() adds further keys to the returned map.
     */
    private static HashMap<String, TLRPC.JSONValue> patch(String key, TLRPC.JSONValue value) {
        HashMap<String, TLRPC.JSONValue> result = new HashMap<>();
        result.put(key, value);
        return result;
    }

    /**
     * Keys are emitted in HashMap iteration order, so their order in the event is not fixed.
     */
    private static TLRPC.TL_jsonObject jsonObject(HashMap<String, TLRPC.JSONValue> values) {
        TLRPC.TL_jsonObject object = new TLRPC.TL_jsonObject();
        for (Map.Entry<String, TLRPC.JSONValue> entry : values.entrySet()) {
            TLRPC.TL_jsonObjectValue value = new TLRPC.TL_jsonObjectValue();
            value.key = entry.getKey();
            value.value = entry.getValue();
            object.value.add(value);
        }
        return object;
    }

    private static TLRPC.TL_jsonString jsonString(String value) {
        TLRPC.TL_jsonString json = new TLRPC.TL_jsonString();
        json.value = value;
        return json;
    }

    /**
     * JSON numbers are doubles, so the int radius is widened here.
     */
    private static TLRPC.TL_jsonNumber jsonNumber(double value) {
        TLRPC.TL_jsonNumber json = new TLRPC.TL_jsonNumber();
        json.value = value;
        return json;
    }

    private static TLRPC.TL_jsonBool jsonBool(boolean value) {
        TLRPC.TL_jsonBool json = new TLRPC.TL_jsonBool();
        json.value = value;
        return json;
    }

    /**
     * Turns each entry into a JSON string; setChatThemeId() uses this for the gradient stops.
     */
    private static TLRPC.TL_jsonArray jsonStringArray(String[] values) {
        TLRPC.TL_jsonArray array = new TLRPC.TL_jsonArray();
        for (String value : values) {
            array.value.add(jsonString(value));
        }
        return array;
    }

    /**
     * Limits value to min..max; clamp(30, 4, 22) is 22 and clamp(1, 4, 22) is 4.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Accepts only the 7-character #RRGGBB form that Color.parseColor can parse, so "#80FF0000"
     * and "red" are rejected even though they parse. It checks colors arriving from the server in
     * Settings.apply().
     */
    private static boolean isValidColor(String value) {
        if (value == null) {
            return false;
        }
        try {
            Color.parseColor(value);
            return value.length() == 7 && value.charAt(0) == '#';
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Looser than isValidColor(): it also admits the 9-character #AARRGGBB form used by the
     * alpha-bearing theme colors.
     */
    private static boolean isValidThemeColor(String value) {
        if (value == null) {
            return false;
        }
        try {
            Color.parseColor(value);
            if (value.charAt(0) != '#') {
                return false;
            }
            return value.length() == 7 || value.length() == 9;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Mutable snapshot of the stored values. Field defaults match those read() uses when nothing
     * is stored, except that read() also consults the legacy keys.
     */
    public static class Settings {
        public String accentColor = DEFAULT_ACCENT_COLOR;
        public String chatThemeId = DEFAULT_CHAT_THEME_ID;
        public String chatWallpaperId = DEFAULT_WALLPAPER_ID;
        public String chatWallpaperColor = DEFAULT_WALLPAPER_COLOR;
        public String chatWallpaperGradient = DEFAULT_WALLPAPER_GRADIENT;
        public int messageBubbleRadius = DEFAULT_BUBBLE_RADIUS;
        public boolean stickerSuggestionsEnabled = true;
        public int suggestStickersMode = 0;
        public boolean emojiSuggestionsEnabled = true;
        public boolean largeEmojiEnabled = true;
        public boolean loopAnimationsEnabled = true;
        public long updatedAt;

        /**
         * Copies field by field. update() and applyFromAppConfig() mutate the copy and compare it
         * with the original to detect a change.
         */
        public Settings copy() {
            Settings settings = new Settings();
            settings.accentColor = accentColor;
            settings.chatThemeId = chatThemeId;
            settings.chatWallpaperId = chatWallpaperId;
            settings.chatWallpaperColor = chatWallpaperColor;
            settings.chatWallpaperGradient = chatWallpaperGradient;
            settings.messageBubbleRadius = messageBubbleRadius;
            settings.stickerSuggestionsEnabled = stickerSuggestionsEnabled;
            settings.suggestStickersMode = suggestStickersMode;
            settings.emojiSuggestionsEnabled = emojiSuggestionsEnabled;
            settings.largeEmojiEnabled = largeEmojiEnabled;
            settings.loopAnimationsEnabled = loopAnimationsEnabled;
            settings.updatedAt = updatedAt;
            return settings;
        }

        /**
         * Merges a server object field by field, keeping the current value for any key that is
         * absent, of the wrong type or, for colors, not in #RRGGBB form. The theme is applied
         * first, so a known theme id resets the accent and wallpaper to the theme's values, and
         * explicit accent or wallpaper keys in the same object then override them.
         */
        public void apply(TLRPC.TL_jsonObject object) {
            chatThemeId = normalizeThemeId(stringValue(object, "chat_theme_id", chatThemeId));
            ThemeSpec theme = themeForId(chatThemeId);
            if (theme != null) {
                applyTheme(theme);
            }
            String value = stringValue(object, "accent_color", accentColor);
            if (isValidColor(value)) {
                accentColor = value;
            }
            // The wallpaper id is taken as any string, without validation.
            chatWallpaperId = stringValue(object, "chat_wallpaper_id", chatWallpaperId);
            value = stringValue(object, "chat_wallpaper_color", chatWallpaperColor);
            if (isValidColor(value)) {
                chatWallpaperColor = value;
            }
            TLRPC.JSONValue gradientValue = getObjectValue(object, "chat_wallpaper_gradient");
            // Non-string or invalid gradient entries are dropped; if none survive, the stored
            // gradient is kept.
            if (gradientValue instanceof TLRPC.TL_jsonArray) {
                StringBuilder gradient = new StringBuilder();
                for (int i = 0; i < ((TLRPC.TL_jsonArray) gradientValue).value.size(); i++) {
                    TLRPC.JSONValue item = ((TLRPC.TL_jsonArray) gradientValue).value.get(i);
                    if (item instanceof TLRPC.TL_jsonString) {
                        TLRPC.TL_jsonString json = (TLRPC.TL_jsonString) item;
                        if (isValidColor(json.value)) {
                            if (gradient.length() > 0) {
                                gradient.append(',');
                            }
                            gradient.append(json.value);
                        }
                    }
                }
                if (gradient.length() > 0) {
                    chatWallpaperGradient = gradient.toString();
                }
            }
            messageBubbleRadius = clamp(intValue(object, "message_bubble_radius", messageBubbleRadius), MIN_BUBBLE_RADIUS, MAX_BUBBLE_RADIUS);
            // Only the boolean travels over the wire. False forces mode 2, while true turns mode 2
            // into 0 and otherwise keeps the local mode.
            stickerSuggestionsEnabled = boolValue(object, "sticker_suggestions_enabled", stickerSuggestionsEnabled);
            if (!stickerSuggestionsEnabled) {
                suggestStickersMode = 2;
            } else if (suggestStickersMode == 2) {
                suggestStickersMode = 0;
            }
            emojiSuggestionsEnabled = boolValue(object, "emoji_suggestions_enabled", emojiSuggestionsEnabled);
            largeEmojiEnabled = boolValue(object, "large_emoji_enabled", largeEmojiEnabled);
            loopAnimationsEnabled = boolValue(object, "loop_animations_enabled", loopAnimationsEnabled);
            // Because updatedAt is part of equals(), a server object that changes only updated_at
            // still counts as a change.
            updatedAt = longValue(object, "updated_at", updatedAt);
        }

        /**
         * Copies the theme's light accent and wallpaper fields and leaves chatThemeId for the
         * caller to set.
         */
        public void applyTheme(ThemeSpec theme) {
            if (theme == null) {
                return;
            }
            accentColor = theme.accentColor;
            chatWallpaperId = theme.wallpaperId;
            chatWallpaperColor = theme.wallpaperColor;
            chatWallpaperGradient = theme.wallpaperGradient;
        }

        /**
         * An overload taking Settings rather than an override of Object.equals, so it is chosen
         * only where the argument's static type is Settings. It compares every field, updatedAt
         * included.
         */
        public boolean equals(Settings other) {
            return other != null
                    && messageBubbleRadius == other.messageBubbleRadius
                    && stickerSuggestionsEnabled == other.stickerSuggestionsEnabled
                    && suggestStickersMode == other.suggestStickersMode
                    && emojiSuggestionsEnabled == other.emojiSuggestionsEnabled
                    && largeEmojiEnabled == other.largeEmojiEnabled
                    && loopAnimationsEnabled == other.loopAnimationsEnabled
                    && updatedAt == other.updatedAt
                    && stringEquals(accentColor, other.accentColor)
                    && stringEquals(chatThemeId, other.chatThemeId)
                    && stringEquals(chatWallpaperId, other.chatWallpaperId)
                    && stringEquals(chatWallpaperColor, other.chatWallpaperColor)
                    && stringEquals(chatWallpaperGradient, other.chatWallpaperGradient);
        }

        /**
         * Null-safe string comparison: two nulls are equal, and null never equals a non-null
         * string.
         */
        private boolean stringEquals(String left, String right) {
            return left == null ? right == null : left.equals(right);
        }
    }

    /**
     * The change that update() applies to a copy of the stored settings.
     */
    private interface SettingsMutator {
        void run(Settings settings);
    }

    /**
     * Fields parsed from a theme asset's chat.defaultWallpaper line; color is the first entry of
     * gradient.
     */
    private static class WallpaperSpec {
        final String slug;
        final String color;
        final String gradient;
        final int intensity;
        final int rotation;

        WallpaperSpec(String slug, String color, String gradient, int intensity, int rotation) {
            this.slug = slug;
            this.color = color;
            this.gradient = gradient;
            this.intensity = intensity;
            this.rotation = rotation;
        }
    }

    /**
     * Static description of a bundled theme asset; its entries live in BUILTIN_THEME_SOURCES.
     */
    private static class ThemeSource {
        final String id;
        final String fileName;
        final String title;

        ThemeSource(String id, String fileName, String title) {
            this.id = id;
            this.fileName = fileName;
            this.title = title;
        }
    }

    /**
     * A built-in theme. Its top-level accent and wallpaper fields are the light values that
     * Settings.applyTheme() and setChatThemeId() copy, while the light and dark palettes hold the
     * full color sets that applyThemeColors() uses. Intensity and rotation are shared by both
     * palettes.
     */
    public static class ThemeSpec {
        public final String id;
        public final String title;
        public final String accentColor;
        public final String wallpaperId;
        public final String wallpaperColor;
        public final String wallpaperGradient;
        public final int wallpaperIntensity;
        public final int wallpaperRotation;
        public final Palette light;
        public final Palette dark;

        /**
         * Short form used by the hard-coded table. Outgoing text takes the primary text color, and
         * the outgoing secondary, link and check colors take the outgoing accent. The input send
         * color takes the accent, and the remaining light and dark values are fixed defaults.
         */
        private ThemeSpec(String id, String title, String accentColor, String outgoingAccentColor, String outgoingBubbleColor,
                          String incomingBubbleColor, String primaryTextColor, String secondaryTextColor, String linkColor,
                          String wallpaperId, String wallpaperColor, String wallpaperGradient, int wallpaperIntensity,
                          int wallpaperRotation, String darkAccentColor, String darkOutgoingAccentColor, String darkOutgoingBubbleColor,
                          String darkIncomingBubbleColor, String darkPrimaryTextColor, String darkSecondaryTextColor, String darkLinkColor,
                          String darkWallpaperColor, String darkWallpaperGradient) {
            this(id, title, accentColor, outgoingAccentColor, outgoingBubbleColor, incomingBubbleColor,
                    primaryTextColor, secondaryTextColor, linkColor, primaryTextColor,
                    outgoingAccentColor, outgoingAccentColor, outgoingAccentColor, "#4C000000", "#FFFFFF",
                    "#FFFFFF", "#FFFFFF", "#7F939FAB", "#CCFFFFFF", "#000000", "#66000000",
                    "#7F000000", accentColor, wallpaperId, wallpaperColor, wallpaperGradient, wallpaperIntensity, wallpaperRotation,
                    darkAccentColor, darkOutgoingAccentColor, darkOutgoingBubbleColor, darkIncomingBubbleColor, darkPrimaryTextColor,
                    darkSecondaryTextColor, darkLinkColor, darkPrimaryTextColor, darkOutgoingAccentColor, darkOutgoingAccentColor,
                    darkOutgoingAccentColor, "#66000000", "#FFFFFF", "#FFFFFF", "#FFFFFF", "#66000000",
                    "#CC1E1E1E", "#F2F2F2", "#A0A0A0", "#A0A0A0", darkAccentColor, darkWallpaperColor, darkWallpaperGradient);
        }

        /**
         * Full form: builds the light palette from the first block of colors and the dark palette
         * from the dark block, and gives both the same intensity and rotation.
         */
        private ThemeSpec(String id, String title, String accentColor, String outgoingAccentColor, String outgoingBubbleColor,
                          String incomingBubbleColor, String primaryTextColor, String secondaryTextColor, String linkColor,
                          String outgoingTextColor, String outgoingSecondaryTextColor, String outgoingLinkColor, String outgoingCheckColor,
                          String mediaTimeBackgroundColor, String mediaTimeTextColor, String serviceTextColor, String serviceLinkColor,
                          String serviceBackgroundColor, String inputBackgroundColor, String inputTextColor, String inputHintColor,
                          String inputIconColor, String inputSendColor, String wallpaperId, String wallpaperColor, String wallpaperGradient,
                          int wallpaperIntensity, int wallpaperRotation, String darkAccentColor, String darkOutgoingAccentColor,
                          String darkOutgoingBubbleColor, String darkIncomingBubbleColor, String darkPrimaryTextColor,
                          String darkSecondaryTextColor, String darkLinkColor, String darkOutgoingTextColor,
                          String darkOutgoingSecondaryTextColor, String darkOutgoingLinkColor, String darkOutgoingCheckColor,
                          String darkMediaTimeBackgroundColor, String darkMediaTimeTextColor, String darkServiceTextColor,
                          String darkServiceLinkColor, String darkServiceBackgroundColor, String darkInputBackgroundColor,
                          String darkInputTextColor, String darkInputHintColor, String darkInputIconColor, String darkInputSendColor,
                          String darkWallpaperColor, String darkWallpaperGradient) {
            this.id = id;
            this.title = title;
            this.accentColor = accentColor;
            this.wallpaperId = wallpaperId;
            this.wallpaperColor = wallpaperColor;
            this.wallpaperGradient = wallpaperGradient;
            this.wallpaperIntensity = wallpaperIntensity;
            this.wallpaperRotation = wallpaperRotation;
            this.light = new Palette(accentColor, outgoingAccentColor, outgoingBubbleColor, incomingBubbleColor,
                    primaryTextColor, secondaryTextColor, linkColor, outgoingTextColor, outgoingSecondaryTextColor,
                    outgoingLinkColor, outgoingCheckColor, mediaTimeBackgroundColor, mediaTimeTextColor,
                    serviceTextColor, serviceLinkColor, serviceBackgroundColor, inputBackgroundColor, inputTextColor,
                    inputHintColor, inputIconColor, inputSendColor, wallpaperColor, wallpaperGradient,
                    wallpaperIntensity, wallpaperRotation);
            this.dark = new Palette(darkAccentColor, darkOutgoingAccentColor, darkOutgoingBubbleColor, darkIncomingBubbleColor,
                    darkPrimaryTextColor, darkSecondaryTextColor, darkLinkColor, darkOutgoingTextColor,
                    darkOutgoingSecondaryTextColor, darkOutgoingLinkColor, darkOutgoingCheckColor, darkMediaTimeBackgroundColor,
                    darkMediaTimeTextColor, darkServiceTextColor, darkServiceLinkColor, darkServiceBackgroundColor,
                    darkInputBackgroundColor, darkInputTextColor, darkInputHintColor, darkInputIconColor, darkInputSendColor,
                    darkWallpaperColor, darkWallpaperGradient, wallpaperIntensity, wallpaperRotation);
        }

        /**
         * Splits the light wallpaper gradient on commas.
         */
        public String[] wallpaperGradientArray() {
            return wallpaperGradient.split(",");
        }

        /**
         * Colors for one mode. outgoingBubbleColors and wallpaperGradient may hold comma lists,
         * and applyThemeColors() treats their entries 1 to 3 as gradient stops.
         */
        public static class Palette {
            public final String accentColor;
            public final String outAccentColor;
            /**
             * Full outgoing bubble list, for example "#E7FDF2,#D9FDC7"; outgoingBubbleColor below
             * holds only its first entry, "#E7FDF2".
             */
            public final String outgoingBubbleColors;
            public final String outgoingBubbleColor;
            public final String incomingBubbleColor;
            public final String primaryTextColor;
            public final String secondaryTextColor;
            public final String linkColor;
            public final String outgoingTextColor;
            public final String outgoingSecondaryTextColor;
            public final String outgoingLinkColor;
            public final String outgoingCheckColor;
            public final String mediaTimeBackgroundColor;
            public final String mediaTimeTextColor;
            public final String serviceTextColor;
            public final String serviceLinkColor;
            public final String serviceBackgroundColor;
            public final String inputBackgroundColor;
            public final String inputTextColor;
            public final String inputHintColor;
            public final String inputIconColor;
            public final String inputSendColor;
            public final String wallpaperColor;
            public final String wallpaperGradient;
            public final int wallpaperIntensity;
            public final int wallpaperRotation;

            private Palette(String accentColor, String outgoingAccentColor, String outgoingBubbleColor,
                            String incomingBubbleColor, String primaryTextColor, String secondaryTextColor, String linkColor,
                            String outgoingTextColor, String outgoingSecondaryTextColor, String outgoingLinkColor,
                            String outgoingCheckColor, String mediaTimeBackgroundColor, String mediaTimeTextColor,
                            String serviceTextColor, String serviceLinkColor, String serviceBackgroundColor,
                            String inputBackgroundColor, String inputTextColor, String inputHintColor, String inputIconColor,
                            String inputSendColor, String wallpaperColor, String wallpaperGradient,
                            int wallpaperIntensity, int wallpaperRotation) {
                this.accentColor = accentColor;
                this.outAccentColor = outgoingAccentColor;
                this.outgoingBubbleColors = outgoingBubbleColor;
                this.outgoingBubbleColor = outgoingBubbleColor.split(",")[0];
                this.incomingBubbleColor = incomingBubbleColor;
                this.primaryTextColor = primaryTextColor;
                this.secondaryTextColor = secondaryTextColor;
                this.linkColor = linkColor;
                this.outgoingTextColor = outgoingTextColor;
                this.outgoingSecondaryTextColor = outgoingSecondaryTextColor;
                this.outgoingLinkColor = outgoingLinkColor;
                this.outgoingCheckColor = outgoingCheckColor;
                this.mediaTimeBackgroundColor = mediaTimeBackgroundColor;
                this.mediaTimeTextColor = mediaTimeTextColor;
                this.serviceTextColor = serviceTextColor;
                this.serviceLinkColor = serviceLinkColor;
                this.serviceBackgroundColor = serviceBackgroundColor;
                this.inputBackgroundColor = inputBackgroundColor;
                this.inputTextColor = inputTextColor;
                this.inputHintColor = inputHintColor;
                this.inputIconColor = inputIconColor;
                this.inputSendColor = inputSendColor;
                this.wallpaperColor = wallpaperColor;
                this.wallpaperGradient = wallpaperGradient;
                this.wallpaperIntensity = wallpaperIntensity;
                this.wallpaperRotation = wallpaperRotation;
            }

            public String[] wallpaperGradientArray() {
                return wallpaperGradient.split(",");
            }

            /**
             * Splits the full bubble list; a length of 1 means the theme has no bubble gradient
             * stops.
             */
            public String[] outgoingBubbleColorArray() {
                return outgoingBubbleColors.split(",");
            }
        }
    }
}
