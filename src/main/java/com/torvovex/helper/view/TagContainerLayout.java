/*
 * Keeps the tags list and the child TagViews in step, one child per string in the same order, and
 * restyles every child after each change to the tags or to theme, background or firstProminent.
 * onMeasure and onLayout walk the children with the same row-break rule, so the rows measured are
 * the rows laid out. Only the rows that will be shown count toward the measured height.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.taoquanbang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out text tags in rows, left to right, wrapping to a new row when one is full, and shows at
 * most maxLines rows (0 = all). A tap or long press on a tag goes to the OnTagClickListener with
 * the tag's position and text.
 *
 * With theme THEME_NONE (-1) the tags are drawn on the tag background resource; with any other
 * theme on the default tag colour. With firstProminent the first tag's text takes the prominent
 * colour.
 */
public class TagContainerLayout extends ViewGroup {
    public static final int THEME_NONE = -1;

    /**
     * The tag texts in child order; setTags and getTags both copy, so a caller never holds this
     * list itself.
     */
    private List<String> tags = new ArrayList<String>();
    /**
     * Starts at 0, not THEME_NONE, so tags get the default colour until setTheme(THEME_NONE) is
     * called.
     */
    private int theme;
    /**
     * Read only when theme is THEME_NONE; left at 0, setBackgroundResource removes the tag
     * background.
     */
    private int tagBackgroundResource;
    private int maxLines;
    private boolean firstProminent;
    private TagView.OnTagClickListener onTagClickListener;
    /**
     * Gap in pixels between tags in a row and between rows.
     */
    private int spacing;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.tag_view_spacing);
    }

    public void setTheme(int theme) {
        this.theme = theme;
        styleTags();
    }

    public void setTagBackgroundResource(int resId) {
        this.tagBackgroundResource = resId;
        styleTags();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setFirstProminent(boolean firstProminent) {
        this.firstProminent = firstProminent;
        styleTags();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Rebuilds every child from the copy, so later changes to the caller's list do not reach this
     * layout.
     */
    public void setTags(List<String> tags) {
        this.tags = new ArrayList<String>(tags);
        removeAllViews();
        for (String text : this.tags) {
            addView(createTag(text));
        }
        styleTags();
    }

    /**
     * tags.add throws for a position outside 0..size before any view is added, so the list and the
     * children stay in step.
     */
    public void addTag(String text, int position) {
        tags.add(position, text);
        addView(createTag(text), position);
        styleTags();
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    public List<String> getTags() {
        return new ArrayList<String>(tags);
    }

    /**
     * The position is looked up with indexOfChild at tap time, so it stays right after later
     * inserts; the text is fixed when the tag is made.
     */
    private TagView createTag(final String text) {
        final TagView tag = new TagView(getContext(), text);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(indexOfChild(tag), text);
                }
            }
        });
        tag.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(indexOfChild(tag), text);
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });
        return tag;
    }

    /**
     * Colours depend on each child's index, so this must run again after children are added or
     * reordered.
     */
    private void styleTags() {
        int textColor = ContextCompat.getColor(getContext(), R.color.tag_view_text);
        int prominentColor = ContextCompat.getColor(getContext(), R.color.tag_view_prominent_text);
        for (int i = 0; i < getChildCount(); i++) {
            TagView tag = (TagView) getChildAt(i);
            if (theme == THEME_NONE) {
                tag.setBackgroundResource(tagBackgroundResource);
            } else {
                tag.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tag_view_bg));
            }
            tag.setTextColor(firstProminent && i == 0 ? prominentColor : textColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            // The first tag always opens row 1; a later tag opens a new row when row width plus
            // spacing plus its width passes innerWidth. With innerWidth 300, spacing 8 and tags
            // 140, 140, 20: 140+8+140=288 fits, 288+8+20=316 does not, so the third tag starts row
            // 2.
            if (lines == 0 || lineWidth + spacing + child.getMeasuredWidth() > innerWidth) {
                lines++;
                lineWidth = child.getMeasuredWidth();
                lineHeight = 0;
            } else {
                lineWidth += spacing + child.getMeasuredWidth();
            }
            if (maxLines == 0 || lines <= maxLines) {
                // The row's height so far: the rows above it, their spacing, and its tallest tag.
                int rowTop = contentHeight - lineHeight;
                // A row's first tag (lineHeight still 0) starts one spacing below the rows above;
                // later tags only raise the row to its tallest. Rows of heights 40 and 30 with
                // spacing 8 give 40, then 40+8+30=78.
                if (lineHeight == 0 && lines > 1) {
                    rowTop = contentHeight + spacing;
                }
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
                contentHeight = rowTop + lineHeight;
            }
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the spacing after the previous tag, so this test matches
            // onMeasure's lineWidth + spacing + width > innerWidth.
            if (lines == 0 || x + childWidth > innerRight) {
                if (lines > 0) {
                    x = getPaddingLeft();
                    y += lineHeight + spacing;
                    lineHeight = 0;
                }
                lines++;
            }
            // Rows only increase, so once past maxLines every later tag is hidden too.
            if (maxLines > 0 && lines > maxLines) {
                // Tags past the last row shown take no room.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
