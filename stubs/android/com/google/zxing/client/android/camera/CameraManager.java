// Stand-in for zxing's Android CameraManager: there is no camera, the torch is a flag.
package com.google.zxing.client.android.camera;

public class CameraManager {

    private boolean torch;

    public void setTorch(boolean newSetting) {
        torch = newSetting;
    }
}
