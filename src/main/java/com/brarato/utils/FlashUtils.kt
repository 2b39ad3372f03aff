package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.brarato.base.utils.ext.showError

/**
 * The camera's torch as a flashlight (meter reading in the dark).
 */
object FlashUtils {

    private var lightOn = false

    fun isLightOn(): Boolean = lightOn

    /** Turns the light on when it is off, and off when it is on. */
    fun switch(activity: Activity) = setLight(activity, !lightOn)

    /** Turns the light off (leaving the screen). */
    fun lightFlash(activity: Activity) = setLight(activity, false)

    private fun setLight(activity: Activity, on: Boolean) {
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        val id = manager?.cameraIdList?.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
        if (manager == null || id == null) {
            if (on) showError("设备没有闪光灯")
            lightOn = false
            return
        }
        try {
            manager.setTorchMode(id, on)
            lightOn = on
        } catch (e: Exception) {
            showError("闪光灯不可用")
            lightOn = false
        }
    }
}
