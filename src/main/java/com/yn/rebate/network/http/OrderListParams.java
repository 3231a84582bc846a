/*
 * Request parameters for the given URL that add an order time, a page number, an order type and a
 * moneytype string to RbCommonParams.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

public class OrderListParams extends RbCommonParams {
    /**
     * Each int field stays 0 until its setter runs; moneytype has no accessor and stays null until
     * assigned directly.
     */
    private int ordertime;
    private int page; // 分页号码
    private int ordertype;
    public String moneytype;         // 返钱类型
    public OrderListParams(String requrl) {
        super(requrl);
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(int ordertime) {
        this.ordertime = ordertime;
    }
}
