/*
 * Checks BetaUpdate: the defaults of its three-argument constructor, how the update level is
 * normalized and reported, and the ordering given by higherThan.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetaUpdateTest {

    /**
     * Short form: version name, version code and changelog only.
     */
    private static BetaUpdate update(String version, int code) {
        return new BetaUpdate(version, code, "notes");
    }

    private static BetaUpdate withLevel(String level) {
        // Full form with every argument fixed except the update level.
        return new BetaUpdate("1.0", 1, 0, level, "title", "notes", 10, "hash", "2026-01-01", "url");
    }

    @Test
    public void shortConstructorMakesAnOptionalUpdateThatIsHigherThanAnOlderOne() {
        BetaUpdate update = update("2.1.0", 210);
        assertEquals(0, update.minSupportedVersionCode);
        assertEquals("optional", update.updateLevel);
        assertFalse(update.isRecommended());
        assertFalse(update.isRequired());
        assertNull(update.title);
        assertEquals(0, update.fileSize);
        assertNull(update.sha256);
        assertNull(update.publishedAt);
        assertNull(update.downloadUrl);
        assertEquals("notes", update.changelog);
        // Code 210 against 209 makes it higher.
        assertTrue(update.higherThan(update("2.0.9", 209)));
    }

    @Test
    public void levels() {
        // Null and empty levels both fall back to "optional".
        assertEquals("optional", withLevel(null).updateLevel);
        assertEquals("optional", withLevel("").updateLevel);
        assertTrue(withLevel("recommended").isRecommended());
        assertFalse(withLevel("recommended").isRequired());
        assertTrue(withLevel("required").isRequired());
        assertFalse(withLevel("required").isRecommended());
    }

    @Test
    public void codeDecidesFirstAndTheVersionOnlyOnATie() {
        // Any update is higher than no update.
        assertTrue(update("1.0", 1).higherThan(null));
        // The code wins even when the version name is lower: code 2 beats code 1 despite 1.0
        // against 9.0.
        assertTrue(update("1.0", 2).higherThan(update("9.0", 1)));
        assertFalse(update("9.0", 1).higherThan(update("1.0", 2)));
        // With equal codes, names compare per numeric part: 10 beats 9 in the third part, unlike
        // string order.
        assertTrue(update("1.2.10", 5).higherThan(update("1.2.9", 5)));
        assertFalse(update("1.2.9", 5).higherThan(update("1.2.10", 5)));
        // A missing part counts as 0: 1.2 is below 1.2.1 but ties with 1.2.0, and a tie counts as
        // higher, the same rule SharedConfig.versionBiggerOrEqual applies.
        assertFalse(update("1.2", 5).higherThan(update("1.2.1", 5)));
        assertTrue(update("1.2", 5).higherThan(update("1.2.0", 5)));
        assertTrue(update("1.2.3", 5).higherThan(update("1.2.3", 5)));
    }
}
