/*
 * Maps media settings to the integer codes, bitrates and sizes carried by each constant, and maps
 * some of them back. Each enum stores its number in a field set by its constructor and returns it
 * through a getter, and several add a static lookup that turns an int or a profile string into a
 * constant. The lookups differ on unmatched input: most fall back to a fixed default, the
 * resolution lookups return RESOLUTION_INVALID, and AudioScenario returns null, so callers must
 * handle each case on its own terms. The resolution and frame-rate lookups scan values() in
 * declaration order, so the order of the constants decides which one wins.
 */
package cn.rongcloud.rtc.base;

import android.text.TextUtils;

public class RCRTCParamsType {
	/**
	 * 音频编码类型枚举
	 */
	public enum AudioCodecType {
        PCMU(0),
        OPUS(111);

        private int val;
        AudioCodecType(int codec) {
            this.val = codec;
        }

        /**
         * Returns the int given at declaration; this enum has no reverse lookup, so turning a
         * number back into a constant means scanning values().
         */
        public int getCodecType() {
            return this.val;
        }
    }

	/**
	 * 音频质量枚举
	 */
	public enum AudioQuality {
		GAMING(18),
        SPEECH(32),
        MUSIC(64),
        MUSIC_HIGH(128);

        int bitrate;
        AudioQuality(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getBitrate() {
			return this.bitrate;
		}
	}

	/**
	 * 视频编码类型
	 */
	public enum RongRTCVideoCodecs {
		VP8(0),
		H264(1);

		private int val;
		RongRTCVideoCodecs(int codec) {
			this.val = codec;
		}

		public int getVideoCodec() {
			return this.val;
		}
	}

	/**
	 * 发布分辨率与码率的枚举
	 */
	public enum RCRTCVideoResolution {
		/**
		 * RESOLUTION_INVALID comes first and has every field zero, with label "0x0"; it is the
		 * result of every failed resolution lookup and is also the first label checked by
		 * getVideoResolution(String). Every other entry lists width, height, minimum bitrate and
		 * maximum bitrate.
		 */
		RESOLUTION_INVALID(0, 0, 0, 0),
		RESOLUTION_16_16(16, 16, 8, 10),
		RESOLUTION_144_176(144, 176, 80, 150),
		RESOLUTION_144_256(144, 256, 120, 240),
		RESOLUTION_180_180(180, 180, 100, 200),
		RESOLUTION_180_240(180, 240, 120, 240),
		RESOLUTION_180_320(180, 320, 120, 280),
		RESOLUTION_240_240(240, 240, 120, 280),
		RESOLUTION_240_320(240, 320, 120, 400),
		RESOLUTION_360_360(360, 360, 140, 520),
		RESOLUTION_360_480(360, 480, 150, 650),
		RESOLUTION_360_640(360, 640, 180, 800),
		RESOLUTION_480_480(480, 480, 180, 800),
		RESOLUTION_480_640(480, 640, 200, 900),
		RESOLUTION_480_848(480, 848, 200, 1860),
		RESOLUTION_480_720(480, 720, 200, 1000),
		RESOLUTION_720_960(720, 960, 250, 2000),
		RESOLUTION_720_1280(720, 1280, 250, 2200),
		RESOLUTION_1080_1920(1080, 1920, 400, 4000),
		;

		private int mWidth;
		private int mHeight;
		private int mMinBitRate;
		private int mMaxBitRate;
		/**
		 * Built by the constructor as width, "x", height, for example "360x640" for
		 * RESOLUTION_360_640; getVideoResolution(String) matches against this text.
		 */
		private String mLabel;

		/**
		 * Both dimensions must match exactly and in this order, so 640x480 does not match
		 * RESOLUTION_480_640 because width must equal the first number. With no match the result
		 * is RESOLUTION_INVALID, and so is the result for 0x0.
		 */
		public static RCRTCVideoResolution parseVideoResolution(int width, int height) {
			RCRTCVideoResolution[] values = RCRTCVideoResolution.values();
			for(RCRTCVideoResolution value : values) {
				if (value.getHeight() == height && value.getWidth() == width) {
					return value;
				}
			}

			return RCRTCVideoResolution.RESOLUTION_INVALID;
		}

		/**
		 * 根据引擎的VideoProfile标识字符串，获取分辨率选择项。
		 */
		public static RCRTCVideoResolution getVideoResolution(String videoProfileLabel) {
			RCRTCVideoResolution[] values = RCRTCVideoResolution.values();
			for (RCRTCVideoResolution value : values) {
				// The profile string is lowercased and searched for each entry's label as a
				// substring, and the first hit in declaration order wins; a string containing
				// "480X640" therefore still yields RESOLUTION_480_640. A null or empty string
				// skips every entry and returns RESOLUTION_INVALID.
				if (!TextUtils.isEmpty(videoProfileLabel)
						&& videoProfileLabel.toLowerCase().contains(value.getLabel())) {
					return value;
				}
			}

			return RESOLUTION_INVALID;
		}

