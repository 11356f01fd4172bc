/*
 * Builds a confirm/cancel dialog from argument strings and reports the user's choice to the target
 * fragment. The keys read are "replaceTip" for the body, "headTitle" for the heading, and
 * "sureText" and "cancleText" for the buttons. A null string leaves the layout's default text in
 * place, or hides the button when it is one of the button labels. Each click calls
 * getTargetFragment().onActivityResult with the target request code, so setTargetFragment must be
 * called before the dialog is shown.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class GsmartDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int REQUEST_LIGHT_GROUP = 1;
    public static final String LIGHT_GROUP_TAG = "lightGroup";
    private String title = "";
    private String sureText = "";
    private String cancleText = "";
    private String headTitle;

    /**
     * The Bundle must be non-null, because onCreateDialog reads it without checking.
     */
    public static GsmartDialogFragment createDialog(Bundle args) {
        GsmartDialogFragment ddf = new GsmartDialogFragment();
        ddf.setArguments(args);
        return ddf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain Dialog styled with R.style.dialog and fills it with the customer_dialog
        // layout, inflated without a parent.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.customer_dialog, null);
        Bundle args = getArguments();
        title = args.getString("replaceTip");
        sureText = args.getString("sureText");
        cancleText = args.getString("cancleText");
        headTitle = args.getString("headTitle");
        // init runs after the four strings are read, because it decides visibility from whether
        // each one is null.
        init(contentView);
        dialog.setContentView(contentView);
        return dialog;
    }

    private void init(View contentView) {
        Button sure = (Button) contentView.findViewById(R.id.btn_sure);
        Button cancle = (Button) contentView.findViewById(R.id.btn_cancel);
        sure.setOnClickListener(this);
        cancle.setOnClickListener(this);
        LinearLayout btnView = (LinearLayout) contentView.findViewById(R.id.button_view);
        TextView tip = (TextView) contentView.findViewById(R.id.tip_text);
        View line = contentView.findViewById(R.id.line);
        TextView head = (TextView) contentView.findViewById(R.id.tip_text_title);
        if (headTitle != null) {
            head.setText(headTitle);
        }
        if (title != null) {
            tip.setText(title);
        }
        // The separator is hidden when either button is missing. For example, sureText "OK" with
        // cancleText null shows only the sure button and no line.
        if (sureText == null || cancleText == null) {
            line.setVisibility(View.GONE);
        }
        if (sureText != null) {
            sure.setText(sureText);
        } else {
            sure.setVisibility(View.GONE);
        }
        if (cancleText != null) {
            cancle.setText(cancleText);
        } else {
            cancle.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        // The sure button reports RESULT_OK; the cancel button and any other view report
        // RESULT_CANCELED. Both pass null data, and the dialog is dismissed after reporting.
        int i = v.getId();
        if (i == R.id.btn_sure) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            dismiss();

        } else if (i == R.id.btn_cancel) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            dismiss();

        } else {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            dismiss();
        }
    }

}
