// Stand-in for the Alibaba Baichuan trade SDK's "my orders" page
// (com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage): Taobao's mobile order list, on the
// tab of the given status (0 = all orders).
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

    private static final String ORDER_LIST_URL = "https://h5.m.taobao.com/mlapp/olist.html";
    private static final String[] TABS = {"all", "waitPay", "waitSend", "waitConfirm", "waitRate"};

    private final boolean allOrders;

    public AlibcMyOrdersPage(int status, boolean allOrders) {
        super(ORDER_LIST_URL + "?tabCode=" + TABS[status]);
        this.allOrders = allOrders;
    }
}
