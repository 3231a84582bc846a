// Stand-in for the maker's clip library (com.common.cliplib): the red-packet code of a
// red/getcode reply, {"code": "..."}; its text is the code.
package com.common.cliplib.network.data;

public class RedCode {

    private String code;

    @Override
    public String toString() {
        return code;
    }
}
