// Stand-in for the Alibaba Baichuan trade SDK's page by URL (com.alibaba.baichuan.android.trade.page.AlibcPage).
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

    public AlibcPage(String url) {
        super(url);
    }
}
