/*
 * Function object that returns a job's name, used to label the occupation picker options.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.JobData

object JobNameOption : (JobData) -> String{
    override fun invoke(p1: JobData): String {
        return p1.name
    }
}
