package com.brarato.ui.form

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.form.FormHostActivity
import com.brarato.form.helper.Form
import com.brarato.tools.Host
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A form on a screen, as the app's form screens hold one, and the steps a user takes on it. */
abstract class FormCase {

    protected lateinit var activity: FormHostActivity
    protected lateinit var form: Form

    @Before
    fun startForm() {
        Host.start()
        activity = Robolectric.buildActivity(FormHostActivity::class.java).setup().get()
        form = Form(activity, activity.recyclerView)
    }

    protected fun layout() {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.recyclerView
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun row(tag: String): View =
        activity.recyclerView.findViewHolderForAdapterPosition(form.elementPosition(tag))!!.itemView

    protected fun rowAt(position: Int): View =
        activity.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView

    protected fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Turns a wheel to [position] as the user's scroll does, so its listener hears of it. */
    protected fun WheelPicker.scrollTo(position: Int) {
        val set = android.widget.NumberPicker::class.java.getDeclaredMethod(
            "setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
        set.isAccessible = true
        set.invoke(this, position, true)
    }

    /** Turns the wheel of the open single picker to [position] and confirms. */
    protected fun pick(position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(position)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        layout()
    }
}

/** The text of the last toast (the app's toasts are a TextView in a strip, or a plain toast). */
fun lastToast(): String {
    val toast = org.robolectric.shadows.ShadowToast.getLatestToast()
    val view = toast.view
    return if (view is android.view.ViewGroup) (view.getChildAt(0) as TextView).text.toString()
    else org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
}
