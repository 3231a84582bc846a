// Stand-in for the maker's clip library (com.common.cliplib): told by ClipLoader.downloadJar
// when the clip is ready to load, with the clip's path.
package com.common.cliplib.network.http;

public interface DLJar2SuccCallBack {

    void onDownloadSuccess(String dex);
}