		/**
		 * 根据 VideoProfile 的宽高获取分辨率选择项。
		 */
		public static RCRTCVideoResolution getVideoResolution(int width, int height) {
			// An exact size wins; otherwise the first entry in declaration order whose area is at
			// least width*height. For example, 400x600 (area 240000) skips 360x640 (230400) and
			// returns RESOLUTION_480_640 (307200).
			RCRTCVideoResolution exact = parseVideoResolution(width, height);
			if (exact != RESOLUTION_INVALID) {
				return exact;
			}
			RCRTCVideoResolution[] values = RCRTCVideoResolution.values();
			for (RCRTCVideoResolution value : values) {
				// Entries are not sorted by area: RESOLUTION_480_848 (407040) comes before
				// RESOLUTION_480_720 (345600), so 600x600 (360000) returns RESOLUTION_480_848. An
				// area of 0 or less matches RESOLUTION_INVALID (area 0) first, and any area above
				// 1080*1920 = 2073600 falls through to RESOLUTION_INVALID.
				if (width * height <= value.getWidth() * value.getHeight()) {
					return value;
				}
			}

			return RESOLUTION_INVALID;
		}

		private RCRTCVideoResolution(int width, int height, int minBitRate, int maxBitRate) {
			this.mWidth = width;
			this.mHeight = height;
			this.mMinBitRate = minBitRate;
			this.mMaxBitRate = maxBitRate;
			this.mLabel = String.format("%sx%s", width, height);
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public int getMinBitRate() {
			return mMinBitRate;
		}

		public int getMaxBitRate() {
			return mMaxBitRate;
		}

		public String getLabel() {
			return mLabel;
		}

		@Override
		public String toString() {
			return String.format("Resolution %s width = %s height = %s minBitRate = %s maxBitRate = %s ",
					this.name(), mWidth, mHeight, mMinBitRate, mMaxBitRate);
		}
	}

	/**
	 * Frame-rate choices, each with its fps and a multiplier (1 for 10 and 15, 1.5 for 24 and 30);
	 * this file only stores and returns the multiplier.
	 */
	public enum RCRTCVideoFps {
		Fps_10(10, 1f),
		Fps_15(15, 1f),
		Fps_24(24, 1.5f),
		Fps_30(30, 1.5f)
		;

		private int mFps;
		private float mMultiplier;

		/**
		 * 根据帧率数值获取帧率选择项，无匹配时返回 15 帧。
		 */
		public static RCRTCVideoFps parseVideoFps(int frame) {
			// Values between entries, such as 20, are not rounded to a neighbour; they fall back
			// to Fps_15 like any other miss.
			RCRTCVideoFps[] values = RCRTCVideoFps.values();
			for(RCRTCVideoFps value: values) {
				if (value.getFps() == frame) {
					return value;
				}
			}

			return RCRTCVideoFps.Fps_15;
		}

		/**
		 * 根据引擎的VideoProfile标识字符串，获取帧率选择项。
		 */
		public static RCRTCVideoFps getVideoFps(String videoProfileLabel) {
			RCRTCVideoFps[] values = RCRTCVideoFps.values();
			for (RCRTCVideoFps value : values) {
				// Looks for "_<fps>f" in the lowercased string, so a string containing "_24f"
				// gives Fps_24; "24f" without the leading underscore does not match. A null or
				// empty string, or no match, gives Fps_15.
				if (!TextUtils.isEmpty(videoProfileLabel)
						&& videoProfileLabel.toLowerCase().contains(String.format("_%df", value.getFps()))) {
					return value;
				}
			}

			return RCRTCVideoFps.Fps_15;
		}

		private RCRTCVideoFps(int fps, float multiplier){
			this.mFps = fps;
			this.mMultiplier = multiplier;
		}

		public int getFps() {
			return mFps;
		}

		public float getMultiplier() {
			return mMultiplier;
		}

		@Override
		public String toString() {
			return this.name();
		}
	}

	/**
	 * 发布屏幕采集音频使用的标签
	 */
	public enum RCRTCScreenShareAudioUsage {
        MEDIA(1),
        GAME(14),
        UNKNOWN(0);

