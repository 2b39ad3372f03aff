package com.brarato.ext

import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * Headless fragment of ResultHelper: starts activities and asks for permissions on behalf of its
 * activity and hands each answer to the listener of that request.
 */
class ForResultFragment : Fragment() {

    private val resultListeners = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()
    private val permissionListeners = HashMap<Int, (Boolean) -> Unit>()
    private var nextCode = 1

    /**
     * Request codes stay below 0xFFFF, as FragmentActivity requires of fragments.
     */
    private fun newCode(): Int {
        val code = nextCode
        nextCode = if (nextCode >= 0xFFFF) 1 else nextCode + 1
        return code
    }

    fun startForResult(intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) {
        val code = newCode()
        resultListeners[code] = listener
        startActivityForResult(intent, code)
    }

    /**
     * The listener gets true only when every permission was granted.
     */
    fun getPermissions(vararg permissions: String, listener: (Boolean) -> Unit) {
        val context = context ?: return
        if (permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            listener(true)
            return
        }
        val code = newCode()
        permissionListeners[code] = listener
        requestPermissions(arrayOf(*permissions), code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultListeners.remove(requestCode)?.invoke(resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionListeners.remove(requestCode)
            ?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
