/*
 * Edits one numbered house style inside a form: a name field, a decimal area field, a horizontal
 * image strip and a swipe-revealed delete button. Typed text is written into the BuildingStyle
 * value when either field loses focus or when an image item is tapped. Images come back from
 * ImagePreviewActivity through startForResult. Each setter updates the existing value and reloads
 * only when the field changed; with no value yet, it creates a BuildingStyle holding just that
 * field. Focus subscriptions live in disposeBag, which is emptied on each bind and disposed in
 * onDestroy.
 */
package com.brarato.ui.form

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.jakewharton.rxbinding2.view.RxView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.service.image.Image
import com.brarato.service.listener.RecyclerItemClickListener
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import com.brarato.ui.form.model.BuildingStyle
import com.brarato.ui.form.model.ImageSelectItem
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.intentFor

/**
 * houseStyleNum only fills the title format; instances come from createInstance because the
 * constructor is private.
 */
class BuildingStyleElement private constructor(tag: String, private val houseStyleNum: Int) : Element<BuildingStyle>(tag, 1339436287) {

    companion object {
        fun createInstance(tag: String, houseStyleNum: Int): BuildingStyleElement {
            return BuildingStyleElement(tag, houseStyleNum)
        }
    }

    /**
     * Cleared at the start of every convert, so a rebind replaces the previous focus subscriptions
     * rather than stacking them.
     */
    private val disposeBag = CompositeDisposable()
    private val adapter: ImageSelectorAdapter by lazy { ImageSelectorAdapter() }

    /**
     * Holds the fields of the latest bind so clearFocus can reach them; both stay null until the
     * first convert.
     */
    private var ediHouseStyleName: EditText? = null
    private var ediHouseSpace: EditText? = null
    /**
     * Read only in convert, so setCanDelete must run before binding to affect the swipe menu.
     */
    private var isCanDelete = true

    init {
        layoutId = R.layout.element_building_style
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val title = String.format(context.getString(R.string.format_house_num), houseStyleNum)
        helper.setText(R.id.tx_house_style_title, title)

        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        val easyMenu = helper.getView<EasySwipeMenuLayout>(R.id.easymenu)
        val ediHouseStyleName = helper.getView<EditText>(R.id.edit_house_style_name)
        val ediHouseSpace = helper.getView<EditText>(R.id.edit_house_space)

        this.ediHouseStyleName = ediHouseStyleName
        this.ediHouseSpace = ediHouseSpace

        ediHouseStyleName.setCursorThemeColor()
        ediHouseSpace.setCursorThemeColor()

        ediHouseSpace.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        easyMenu.setCanLeftSwipe(isCanDelete)

        // CompositeDisposable.clear disposes the old subscriptions but keeps the bag usable for
        // the adds below.
        this.disposeBag.clear()
        // skipInitialValue drops the focus state emitted on subscribe, so only a real blur
        // commits. Both fields are saved together, so a value created by the name setter also
        // receives the area.
        this.disposeBag.add(RxView.focusChanges(ediHouseSpace)
                .skipInitialValue()
                .subscribe({ focus ->
                    if (!focus) {
                        try {
                            setHouseStyleName(ediHouseStyleName.text.toString())
                            setHouseSpace(ediHouseSpace.text.toString())
                        } catch (error: Exception) {
                            LogUtil.e("Form", error.localizedMessage)
                            setHouseSpace(null)
                        }
                    }
                }, {}))

        // The empty error consumer keeps a stream error from reaching RxJava's global handler; a
        // failed commit here resets the name to null.
        this.disposeBag.add(RxView.focusChanges(ediHouseStyleName)
                .skipInitialValue()
                .subscribe({ focus ->
                    if (!focus) {
                        try {
                            setHouseStyleName(ediHouseStyleName.text.toString())
                            setHouseSpace(ediHouseSpace.text.toString())
                        } catch (error: Exception) {
                            LogUtil.e("Form", error.localizedMessage)
                            setHouseStyleName(null)
                        }
                    }
                }, {}))


        initRecyclerView(recyclerView, ediHouseStyleName, ediHouseSpace)

        // With two stored images and the element enabled, the strip holds three items, the add
        // item first at index 0.
        val images = value?.preImages?.map { it -> ImageSelectItem.itemWithImage(it) }?.toMutableList() ?: mutableListOf()
        if (!isDisabled) {
            images.add(0, ImageSelectItem.itemWithAdd())
        }
        adapter.replaceData(images)

        helper.getView<TextView>(R.id.delete).setOnClickListener { delete() }

        // A null space gives setText(null), which leaves the area field empty.
        value?.let {
            ediHouseStyleName.setText(it.name)
            ediHouseSpace.setText(it.space?.toString())
        }
    }

