/*
 * Shows a message above a row of two buttons in a plain Dialog and sends a click on either button
 * to one Listener once the dialog is dismissed. The buttons carry the platform ids button1 and
 * button2, and the text carries the platform id message. One click handler can then tell the
 * buttons apart, and callers can find the views by id.
 */
package com.ue.dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with a confirm and a cancel button, built in code. */
public class ConfirmDialog extends Dialog {
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, String message, String confirmText, String cancelText, final Listener listener) {
        super(context);
        // Converts 16 density-independent pixels to pixels, so at a density of 2.0 the padding is
        // 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        layout.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        layout.addView(buttons);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so a listener that opens another dialog or flow is
                // not shown under this one. The listener is dereferenced unchecked, so it must not
                // be null.
                dismiss();
                // Only button1 counts as confirm, and any other view that uses this handler is
                // treated as cancel.
                if (v.getId() == android.R.id.button1) {
                    listener.onConfirm();
                } else {
                    listener.onCancel();
                }
            }
        };
        buttons.addView(button(context, android.R.id.button1, confirmText, onClick));
        buttons.addView(button(context, android.R.id.button2, cancelText, onClick));
        setContentView(layout);
    }

    private static Button button(Context context, int id, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }
}
