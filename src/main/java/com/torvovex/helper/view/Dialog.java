package com.torvovex.helper.view;

import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Window;

/**
 * Base of the dialogs that SimpleDialog.Builder makes and DialogShower shows. It has no title
 * bar of the window's own; the content layout draws its own title.
 */
public class Dialog extends android.app.Dialog {

    public Dialog(Context context, @StyleRes int style) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Sets the window size: ViewGroup.LayoutParams.MATCH_PARENT (-1), WRAP_CONTENT (-2) or pixels.
     */
    public void layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
    }
}
