// Stand-in for the Umeng share SDK's web-page media (com.umeng.socialize.media.f, obfuscated
// UMWeb): a link with title (b), description (a(String)) and thumbnail (a(UMImage)). The
// obfuscated names are the ones the tree calls.
package com.umeng.socialize.media;

public class f {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public f(String url) {
        this.url = url;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(String description) {
        this.description = description;
    }

    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "UMWeb{" + url + ", " + title + ", " + description + ", " + thumb + "}";
    }
}
