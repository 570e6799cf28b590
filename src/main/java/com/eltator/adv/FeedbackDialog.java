/*
 * Shows a dialog of eight fixed feedback options over an ad, inflating its layout and finding its
 * views by resource name through TwUtils.addRInfo. onCreateView wires every option to this class's
 * onClick. onClick maps the tapped view to a numeric code passed to the OnFeedbackListener, or
 * calls onOtherFeedback for the eighth option, and then dismisses. setFeedbackListener must be
 * called before the user taps, since with no listener taps are ignored and the dialog stays open.
 */
package com.eltator.adv;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltator.adv.realize.bean.AdConfig;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Offers fixed feedback choices over an ad. Each choice is passed to the OnFeedbackListener, and
 * then the dialog closes.
 */
public class FeedbackDialog extends DialogFragment implements View.OnClickListener {

    /**
     * One TextView per option; onClick tells them apart by reference, so each must be found in
     * onCreateView before any click arrives.
     */
    private TextView noCloseText;
    private TextView contentNoShowText;
    private TextView notInterestedText;
    private TextView report1Text;
    private TextView report2Text;
    private TextView report3Text;
    private TextView report4Text;
    private TextView reportOrderText;

    private OnFeedbackListener feedbackListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, showing-as-dialog is turned off so the base class skips its dialog
        // setup rather than working on a missing dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        // Any exception from the base setup is printed and swallowed, so the fragment carries on.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view IDs are resolved from string names at run time through TwUtils.addRInfo
        // instead of generated R fields.
        View rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "layout_dialog_floor_adv_feedback"), container, false);
        noCloseText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_no_close"));
        contentNoShowText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content_no_show"));
        notInterestedText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_not_interested"));
        report1Text = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_1"));
        report2Text = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_2"));
        report3Text = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_3"));
        report4Text = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_4"));
        reportOrderText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_report_order"));

        noCloseText.setOnClickListener(this);
        contentNoShowText.setOnClickListener(this);
        notInterestedText.setOnClickListener(this);
        report1Text.setOnClickListener(this);
        report2Text.setOnClickListener(this);
        report3Text.setOnClickListener(this);
        report4Text.setOnClickListener(this);
        reportOrderText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            int dialogWidth;
            // Landscape uses the height and portrait the width, so the width is always 85% of the
            // shorter side: on a 1080×2340 screen either orientation gives (int)(1080 × 0.85) =
            // 918 px, with height wrapping the content.
            if (dm.widthPixels > dm.heightPixels) {
                dialogWidth = (int) (dm.heightPixels * 0.85); //横屏时取屏幕高度的85%
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                dialogWidth = (int) (dm.widthPixels * 0.85); //竖屏时取屏幕宽度的85%
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (feedbackListener == null) {
            return;
        }
        // Codes follow the option order: no close 1, content not shown 2, not interested 3, the
        // four report options 4–7; the text argument is always empty here.
        if (view == noCloseText) {
            feedbackListener.onFeedback(1,"");
        } else if (view == contentNoShowText) {
            feedbackListener.onFeedback(2,"");
        } else if (view == notInterestedText) {
            feedbackListener.onFeedback(3,"");
        } else if (view == report1Text) {
            feedbackListener.onFeedback(4,"");
        } else if (view == report2Text) {
            feedbackListener.onFeedback(5,"");
        } else if (view == report3Text) {
            feedbackListener.onFeedback(6,"");
        } else if (view == report4Text) {
            feedbackListener.onFeedback(7,"");
        } else if (view == reportOrderText) {
            // This option goes through onOtherFeedback, not onFeedback.
            feedbackListener.onOtherFeedback();
        }
        // Reached for any view, so the dialog closes after every tap that gets past the listener
        // check, even one matching none of the options.
        dismiss();
    }

    /**
     * Replaces any earlier listener; onClick reads the field at tap time, so it can be set after
     * the dialog is shown.
     */
    public void setFeedbackListener(OnFeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public interface FeedbackCallback {

        /**
         * 开始播放广告回调
         */
        void onStart();

        /**
         * 不喜欢
         */
        void onNotInterested();

        /**
         * 不看内容
         */
        void onNoContent();

        /**
         * 不关闭
         */
        void onNoClose();

        /**
         * 举报
         */
        void onReport();


        /**
         * 广告关闭的回调
         */
        void onClose();

        /**
         * 当前广告的位置信息
         */
        AdConfig.Data.Site getSite();
    }

}
