package com.cjt2325.cameralibrary;

/** The camera view's shared types: the flash modes the flash button cycles through. */
public class JCameraView {

    public enum FlashMode {
        OFF, AUTO, TORCH, ON
    }
}
