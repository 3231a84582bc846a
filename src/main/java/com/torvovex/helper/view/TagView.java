/*
 * A single-line, centred text tag with padding and text size from dimension resources; its
 * background and colour are set by TagContainerLayout.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.app.taoquanbang.R;

/**
 * One tag of a TagContainerLayout: its text on the container's tag background.
 */
public class TagView extends TextView {

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setSingleLine();
        setGravity(Gravity.CENTER);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tag_view_text_size));
        int horizontal = getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal);
        int vertical = getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical);
        setPadding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * TagContainerLayout calls the tap and long-press methods with the tag's current child index
     * and its text.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}
