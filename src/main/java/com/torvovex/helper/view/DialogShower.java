/*
 * Holds the builder in a field, and when the fragment asks for its dialog, has the builder make it
 * from the host activity and this fragment.
 */
package com.torvovex.helper.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows the dialog of a SimpleDialog.Builder as a support DialogFragment.
 */
public class DialogShower extends DialogFragment {
    private SimpleDialog.Builder builder;

    public static DialogShower newInstance(SimpleDialog.Builder builder) {
        DialogShower shower = new DialogShower();
        shower.builder = builder;
        return shower;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder.build(getActivity(), this);
    }
}
