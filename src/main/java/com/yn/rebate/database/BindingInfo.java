/*
 * Maps the binding_info table of rebate.db to fields through xUtils annotations; each field is
 * read and written through a plain getter and setter, except id. ImageSaver reads the saved card
 * path from here and stores a new one after writing the image.
 */
package com.yn.rebate.database;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row of rebate.db per WeChat account: the superior's active code, the user's own code and
 * the path of the saved promotion card image.
 */
@Table(name = "binding_info")
public class BindingInfo {

    /**
     * The row's primary key; it has no getter or setter here, so it shows only through the
     * database mapping and toString.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "wechat_id")
    private String wechatId;

    @Column(name = "active_code")
    private String activeCode;

    @Column(name = "general_active_code")
    private String generalActiveCode;

    /**
     * Absolute path of the PNG written by ImageSaver; the file may since have been deleted.
     */
    @Column(name = "general_active_code_path")
    private String generalActiveCodePath;

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getGeneralActiveCode() {
        return generalActiveCode;
    }

    public void setGeneralActiveCode(String generalActiveCode) {
        this.generalActiveCode = generalActiveCode;
    }

    public String getGeneralActiveCodePath() {
        return generalActiveCodePath;
    }

    public void setGeneralActiveCodePath(String generalActiveCodePath) {
        this.generalActiveCodePath = generalActiveCodePath;
    }

    /**
     * Lists every column, id included, for logging.
     */
    @Override
    public String toString() {
        return "BindingInfo{" +
                "id=" + id +
                ", wechatId='" + wechatId + '\'' +
                ", activeCode='" + activeCode + '\'' +
                ", generalActiveCode='" + generalActiveCode + '\'' +
                ", generalActiveCodePath='" + generalActiveCodePath + '\'' +
                '}';
    }
}
