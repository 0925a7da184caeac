package com.cjt2325.cameralibrary;

/**
 * The camera library's resources, which live in the app's resources: the library's R names
 * pointing at the app's R values.
 */
public final class R {
    public static final class styleable {
        public static final int[] JCameraView = com.ralreno.oncon.R.styleable.JCameraView;
        public static final int JCameraView_duration_max = com.ralreno.oncon.R.styleable.JCameraView_duration_max;
    }

    public static final class dimen {
        public static final int dp_camera_switch_camera_size = com.ralreno.oncon.R.dimen.dp_camera_switch_camera_size;
        public static final int dp_camera_return_margin_left = com.ralreno.oncon.R.dimen.dp_camera_return_margin_left;
    }

    public static final class drawable {
        public static final int ic_camera_switch = com.ralreno.oncon.R.drawable.ic_camera_switch;
        public static final int btn_flash_off = com.ralreno.oncon.R.drawable.btn_flash_off;
        public static final int btn_flash_auto = com.ralreno.oncon.R.drawable.btn_flash_auto;
        public static final int btn_flash_torch = com.ralreno.oncon.R.drawable.btn_flash_torch;
        public static final int btn_flash_on = com.ralreno.oncon.R.drawable.btn_flash_on;
    }

    public static final class layout {
        public static final int camera_face_mask_layout = com.ralreno.oncon.R.layout.camera_face_mask_layout;
    }

    public static final class id {
        public static final int back = com.ralreno.oncon.R.id.back;
        public static final int face_action = com.ralreno.oncon.R.id.face_action;
    }
}
