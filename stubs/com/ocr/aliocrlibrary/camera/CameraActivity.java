/*
 * Stand-in for the OCR SDK's capture screen (com.ocr.aliocrlibrary.camera.CameraActivity): there is
 * no camera here, so it closes at once with RESULT_CANCELED and nothing is captured.
 */
package com.ocr.aliocrlibrary.camera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
