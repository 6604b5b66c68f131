/*
 * Checks the lookup helpers on the nested enums of RCRTCParamsType under Robolectric: exact and
 * area-based resolution matching, parsing of profile labels into resolutions and frame rates, and
 * mapping integers to constants, including what each lookup returns for a value it does not match.
 */
package cn.rongcloud.rtc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.rongcloud.rtc.base.RCRTCParamsType.AECMode;
import cn.rongcloud.rtc.base.RCRTCParamsType.AudioScenario;
import cn.rongcloud.rtc.base.RCRTCParamsType.LeaveRoomReason;
import cn.rongcloud.rtc.base.RCRTCParamsType.NSLevel;
import cn.rongcloud.rtc.base.RCRTCParamsType.NSMode;
import cn.rongcloud.rtc.base.RCRTCParamsType.RCRTCVideoFps;
import cn.rongcloud.rtc.base.RCRTCParamsType.RCRTCVideoResolution;
import cn.rongcloud.rtc.base.RCRTCParamsType.VideoBitrateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCRTCParamsTypeTest {

    @Test
    public void resolutionLookups() {
        assertEquals(RCRTCVideoResolution.RESOLUTION_480_640, RCRTCVideoResolution.parseVideoResolution(480, 640));
        // exact size only, in the stored orientation
        assertEquals(RCRTCVideoResolution.RESOLUTION_INVALID, RCRTCVideoResolution.parseVideoResolution(640, 480));
        // area fallback: the first entry at least as large
        assertEquals(RCRTCVideoResolution.RESOLUTION_480_640, RCRTCVideoResolution.getVideoResolution(400, 600));
        // 2000 x 2000 is 4,000,000 pixels, more than any entry offers, so the area fallback finds
        // nothing and returns RESOLUTION_INVALID rather than the largest entry.
        assertEquals(RCRTCVideoResolution.RESOLUTION_INVALID, RCRTCVideoResolution.getVideoResolution(2000, 2000));
        // an exact size wins over an earlier entry of at least its area
        assertEquals(RCRTCVideoResolution.RESOLUTION_480_720, RCRTCVideoResolution.getVideoResolution(480, 720));
        // A square size still matches its own entry exactly.
        assertEquals(RCRTCVideoResolution.RESOLUTION_480_480, RCRTCVideoResolution.getVideoResolution(480, 480));
        // label strings
        assertEquals(RCRTCVideoResolution.RESOLUTION_720_1280, RCRTCVideoResolution.getVideoResolution("PROFILE_720X1280_30F"));
        // An empty label matches no profile and gives RESOLUTION_INVALID rather than throwing.
        assertEquals(RCRTCVideoResolution.RESOLUTION_INVALID, RCRTCVideoResolution.getVideoResolution(""));
    }

    @Test
    public void fpsLookupsFallBackTo15() {
        assertEquals(RCRTCVideoFps.Fps_24, RCRTCVideoFps.parseVideoFps(24));
        // 60 has no matching constant, so the lookup returns Fps_15.
        assertEquals(RCRTCVideoFps.Fps_15, RCRTCVideoFps.parseVideoFps(60));
        // A lower-case label still yields Fps_30, so label parsing ignores case.
        assertEquals(RCRTCVideoFps.Fps_30, RCRTCVideoFps.getVideoFps("profile_720x1280_30f"));
        // A null label returns the Fps_15 fallback without throwing.
        assertEquals(RCRTCVideoFps.Fps_15, RCRTCVideoFps.getVideoFps(null));
    }

    @Test
    public void valueLookupsAndTheirFallbacks() {
        assertEquals(LeaveRoomReason.NETWORK_NOT_AVAILABLE, LeaveRoomReason.valueOf(1));
        // 9 is expected to give SELF_LEFT, the constant this lookup falls back to.
        assertEquals(LeaveRoomReason.SELF_LEFT, LeaveRoomReason.valueOf(9));
        assertEquals(VideoBitrateMode.VBR, VideoBitrateMode.valueOf(1));
        assertEquals(VideoBitrateMode.CBR, VideoBitrateMode.valueOf(7));
        assertEquals(NSMode.NS_MODE2, NSMode.parseValue(2));
        assertEquals(NSMode.NS_MODE0, NSMode.parseValue(8));
        assertEquals(NSLevel.NS_VERYHIGH, NSLevel.parseValue(3));
        assertEquals(NSLevel.NS_MUSIC, NSLevel.parseValue(4));
        assertEquals(NSLevel.NS_MODERATE, NSLevel.parseValue(5));
        assertEquals(AECMode.AEC_MODE2, AECMode.parseValue(2));
        assertEquals(AECMode.AEC_MODE0, AECMode.parseValue(5));
        assertEquals(AudioScenario.GAMING_CHATROOM, AudioScenario.valueOf(3));
        // Unlike the other lookups in this test, AudioScenario returns null for an unmatched
        // value, so callers must check for null.
        assertNull(AudioScenario.valueOf(4));
    }
}
