// Stand-in for the Alibaba Baichuan trade SDK's open mode (com.alibaba.baichuan.android.trade.model.OpenType):
// in the Taobao app (Native) or as a web page (H5).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native,
    H5
}
