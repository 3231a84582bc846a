/*
 * Holds the user fields of the getuser reply behind getters only. No setter or constructor assigns
 * them, so each keeps its Java default until the response parser fills it.
 */
package com.yn.rebate.network.data;

/**
 * Payload of getuser: the user's codes, channel, superior, and counts (generalprice in cents).
 */
public class UserInfo {

    private String code;
    private String codeimg;
    private String channel;
    private String superiorcode;
    private String superior;
    /**
     * An int, so a missing value reads as 0; the String fields read as null instead.
     */
    private int generalprice;
    private int ordernum;
    private int userlevel;
    private int txmoney;

    public String getCode() {
        return code;
    }

    public String getCodeimg() {
        return codeimg;
    }

    public String getChannel() {
        return channel;
    }

    public String getSuperiorcode() {
        return superiorcode;
    }

    public String getSuperior() {
        return superior;
    }

    public int getGeneralprice() {
        return generalprice;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public int getTxmoney() {
        return txmoney;
    }
}
