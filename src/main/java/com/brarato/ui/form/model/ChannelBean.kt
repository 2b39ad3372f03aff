/*
 * Holds a channel's id, name and message, plus its checked, enabled and published flags.
 */
package com.brarato.ui.form.model

data class ChannelBean(var id: Int,
                       var name: String?,
                       var checked: Boolean,
                       var enabled: Boolean,
                       var message: String?,
                       var published: Boolean)
