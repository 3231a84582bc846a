// Stand-in for the Alibaba Baichuan trade SDK's display options
// (com.alibaba.baichuan.android.trade.model.AlibcShowParams): open mode, the flag given with it,
// and the client type.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean flag;
    private String clientType;

    public AlibcShowParams(OpenType openType, boolean flag) {
        this.openType = openType;
        this.flag = flag;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
