// Stand-in for the Alibaba Baichuan trade SDK's rebate (taoke) parameters
// (com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams). The tree passes an empty one.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
}
