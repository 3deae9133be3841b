/*
 * Shows a URL in a WebView inside an AlertDialog and reports through a Callback whose no-op
 * defaults let callers override only what they need. A plain page has a Close button and lets the
 * WebView follow links itself. A banner sends each link to onLinkClick, offers Exit and cancel,
 * and on a load error reports onLoadFailed and dismisses. The answered flag keeps onExit,
 * onLoadFailed and onClose apart: onClose comes from onDismiss only when neither of the other two
 * has answered.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in a dialog (notice, plate, help center, customer service, ending banner). Closing
 * it answers onClose; a banner also answers exit, link clicks and a failed load.
 */
public class NPWebDialog extends NPDialog {
    private String url;
    private String title;
    private boolean banner;
    /**
     * Required: every answer path calls it without a null check.
     */
    private Callback callback;
    /**
     * Shared by the error handler, the Exit button and onDismiss, so only the first of them
     * reaches the callback; link clicks do not set it.
     */
    private boolean answered;

    public static class Callback {
        public void onClose() {
        }

        public void onExit(Activity activity) {
        }

        public void onLinkClick(Activity activity, String link) {
        }

        public void onLoadFailed(int errorCode, String description) {
        }
    }

    /** A banner has Exit and Cancel, takes link clicks and closes on a failed load. */
    public static NPWebDialog newInstance(String url, String title, boolean banner, Callback callback) {
        NPWebDialog dialog = new NPWebDialog();
        dialog.url = url;
        dialog.title = title;
        dialog.banner = banner;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setId(android.R.id.primary);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets a plain page load the link in place.
                if (!banner) {
                    return false;
                }
                // A banner never navigates: the link goes to the callback, and true stops the
                // WebView from loading it.
                callback.onLinkClick(getActivity(), link);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a banner's first error is reported. The dismiss that follows leads to
                // onDismiss, which finds answered set and skips onClose.
                if (banner && !answered) {
                    answered = true;
                    callback.onLoadFailed(errorCode, description);
                    dismiss();
                }
            }
        });
        webView.loadUrl(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setView(webView);
        if (banner) {
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before onExit so that the dismiss after the button click does not also
                    // call onClose.
                    answered = true;
                    callback.onExit(getActivity());
                }
            }).setNegativeButton(android.R.string.cancel, null);
        } else {
            // A null listener only dismisses, so Close ends in onDismiss and from there in
            // onClose.
            builder.setPositiveButton("Close", null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!answered) {
            answered = true;
            callback.onClose();
        }
    }
}
