/*
 * Binds flash-sale items to rows, each showing an id label, a start-to-end time range and a check
 * box that mirrors the item's select flag. The selection lives in the models themselves: a row tap
 * flips the flag, recounts the selected items into the OK button's label and redraws the list.
 * getSelectedList scans the whole backing list on every call, so the count stays right after more
 * pages are appended through addData.
 */
package com.torvovex.helper.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.torvovex.helper.network.data.PanicBuyingModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The flash-sale list: one row per item with its sale time and a check box bound to the item's
 * select flag. A tap on a row toggles it; the OK button shows how many items are selected.
 */
public class PanicBuyingAdapter extends BaseListAdapter<PanicBuyingModel> {

    private Context context;
    private Button okButton;
    /**
     * The pattern gives month-day and then a 24-hour time, so each row reads as "start - end" in
     * that form.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public PanicBuyingAdapter(Context context, List<PanicBuyingModel> data, Button okButton) {
        super(context);
        this.context = context;
        setList(data);
        // okButton must be assigned before refreshOkButton writes into it, and items that arrive
        // already selected are counted from the start.
        this.okButton = okButton;
        refreshOkButton();
    }

    public void addData(List<PanicBuyingModel> more) {
        addList(more);
        // Appended items may already have select set, so the label is recounted.
        refreshOkButton();
    }

    /**
     * Returns the backing list itself, not a copy, so a caller's changes alter what the adapter
     * shows.
     */
    public List<PanicBuyingModel> getData() {
        return dataList;
    }

    public List<PanicBuyingModel> getSelectedList() {
        // Builds a new list on each call, in list order; for items A, B and C with only B
        // selected, the result is [B].
        List<PanicBuyingModel> selected = new ArrayList<>();
        for (PanicBuyingModel model : dataList) {
            if (model.isSelect()) {
                selected.add(model);
            }
        }
        return selected;
    }

    private void refreshOkButton() {
        okButton.setText(context.getString(R.string.screens_panic_ok, getSelectedList().size()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_panic_buying, parent, false);
        }
        final PanicBuyingModel model = getItem(position);
        TextView idView = convertView.findViewById(R.id.panic_item_id_tv);
        TextView timeView = convertView.findViewById(R.id.panic_item_time_tv);
        CheckBox checkBox = convertView.findViewById(R.id.panic_item_cb);
        idView.setText(context.getString(R.string.screens_panic_item, String.valueOf(model.getId())));
        timeView.setText(timeFormat.format(new Date(model.getStarttime())) + " - "
                + timeFormat.format(new Date(model.getEndtime())));
        checkBox.setChecked(model.isSelect());
        // The listener is set again on every bind, so a recycled row toggles the model at its
        // current position rather than the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setSelect(!model.isSelect());
                refreshOkButton();
                // Redraws the rows so the toggled row's check box picks up the new flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
