/*
 * A presenter fills a contract edit page through these calls and reads the page's form back
 * through getFragmentForm.
 */
package com.brarato.modules.contract.service.presenter.view;

import com.brarato.form.helper.Form;

import java.util.Map;

/**
 * 修改/续签合同页：表单值与押金、费用项由 presenter 填入
 */
public interface ResetContractView {
    void setFormValue(Map<String, Object> values);

    void setDepositCon(String depositCon);

    void setFeeCon(String feeCon);

    Form getFragmentForm();
}
