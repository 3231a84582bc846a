package com.yn.rebate.network.data;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of the order list reply: the total order count and one page of orders.
 */
public class OrderListModel {

    private int total;
    private List<OrderModel> orderlist;

    public int getTotal() {
        return total;
    }

    public List<OrderModel> getOrderlist() {
        return orderlist;
    }

    /**
     * One order: money is in cents as text, mtime a decimal long on the server's clock.
     */
    public static class OrderModel implements Serializable {
        public String orderid;
        public String ctime;
        public String money;
        public String item;
        public String mtime;
    }
}
