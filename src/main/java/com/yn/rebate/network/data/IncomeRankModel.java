package com.yn.rebate.network.data;

/**
 * One row of the income ranking; money is in cents.
 */
public class IncomeRankModel {

    private String nickname;
    private String avatar;
    private int money;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMoney() {
        return money;
    }
}
