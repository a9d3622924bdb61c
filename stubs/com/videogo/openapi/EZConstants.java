// Stand-in for the EZVIZ SDK's com.videogo.openapi.EZConstants (the SDK is not served by any
// registry): the player's message codes (EZPlayer sends them to its Handler, msg.obj an ErrorInfo
// on failures), video levels, playback rates, talk capabilities and PTZ commands.
package com.videogo.openapi;

public class EZConstants {
    /** 播放器发给 Handler 的消息码 */
    public static class EZRealPlayConstants {
        /** 实时预览成功 */
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        /** 实时预览失败，obj 为 ErrorInfo */
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        /** 对讲开始 */
        public static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
        /** 对讲失败，obj 为 ErrorInfo */
        public static final int MSG_REALPLAY_VOICETALK_FAIL = 114;
        /** 回放失败，obj 为 ErrorInfo */
        public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2),
        VIDEO_LEVEL_SUPERCLEAR(3);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }
    }

    /** 回放倍速，speed 为几倍速 */
    public enum EZPlaybackRate {
        EZ_PLAYBACK_RATE_1(1),
        EZ_PLAYBACK_RATE_2(2),
        EZ_PLAYBACK_RATE_4(4),
        EZ_PLAYBACK_RATE_8(8),
        EZ_PLAYBACK_RATE_16(16);

        public final int speed;

        EZPlaybackRate(int speed) {
            this.speed = speed;
        }
    }

    /** 对讲能力：设备文件的 supportTalk 0 不支持，1 全双工，2 半双工 */
    public enum EZTalkbackCapability {
        EZTalkbackNoSupport,
        EZTalkbackFullDuplex,
        EZTalkbackHalfDuplex
    }

    public enum EZPTZCommand {
        EZPTZCommandUp,
        EZPTZCommandDown,
        EZPTZCommandLeft,
        EZPTZCommandRight
    }

    public enum EZPTZAction {
        EZPTZActionSTART,
        EZPTZActionSTOP
    }
}
