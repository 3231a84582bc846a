package com.torvovex.helper.view;

import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.taoquanbang.R;

/**
 * A dialog with a title, a message and up to two actions. It is made by a Builder, which
 * DialogShower asks for the dialog.
 */
public class SimpleDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public SimpleDialog(Context context, @StyleRes int style) {
        super(context, style);
        setContentView(R.layout.view_simple_dialog);
        titleView = findViewById(R.id.simple_dialog_title);
        messageView = findViewById(R.id.simple_dialog_message);
        positiveButton = findViewById(R.id.simple_dialog_positive);
        negativeButton = findViewById(R.id.simple_dialog_negative);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Holds the texts until DialogShower builds the dialog. A part left unset is not shown.
     * The positive action closes the dialog; the negative one runs onNegativeActionClicked,
     * which closes it too.
     */
    public static class Builder {
        private int style;
        private String title;
        private CharSequence message;
        private String positiveAction;
        private String negativeAction;

        public Builder(@StyleRes int style) {
            this.style = style;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder positiveAction(String action) {
            this.positiveAction = action;
            return this;
        }

        public Builder negativeAction(String action) {
            this.negativeAction = action;
            return this;
        }

        /**
         * Called with the finished dialog, before it is shown.
         */
        protected void onBuildDone(Dialog dialog) {
        }

        public void onNegativeActionClicked(DialogShower shower) {
            shower.dismiss();
        }

        Dialog build(Context context, final DialogShower shower) {
            SimpleDialog dialog = new SimpleDialog(context, style);
            showText(dialog.titleView, title);
            showText(dialog.messageView, message);
            showText(dialog.positiveButton, positiveAction);
            showText(dialog.negativeButton, negativeAction);
            dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shower.dismiss();
                }
            });
            dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeActionClicked(shower);
                }
            });
            onBuildDone(dialog);
            return dialog;
        }

        private static void showText(TextView view, CharSequence text) {
            view.setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
