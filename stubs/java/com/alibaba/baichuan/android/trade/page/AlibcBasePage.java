// Stand-in for the Alibaba Baichuan trade SDK's page base (com.alibaba.baichuan.android.trade.page.AlibcBasePage):
// the page types AlibcTrade.show accepts, each with the URL it opens.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    private final String url;

    protected AlibcBasePage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
