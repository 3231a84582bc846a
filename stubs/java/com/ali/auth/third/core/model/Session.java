// Stand-in for the Alibaba sign-in session (com.ali.auth.third.core.model.Session): the signed-in
// Taobao user's id and nick.
package com.ali.auth.third.core.model;

public class Session {

    public String userid;
    public String nick;

    @Override
    public String toString() {
        return "Session{userid=" + userid + ", nick=" + nick + "}";
    }
}
