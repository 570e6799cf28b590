/*
 * Robolectric tests for the WaterfallCache singleton and AdLoadConfig. Cache tests write
 * WaterfallResponse objects to named files under StorageUtil's cache directory and back-date the
 * files' modification times to simulate age. They read the files back with readWithExpiry, whose
 * map holds the object under "value" and an expired flag under "key", or with readBySign. The
 * AdLoadConfig tests build a fresh fixed config and check channel 19 bid notice URLs, expiry and
 * timeout arithmetic, header-bid flags and option lookups.
 */
package com.velrilio.sdk.adcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrilio.sdk.models.WaterfallResponse;
import com.velrilio.sdk.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    /**
     * Shared singleton; each test uses its own file names so entries from other tests do not
     * interfere.
     */
    private final WaterfallCache cache = WaterfallCache.getInstance();

    private static WaterfallResponse response(long lifetime, String sign) {
        // The Waterfall argument is the lifetime in seconds, read back as
        // strategy_expire_timestamp.
        return new WaterfallResponse(new WaterfallResponse.Waterfall(lifetime), sign);
    }

    private static File file(String name) {
        return new File(StorageUtil.getCacheDir(), name);
    }

    private static void age(String name, long seconds) {
        // Back-dates the file by the given seconds; expiry is judged from the modification time,
        // so this ages an entry without waiting.
        file(name).setLastModified(System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    public void aWrittenWaterfallIsReadBackFreshThenExpired() {
        cache.writeCache(response(300, "s1"), "wf");
        assertTrue(file("wf").exists());

        Map<String, Object> read = cache.readWithExpiry("wf");
        WaterfallResponse value = (WaterfallResponse) read.get("value");
        assertEquals("s1", value.sign);
        assertEquals(300L, (long) value.waterfall.strategy_expire_timestamp);
        assertEquals(false, read.get("key"));

        // At 299 seconds of a 300-second lifetime the entry is fresh; at exactly 300 it counts as
        // expired.
        age("wf", 299);
        assertEquals(false, cache.readWithExpiry("wf").get("key"));
        age("wf", 300);
        assertEquals(true, cache.readWithExpiry("wf").get("key"));
    }

    @Test
    public void missingOrUndecodableFilesReadAsNull() throws Exception {
        // A missing file yields null, not a map.
        assertNull(cache.readWithExpiry("none"));
        try (FileOutputStream out = new FileOutputStream(file("bad"))) {
            out.write("not a cache".getBytes());
        }
        assertNull(cache.readWithExpiry("bad"));
        assertNull(cache.readBySign("s", "bad"));
    }

    @Test
    public void aLifetimeOfZeroDeletesAndANullWaterfallLeavesTheFile() {
        cache.writeCache(response(300, "s1"), "wf2");
        // A response without a waterfall is ignored, so the s1 entry stays.
        cache.writeCache(new WaterfallResponse(null, "s2"), "wf2");
        assertEquals("s1", ((WaterfallResponse) cache.readWithExpiry("wf2").get("value")).sign);
        // A lifetime of 0, and below that -1, deletes the file instead of writing.
        cache.writeCache(response(0, "s3"), "wf2");
        assertFalse(file("wf2").exists());
        cache.writeCache(response(300, "s1"), "wf2");
        cache.writeCache(response(-1, "s3"), "wf2");
        assertFalse(file("wf2").exists());
    }

    @Test
    public void readBySignNeedsTheExactSignAndRestartsTheAge() {
        cache.writeCache(response(300, "s1"), "wf3");
        age("wf3", 400);
        // Wrong, empty and null signs all miss, and a miss leaves the age alone, so the entry
        // still reads as expired.
        assertNull(cache.readBySign("s2", "wf3"));
        assertNull(cache.readBySign("", "wf3"));
        assertNull(cache.readBySign(null, "wf3"));
        assertEquals(true, cache.readWithExpiry("wf3").get("key"));

        // The matching sign returns the object despite its 400-second age and resets the age, so
        // readWithExpiry then sees it as fresh.
        assertEquals("s1", cache.readBySign("s1", "wf3").sign);
        assertEquals(false, cache.readWithExpiry("wf3").get("key"));
    }

    private static AdLoadConfig config() {
        return new AdLoadConfig(1, "wm1", Collections.emptyMap(), "strategy", "rule", false, "cb", 0, 0, 0, 100, "imp", 0L, 0);
    }

    private static AdLoadConfig.BidResponse bid(String response) {
        // win0 and lose0 are the default URLs a response that does not qualify leaves in place;
        // the response bytes are 1 and 2.
        return new AdLoadConfig.BidResponse("win0", "lose0", "bid1", response, ByteString.of((byte) 1, (byte) 2), 0, "");
    }

    @Test
    public void channel19TakesNoticeUrlsFromTheFirstBid() {
        AdLoadConfig config = config();
        // With channel 19, the first adBids entry supplies w1 and l1 and the second entry is
        // ignored.
        config.setHbResponse(bid("{\"adBids\":[{\"winNoticeUrl\":\"w1\",\"lossNoticeUrl\":\"l1\"},{\"winNoticeUrl\":\"w2\"}]}"));
        config.setChannelId(19);
        assertEquals("w1", config.getHbResponse().getWinUrl());
        assertEquals("l1", config.getHbResponse().getLoseUrl());
        assertArrayEquals(new byte[]{1, 2}, config.getHbResponse().getResponseBytes());

        // Cases that keep the defaults: another channel, text that is not JSON, and an empty
        // adBids array.
        for (Object[] kept : new Object[][]{{5, "{\"adBids\":[{\"winNoticeUrl\":\"w1\"}]}"}, {19, "not json"}, {19, "{\"adBids\":[]}"}}) {
            AdLoadConfig other = config();
            other.setHbResponse(bid((String) kept[1]));
            other.setChannelId((Integer) kept[0]);
            assertEquals("win0", other.getHbResponse().getWinUrl());
            assertEquals("lose0", other.getHbResponse().getLoseUrl());
        }
    }

    @Test
    public void expiryTimeoutAndHeaderBidFlags() {
        AdLoadConfig config = config();
        // Ready 31 seconds ago is not expired while no expiry time is set; with a 30-second expiry
        // it is, and at 29 seconds it is not.
        config.setReadyTime(System.currentTimeMillis() - 31_000);
        assertFalse(config.isExpired());
        config.setExpiredTime(30);
        assertTrue(config.isExpired());
        config.setReadyTime(System.currentTimeMillis() - 29_000);
        assertFalse(config.isExpired());

        // A second argument of 0 turns 5 seconds into 5000; a second argument of 1 keeps 5 as
        // given.
        config.setChannelTimeout(5, 0);
        assertEquals(5000, config.getChannelTimeout());
        config.setChannelTimeout(5, 1);
        assertEquals(5, config.getChannelTimeout());

        // Both flags start false; hb 1 alone means bid-only, and adding bid type 1 makes it bidded
        // and clears bid-only.
        assertFalse(config.isHbBidOnly() || config.isHbBidded());
        config.setHb(1);
        assertTrue(config.isHbBidOnly() && !config.isHbBidded());
        config.setBidType(1);
        assertTrue(config.isHbBidded() && !config.isHbBidOnly());
    }

    @Test
    public void optionLookUpsAndPlacementKey() {
        AdLoadConfig config = config();
        // Missing options read as empty strings, not null.
        assertEquals("", config.getNativeTemplateId());
        assertEquals("", config.getSubType());
        // Two putAllOptions calls merge rather than replace, since both values are read
        // afterwards.
        config.putAllOptions(Collections.singletonMap("nativeTemplateId", "tpl1"));
        config.putAllOptions(Collections.singletonMap("subType", "2"));
        assertEquals("tpl1", config.getNativeTemplateId());
        assertEquals("2", config.getSubType());

        // A null option map is replaced by a usable one, so the put that follows does not fail.
        config.setOption(null);
        config.getOption().put("k", "v");
        assertEquals("v", config.getOption().get("k"));

        config.setChannelId(19);
        config.setPlacementId("abc");
        // The key joins the channel id and placement id with a colon.
        assertEquals("19:abc", config.getChannelPlacementKey());
    }
}