        int value;
        RCRTCScreenShareAudioUsage(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

	public enum RCRTCKickedReason {
		/**
		 * Codes are declared out of numeric order (OTHER_JOINED_ROOM is 2), so ordinal() and
		 * getValue() differ; use getValue() for the code.
		 */
		SERVER(1),
		IM_DISCONNECTED(3),
		IM_LOGOUT(4),
		OTHER_JOINED_ROOM(2),
		OTHER_CLIENT_LOGIN(5);

		int code;
		RCRTCKickedReason(int code) {
			this.code = code;
		}

		public int getValue() {
			return this.code;
		}
	}

	/**
	 * 离开房间原因
	 */
	public enum LeaveRoomReason{
		// 网络不可用
		NETWORK_NOT_AVAILABLE(1),
		// 主动发起离开房间
		SELF_LEFT(2);

		private int value;

        LeaveRoomReason(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * This static valueOf(int) overloads the compiler-generated valueOf(String). 1 gives
		 * NETWORK_NOT_AVAILABLE; every other int, 2 and unknown values alike, gives SELF_LEFT.
		 */
		public static LeaveRoomReason valueOf(int reason) {
			LeaveRoomReason retReason = LeaveRoomReason.SELF_LEFT;
			switch (reason) {
				case 1:
					retReason = LeaveRoomReason.NETWORK_NOT_AVAILABLE;
					break;
				case 2:
				default:
					break;
			}

			return retReason;
		}
	}

	/**
	 * 视频比特率模式
	 */
	public enum VideoBitrateMode {
		CQ(0),
		VBR(1),
		CBR(2);

		private int value;
		VideoBitrateMode(int val) {
			this.value = val;
		}

		public static VideoBitrateMode valueOf(int value) {
			// 0 gives CQ and 1 gives VBR; any other int, 2 included, keeps this initial CBR.
			VideoBitrateMode ret = VideoBitrateMode.CBR;

			switch (value) {
				case 0:
					ret = VideoBitrateMode.CQ;
					break;
				case 1:
					ret = VideoBitrateMode.VBR;
					break;
			}

			return ret;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * NS模式
	 */
	public enum NSMode {
		NS_MODE0(0),
		NS_MODE1(1),
		NS_MODE2(2),
		NS_MODE3(3);

		private int value;
		NSMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static NSMode parseValue(int value) {
			// Unknown ints fall back to NS_MODE0, the same result as 0.
			NSMode mode = NSMode.NS_MODE0;
			switch (value) {
				case 0:
					// do nothing
					break;
				case 1:
					mode = NSMode.NS_MODE1;
					break;
				case 2:
					mode = NSMode.NS_MODE2;
					break;
				case 3:
					mode = NSMode.NS_MODE3;
					break;
			}

			return mode;
		}
	}

	/**
	 * NS模式等级
	 */
	public enum NSLevel {
		NS_LOW(0),
		NS_MODERATE(1),
		NS_HIGH(2),
		NS_VERYHIGH(3),
		NS_MUSIC(4);

		private int value;

		NSLevel(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values outside 0–4 return NS_MODERATE.
		 */
		public static NSLevel parseValue(int value) {
			NSLevel level = NSLevel.NS_MODERATE;
			switch (value) {
				case 0:
					level = NSLevel.NS_LOW;
					break;
				case 1:
					level = NSLevel.NS_MODERATE;
					break;
				case 2:
					level = NSLevel.NS_HIGH;
					break;
				case 3:
					level = NSLevel.NS_VERYHIGH;
					break;
				case 4:
					level = NSLevel.NS_MUSIC;
					break;
			}

			return level;
		}

	}

	/**
	 * AEC模式
	 */
	public enum AECMode {
		AEC_MODE0(0),
		AEC_MODE1(1),
		AEC_MODE2(2);

		private int value;

		AECMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static AECMode parseValue(int value) {
			// 1 and 2 map to their modes; 0 and every other int give AEC_MODE0.
			AECMode mode = AECMode.AEC_MODE0;
			switch (value) {
				case 1:
					mode = AECMode.AEC_MODE1;
					break;
				case 2:
					mode = AECMode.AEC_MODE2;
					break;
				default:
					break;
			}

			return mode;
		}
	}

	/**
	 * 音频场景的类型
	 */
	public enum AudioScenario {
		DEFAULT(0),
		MUSIC_CHATROOM(1),
		MUSIC_CLASSROOM(2),
		GAMING_CHATROOM(3);

		private int value;

		AudioScenario(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static AudioScenario valueOf(int value) {
			// Linear scan on the stored value; unlike the other lookups it has no default, so an
			// unknown int returns null and callers must check before calling getValue().
			for (AudioScenario scenario : AudioScenario.values()) {
				if (scenario.value == value) {
					return scenario;
				}
			}

			return null;
		}
	}
}
