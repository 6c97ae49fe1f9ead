/*
 * Holds the immutable metadata of one available update and compares two updates to decide which is
 * newer. The three-argument constructor delegates to the full one with minSupportedVersionCode 0,
 * level "optional", and every other field null or zero.
 */
package org.telegram.messenger;

public class BetaUpdate {
    public final String version;
    public final int versionCode;
    public final int minSupportedVersionCode;
    public final String updateLevel;
    public final String title;
    public final String changelog;
    public final long fileSize;
    public final String sha256;
    public final String publishedAt;
    public final String downloadUrl;

    public BetaUpdate(String version, int versionCode, String changelog) {
        this(version, versionCode, 0, "optional", null, changelog, 0, null, null, null);
    }

    public BetaUpdate(String version, int versionCode, int minSupportedVersionCode, String updateLevel, String title, String changelog, long fileSize, String sha256, String publishedAt, String downloadUrl) {
        this.version = version;
        this.versionCode = versionCode;
        this.minSupportedVersionCode = minSupportedVersionCode;
        // A null or empty level becomes "optional", so isRecommended and isRequired both return
        // false for it. Any other unrecognised string is kept unchanged and also makes both false.
        this.updateLevel = updateLevel == null || updateLevel.length() == 0 ? "optional" : updateLevel;
        this.title = title;
        this.changelog = changelog;
        this.fileSize = fileSize;
        this.sha256 = sha256;
        this.publishedAt = publishedAt;
        this.downloadUrl = downloadUrl;
    }

    public boolean isRecommended() {
        return "recommended".equals(updateLevel);
    }

    public boolean isRequired() {
        return "required".equals(updateLevel);
    }

    public boolean higherThan(BetaUpdate other) {
        // A null other counts as lower, so any update beats having none.
        if (other == null) {
            return true;
        }
        // versionCode decides first. For example, 120 against 118 returns true without reading the
        // version strings. Only equal codes fall through to comparing version strings with
        // SharedConfig.versionBiggerOrEqual.
        if (versionCode != other.versionCode) {
            return versionCode > other.versionCode;
        }
        return SharedConfig.versionBiggerOrEqual(version, other.version);
    }
}
