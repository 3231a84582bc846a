/*
 * Plain data holder for a load-more rule string and a page size, carried as the data of
 * BatchRuleResParams.
 */
package com.yn.rebate.network.data;

public class BatchRuleModel {

    private String loadmorerule;
    private int pagesize;

    public String getLoadmorerule() {
        return loadmorerule;
    }

    public void setLoadmorerule(String loadmorerule) {
        this.loadmorerule = loadmorerule;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
