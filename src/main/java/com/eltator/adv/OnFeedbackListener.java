package com.eltator.adv;

/**
 * Feedback from the floor ad's dialogs: a choice or free text with its feedback type, or a request
 * for the free-text dialog.
 */
public interface OnFeedbackListener {

    void onOtherFeedback();

    void onFeedback(int feedbackType, String feedbackContent);
}
