/*
 * Three enums list the panoramic playback options: touch or gyroscope control, single or double
 * eye view, and render geometry. Each constant stores an int code.
 */
package bf.cloud.android.base;

public class BFVRConst {

    public enum ControlMode
    {
        TOUCH(0),
        GYROSCOPE(1);

        int mode = 0;

        ControlMode(int mode)
        {
            this.mode = mode;
        }

    }

    public enum EyeNum
    {
        SINGLE(0),
        DOUBLE(1);

        int mode = 0;

        EyeNum(int mode)
        {
            this.mode = mode;
        }

    }
    public enum RenderMode {
        NORMAL(0),
        SPHERE(1),
        SKY_BOX(2),
        SEMI_SPHERE(3);

        int type = 0;

        RenderMode(int type) {
            this.type = type;
        }
    }
}
