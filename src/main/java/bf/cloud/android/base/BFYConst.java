/*
 * Gathers the values the player starts from: render, eye and control modes, the initial panorama
 * angles and matrix, decode mode, P2P type and expected definition.
 */
package bf.cloud.android.base;

import bf.cloud.android.playutils.BFCloudPlayer;
import bf.cloud.android.playutils.DecodeMode;
import bf.cloud.android.playutils.VideoManager;

/**
 * SDK defaults. The two data paths are filled in once by VideoManager when it makes its folders.
 */
public class BFYConst {

    /**
     * Plain flat rendering, one eye and touch control are the starting view modes.
     */
    public static final BFVRConst.RenderMode DEFAULT_VIDEO_RENDER_MODE = BFVRConst.RenderMode.NORMAL;
    public static final BFVRConst.EyeNum DEFAULT_EYES_MODE = BFVRConst.EyeNum.SINGLE;
    public static final BFVRConst.ControlMode DEFAULT_FULL_SIGHT_CONTROL_MODE = BFVRConst.ControlMode.TOUCH;

    // 全景初始角度 x(yaw), y(pitch), z
    public static final float[] DEFAULT_FULL_SIGHT_DEGREE = {0f, 0f, 0f};
    // 全景初始旋转矩阵 (4x4 单位矩阵)
    public static final float[] DEFAULT_FULL_SIGHT_DATA_ARRAY = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    // 先用硬解, 出错时上层降级到软解
    public static final DecodeMode DEFAULT_DECODE_MODE = DecodeMode.HARD;
    public static final BFCloudPlayer.P2pType DEFAULT_P2P_TYPE = BFCloudPlayer.P2pType.BAOFENG_CLOUD;
    public static final VideoManager.ExpectedDefinitionMode DEFAULT_EXPECTED_DEFINITION_MODE = VideoManager.ExpectedDefinitionMode.lOWER;

    /**
     * MediaCenter.startMediaCenter reads this as the engine data folder whenever no path was given
     * through MediaCenter.setSettingDataPath. It is null until set.
     */
    public static String MEDIA_CENTER_USE_PATH = null;
    public static String BF_P2P_USE_PATH = null;
}