    /**
     * Only the positive button removes this element, and only when form is non-null.
     */
    private fun delete() {
        MaterialDialog.Builder(context)
                .title("提示")
                .content("确定删除？")
                .negativeColor(Color.GRAY)
                .positiveColor(ThemeCache.primary)
                .positiveText("确定")
                .onPositive { _, _ -> form?.deleteFormElement(this@BuildingStyleElement) }
                .negativeText("取消")
                .show()
    }


    private fun initRecyclerView(recyclerView: RecyclerView, ediHouseStyleName: EditText,
                                 ediHouseSpace: EditText) {
        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        recyclerView.adapter = adapter
        (recyclerView.getTag(R.id.recyclerView) as? RecyclerView.OnItemTouchListener)?.let { recyclerView.removeOnItemTouchListener(it) }
        val listener = RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnClickListener {

            // Commits both fields before leaving for the picker, so text typed but not yet blurred
            // is kept.
            override fun onClick(view: View?) {
                setHouseStyleName(ediHouseStyleName.text.toString())
                setHouseSpace(ediHouseSpace.text.toString())
                pickImage()
            }
        })
        recyclerView.addOnItemTouchListener(listener)
        recyclerView.setTag(R.id.recyclerView, listener)
    }

    private fun pickImage() {
        val intent: Intent = context.intentFor<ImagePreviewActivity>("title" to title)
        // Copied into an ArrayList because putParcelableArrayListExtra accepts only ArrayList.
        value?.preImages?.let {
            val list = ArrayList<Image>()
            list.addAll(it)
            intent.putParcelableArrayListExtra("images", list)
        }
        (context as FragmentActivity).startForResult(intent) { resultCode, data ->
            when (resultCode) {
                // Result codes other than RESULT_OK leave the value untouched.
                RESULT_OK -> {
                    data?.getParcelableArrayListExtra<Image>("images")?.let { setHouseImages(it) }
                }
            }
        }
    }

    private fun setHouseImages(images: List<Image>) {

        value?.let {
            // Uses list equality, so returning the same images in the same order triggers no
            // reload.
            if (images != it.preImages) {
                it.preImages = images
                this.reload()
            }
        } ?: run { value = BuildingStyle(null, null, images) }
    }

    fun setCanDelete(canDelete: Boolean): BuildingStyleElement {
        isCanDelete = canDelete
        return this
    }

    private fun setHouseStyleName(name: String?) {
        value?.let {
            if (name != it.name) {
                it.name = name
                this.reload()
            }
        } ?: run { value = BuildingStyle(name, null, null) }
    }

    private fun setHouseSpace(space: String?) {
        // "12.5" gives 12.5f, while "" or "abc" makes toFloat throw NumberFormatException, which
        // is logged and becomes null.
        val number = if (space != null) {
            try {
                space.toFloat()
            } catch (error: Exception) {
                LogUtil.w("Form", error.localizedMessage)
                null
            }
        } else null

        value?.let {
            if (number != it.space) {
                it.space = number
                this.reload()
            }
        } ?: run { value = BuildingStyle(null, number, null) }
    }

    /**
     * If either field has focus, losing it fires the blur subscription from convert, which commits
     * its text.
     */
    override fun clearFocus() {
        ediHouseStyleName?.clearFocus()
        ediHouseSpace?.clearFocus()
    }

    override fun onDestroy() {
        // After dispose, the bag also disposes anything added later, so a later convert on this
        // element cannot keep live subscriptions.
        super.onDestroy()
        // This disposes the focus subscriptions added by the latest bind.
        this.disposeBag.dispose()
    }
}
