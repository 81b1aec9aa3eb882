/*
 * Builds and shows the app's AlertDialogs and turns their button taps into Handler messages
 * through one listener factory, send. Callers tell the outcome apart by the message's what value,
 * and an input dialog's text arrives trimmed in obj. Every dialog is shown at once, and no
 * reference to it is kept.
 */
package com.drasabex.app.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * The app's dialogs. Their buttons report to a Handler: OK sends what 100 (an input dialog puts
 * the text in obj), the image dialog's delete sends 99 and its "set as default" 102.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * type 3 asks OK or cancel; type 4 tells something and has only OK, and can't be dismissed
     * otherwise. The handler may be null.
     */
    public static void showDialog(Context context, int type, String title, String message, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.view_bt_ok, send(handler, 100, null));
        // Only type 3 gets a cancel button. Every other type, not just 4, is made non-cancelable,
        // so back and outside touches do nothing and OK is the only way out.
        if (type == 3) {
            builder.setNegativeButton(R.string.view_tv_cancel, null);
        } else {
            builder.setCancelable(false);
        }
        builder.show();
    }

    /**
     * Shows a photo large, from a file path or an address. With a handler it offers to delete the
     * photo (99); with a caption (a plate number) it shows the caption and offers to make the
     * photo the default (102).
     */
    public static void showDialog(Context context, String imagePath, String caption, String title, Handler handler) {
        View view = LayoutInflater.from(context).inflate(R.layout.big_image_dialog, null);
        String uri = imagePath != null && new File(imagePath).exists() ? "file://" + imagePath : imagePath;
        ImageLoader.getInstance().displayImage(uri, (ImageView) view.findViewById(R.id.bigImage));
        TextView plate = (TextView) view.findViewById(R.id.default_plate);
        // The caption line is hidden when there is no caption and otherwise shown upper-cased, so
        // "ab123" reads "AB123".
        plate.setVisibility(caption == null ? View.GONE : View.VISIBLE);
        plate.setText(caption == null ? "" : caption.toUpperCase());
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
        // Without a handler the dialog has no buttons and closes only by back or an outside touch.
        if (handler != null) {
            builder.setNegativeButton(R.string.view_bt_delete, send(handler, 99, null));
            // "Set as default" is offered only when both a handler and a caption are given.
            if (caption != null) {
                builder.setPositiveButton(R.string.view_bt_choice_default_plate, send(handler, 102, null));
            }
        }
        builder.show();
    }

    /**
     * The photo of an event: the local file when it is still on the device, else its address.
     */
    public static void showPhotoDialog(Context context, String path, String caption, String url, Handler handler) {
        // The address is used when the path is null or its file no longer exists, and the title is
        // null, so the dialog shows none.
        showDialog(context, path != null && new File(path).exists() ? path : url, caption, null, handler);
    }

    /**
     * Asks for a line of text (type 7: a plate number); OK sends what 100 with the text.
     */
    public static void showInputDialog(Context context, int type, String title, Handler handler) {
        final EditText input = new EditText(context);
        // Cancel has no listener, so it sends no message.
        new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setPositiveButton(R.string.view_bt_ok, send(handler, 100, input))
                .setNegativeButton(R.string.view_tv_cancel, null).show();
    }

    /**
     * A null handler makes the listener do nothing, though the dialog still closes. The input text
     * is read at tap time, not when the dialog is built.
     */
    private static DialogInterface.OnClickListener send(final Handler handler, final int what, final EditText input) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    Message message = handler.obtainMessage(what);
                    if (input != null) {
                        // Trimming turns "  ab123 " into "ab123".
                        message.obj = input.getText().toString().trim();
                    }
                    handler.sendMessage(message);
                }
            }
        };
    }
}
