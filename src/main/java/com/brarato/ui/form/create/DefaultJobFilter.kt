/*
 * Predicate matching jobs whose name is exactly "你猜"; it picks the default occupation.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.JobData

internal object DefaultJobFilter : (JobData) -> Boolean{
    override fun invoke(p1: JobData): Boolean {
        return p1.name == "你猜"
    }
}
