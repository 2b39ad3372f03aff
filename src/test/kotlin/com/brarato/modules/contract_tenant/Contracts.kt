package com.brarato.modules.contract_tenant

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.contract_tenant.form.reserve.ReserveForm
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.service.image.UriImage
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import java.io.File

/** What the tests of a tenant's contract and its handover share: the page's forms, its rows, a closed screen's result. */
internal object Contracts {

    /** The contract form of the registration page. */
    fun TenantContractActivity.contract(): BaseContractForm? =
        TenantContractActivity::class.java.getDeclaredField("form").apply { isAccessible = true }.get(this) as BaseContractForm?

    /** The form of a form screen (the contract's or booking's form on their pages). */
    fun Activity.form(): Form = javaClass.declaredFields.first { it.name == "form" || it.name == "form\$delegate" }
        .apply { isAccessible = true }.get(this).let { if (it is Lazy<*>) it.value else it }.let { when (it) { is BaseContractForm -> it.form; is ReserveForm -> it.form; else -> it } } as Form

    @Suppress("UNCHECKED_CAST")
    fun Form.set(tag: String, value: Any?) = (getElementByTag(tag) as Element<Any?>).setValue(value)

    fun Activity.set(tag: String, value: Any?) = form().set(tag, value)

    /** Logs in and starts the registration of room A of 文三公寓 (house 3, room 31, vacant), as the house pages do. */
    fun register(): TenantContractActivity {
        ContractAction.create(Person.login(), 2, 3, 31, address = "文三公寓601-A")
        Person.until("registration form") { (Host.topActivity() as? TenantContractActivity)?.contract()?.form != null }
        return Host.topActivity() as TenantContractActivity
    }

    /** The row of the screen's list [list] titled [title]. */
    fun Activity.row(title: String, list: Int = R.id.recyclerView) = findViewById<RecyclerView>(list).rows()
        .firstOrNull { r -> listOf(R.id.titleTxt, R.id.nameTxt).any { r.findViewById<TextView>(it)?.text?.toString() == title } }

    /** Taps the value of the row titled [title], as a finger does. */
    fun Activity.tap(title: String, list: Int = R.id.recyclerView) {
        assertTrue(title, Host.click(row(title, list)!!.findViewById(R.id.actionTxt)))
        Host.settle(300)
    }

    /** Taps the save button of a form screen. */
    fun Activity.save() {
        assertTrue(findViewById<TextView>(R.id.saveBtn).performClick())
        Host.settle(300)
    }

    /** Waits for [parent] to be back on top with [child]'s result, which the host hands it. */
    fun back(parent: Activity, child: Activity) {
        Person.until("${child.javaClass.simpleName} back to ${parent.javaClass.simpleName}") { Host.topActivity() === parent }
        Host.settle(200)
    }

    /** A photo taken with the camera. */
    fun photo(name: String): UriImage {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return UriImage(Uri.fromFile(file))
    }
}
