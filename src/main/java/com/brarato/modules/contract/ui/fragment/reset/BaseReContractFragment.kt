/*
 * Builds the contract form for resetting or renewing an existing contract from the serialized
 * ContractInfoZipPersonResponse in the fragment arguments. createForm fetches the rent price and
 * then the online channels in one coroutine. When that coroutine completes, newForm assembles the
 * form through CreateContractForm, runs the parent setup and lets the presenter fill it in.
 * checkPhone then looks up flatmate info for the phone value. The presenter writes back into the
 * same form through setDepositCon, setFeeCon and setFormValue.
 */
package com.brarato.modules.contract.ui.fragment.reset

import android.content.Context

import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.form.helper.Form
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.presenter.ResetContractPresenter
import com.brarato.modules.contract.service.presenter.view.ResetContractView
import com.brarato.modules.contract.ui.fragment.create.ContractFragment
import com.brarato.modules.contract.ui.fragment.model.AddDepositAndFeeCon
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.ui.form.create.CreateContractForm
import com.brarato.ui.form.create.DataBag

import kotlinx.coroutines.launch

open class BaseReContractFragment : ContractFragment(), ResetContractView {

    /**
     * Cached so that createPresenter hands out one instance; newForm reads this field directly and
     * skips the fill-in while it is still null.
     */
    private var resetContractPresenter: ResetContractPresenter? = null

    /**
     * Creates the presenter on the first call only; later calls return the cached object.
     */
    override fun createPresenter(): ResetContractPresenter {
        if (resetContractPresenter == null) {
            resetContractPresenter = ResetContractPresenter(context as Context, this, this)
        }
        return resetContractPresenter!!
    }

    /**
     * Passes the owner flag so AddDepositAndFeeCon writes the deposit condition into the shared
     * form.
     */
    override fun setDepositCon(depositCon: String) {
        AddDepositAndFeeCon.addDeposit(depositCon, isOwner(), form)
    }

    override fun setFeeCon(feeCon: String) {
        AddDepositAndFeeCon.addFeeCon(feeCon, isOwner(), form)
    }

    /**
     * 设置表单值
     */
    override fun setFormValue(values: Map<String, Any>) {
        // Forwards the presenter's values to the parent's setValue.
        setValue(values)
    }

    override fun getFragmentForm(): Form {
        return form
    }

    /**
     * 创建表单
     */
    override fun createForm() {
        (arguments?.getSerializable("contractInfoZipPersonResponse") as? ContractInfoZipPersonResponse)?.run {
            //房源Id
            val houseId = contractInfoResponse.houseId
            //房间Id
            val roomId = contractInfoResponse.roomId

            //获取租金和渠道信息
            var houseRentInfo: RentPriceResponse?=null
            var channelInfo: CommonResponse<ChannelResponse>?=null
            // The two requests run one after the other. invokeOnCompletion also fires on failure,
            // so if the rent call throws, the channel call is skipped and the form is still built
            // with null rent and channel data.
            launch {
                houseRentInfo = Net.jsonRetrofit.create(HouseService::class.java)
                        .getRentPrice(houseId, roomId)
                channelInfo = Net.jsonRetrofit.create(ContractApi::class.java)
                        .getOnlineChannels(houseId, roomId)
            }.invokeOnCompletion {
                // 创建表单
                newForm(houseRentInfo,channelInfo?.data,contractInfoResponse)
                // Runs only after newForm, so the phone element and its value are already in
                // place.
                form.let { checkPhone(it) }
            }
        }
    }

    /**
     * 创建表单
     */
    private fun newForm(rentPrice: RentPriceResponse?,
                        channels: List<ChannelResponse>?,
                        info: ContractInfoResponse) {
        val houseId = info.houseId
        val roomId= info.roomId
        val bizType = info.bizType
        val dataBag = DataBag(houseId,roomId,bizType,form, this,
                contractActionEnum, rentPrice, channels)
        // The elements are added before the parent setup and the presenter fill-in run.
        CreateContractForm.create(dataBag)
        super.createForm()
        if(arguments!=null) {
            val contractInfoZipPersonResponse: ContractInfoZipPersonResponse = arguments?.getSerializable("contractInfoZipPersonResponse") as ContractInfoZipPersonResponse

            // The last flag is true only for ACTION_RESET, so a renewal passes false.
            resetContractPresenter?.createForm(contractInfoZipPersonResponse, isOwner(), contractActionEnum ==
                            ContractActionEnum.ACTION_RESET)
        }
        // Each lookup by tag is null-safe, so an element that the form does not contain is simply
        // skipped.
        if(contractActionEnum==ContractActionEnum.ACTION_RENEW && form !=null){
            //续租隐藏字段，基本信息，手机号，身份证等信息
            (form.getElementByTag(OcrElement.KEY)?.hidden(true)?.evaluateHidden());
            form.getElementByTag("phone")?.hidden(true)?.evaluateHidden()
            form.getElementByTag("firstName")?.hidden(true)?.evaluateHidden()
            form.getElementByTag("gender")?.hidden(true)?.evaluateHidden()
            form.getElementByTag("ELEMENT_CREDENTIALS")?.hidden(true)?.evaluateHidden()
            form.getElementByTag("ELEMENT_MORE_INFORMATION")?.hidden(true)?.evaluateHidden()
            (form.getElementByTag("tagId") as? PickerElement<Int>)?.apply {
                setValue(5)
                disable(true)
            }

        }
    }

    /**
     * 解析手机号，填充授权人信息
     */
    private fun checkPhone(form: Form) {
        PhoneElement[form]?.run {
            val phone = value
            // Only a value of exactly 11 characters triggers the lookup; null or, for example, a
            // 10-character value returns without a request.
            if (phone == null || phone.length != 11) return
            // Runs in the fragment's scope with NetErrorHandler, so a failed lookup leaves the
            // auth info unset.
            this@BaseReContractFragment.launch(NetErrorHandler) {
                val flatmateInfo = Net.jsonRetrofit.create(ContractApi::class.java)
                        .flatmateInfo(phone)
                CreateContractForm.setAuthInfo(form, flatmateInfo)
            }
        }
    }

}
