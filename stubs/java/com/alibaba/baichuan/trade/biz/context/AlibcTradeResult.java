// Stand-in for the Alibaba Baichuan trade SDK's trade result (com.alibaba.baichuan.trade.biz.context.AlibcTradeResult).
// The tree only logs it.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
