/*
 * Collects free-text feedback in a full-width dialog anchored to the bottom of the screen.
 * onCreateView finds the views by resource name and registers this class for submit and close
 * taps. It also keeps submit disabled until the input has text, updating a character count as the
 * user types. onClick sends the text with code 0 to the OnFeedbackListener on submit and dismisses
 * only on close. setFeedbackListener must be called before submit can be tapped.
 */
package com.eltator.adv;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * Takes free-text feedback and submits it to OnFeedbackListener with code 0. Submitting leaves
 * the dialog open; only the close image dismisses it.
 */
public class OtherFeedbackDialog extends DialogFragment implements View.OnClickListener {

    private ImageView closeImage;
    private TextView submitText;
    private EditText inputEdit;
    private TextView countText;
    private OnFeedbackListener feedbackListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Turns off dialog mode when no dialog exists so the base class does not set up a missing
        // dialog; base-class exceptions are printed and swallowed.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == submitText) {
            // Submit does not dismiss, so the same text can be sent repeatedly until the close
            // image is tapped.
            feedbackListener.onFeedback(0, inputEdit.getText().toString());
        }else if (view == closeImage){
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "layout_dialog_floor_adv_feedback_other"), container, false);
        closeImage = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        submitText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_submit"));
        inputEdit = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_text"));
        countText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_text_number"));

        submitText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again; this leaves
        // submit inert until afterTextChanged sees text.
        submitText.setClickable(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit: empty text disables submit and dims its colour, while any
                // text enables it with a dark colour.
                if (TextUtils.isEmpty(s.toString())){
                    submitText.setClickable(false);
                    submitText.setTextColor(Color.parseColor("#B5B5B5"));
                }else{
                    submitText.setClickable(true);
                    submitText.setTextColor(Color.parseColor("#010101"));
                }
                // Shows the character count, so typing "abc" displays 3; whitespace counts too,
                // and whitespace-only input still enables submit.
                countText.setText(s.toString().length() + "");
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            int dialogWidth;
            if (dm.widthPixels > dm.heightPixels) {
                // Both orientations give the same full width with wrapped height, so the
                // orientation check does not change the result.
                dialogWidth = WindowManager.LayoutParams.MATCH_PARENT; //横屏时铺满宽度
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                dialogWidth = WindowManager.LayoutParams.MATCH_PARENT; //竖屏时铺满宽度
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void setFeedbackListener(OnFeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }
}
