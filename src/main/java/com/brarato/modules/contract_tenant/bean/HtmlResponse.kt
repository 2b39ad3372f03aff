package com.brarato.modules.contract_tenant.bean

/**
 * @Description 将合同模板转换为html的返回
 */
data class HtmlResponse(val contractHtml: String)
