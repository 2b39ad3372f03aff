/*
 * Persists one occupation option as a LitePal row with a string jobId and a display name, each a
 * column of its own.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 职业 (settings list "job").
 */
public class JobData extends LitePalSupport {

    private String jobId;
    private String name;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
