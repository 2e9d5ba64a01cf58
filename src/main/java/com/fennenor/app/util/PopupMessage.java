/*
 * Shows modal popups (text input, e-mail input, warning, error, success, terms, info and list
 * picker) and reports the user's choice through an RxJava PublishSubject that is returned as soon
 * as the dialog is shown. Each show method builds its Dialog through getDialog and fills in the
 * label and button texts. It then wires the buttons and the dismiss listener so that a choice
 * emits at most one value followed by completion. A PublishSubject does not replay, so callers
 * must subscribe to the returned subject at once, before the user can act. Closing a dialog by
 * back press or by touching outside reaches only the dismiss listener.
 */
package com.fennenor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennenor.app.R;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.ui.components.Button;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerFlatButton;
import com.fennenor.app.ui.view.ContainerTextView;
import com.fennenor.app.ui.viewgroup.SidebarLayout;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class PopupMessage {

    /**
     * Optional settings for the configurable text dialog. Each field stays an Optional of null
     * until its setter is called, and the setters return this so calls chain, e.g. new
     * EditTextParameters().setInputType(InputType.TYPE_CLASS_NUMBER).setFilters(filters).
     */
    public static final class EditTextParameters {
        Optional<Integer> inputType = new Optional<>(null);
        Optional<InputFilter[]> filters = new Optional<>(null);

        public EditTextParameters() {
        }

        public EditTextParameters setInputType(int inputType) {
            this.inputType = new Optional<>(inputType);
            return this;
        }

        public EditTextParameters setFilters(InputFilter[] filters) {
            this.filters = new Optional<>(filters);
            return this;
        }
    }

    /**
     * parameters may be null, and a null okText or cancelText keeps the button text from the
     * layout. OK emits the field's text and then completes. Cancel and plain dismissal complete
     * without a value, so subscribers must treat an empty completion as a cancel.
     */
    public static PublishSubject<String> showEditTextDialog(Context context, String label, String template,
                                                            String okText, String cancelText,
                                                            EditTextParameters parameters) {

        final Dialog dialog = getDialog(context, R.layout.popup_dialog_with_edittext);
        final PublishSubject<String> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.label)).setText(label);

        final EditText text = dialog.findViewById(R.id.content);
        if (parameters != null) {
            if (!parameters.inputType.isEmpty()) {
                text.setInputType(parameters.inputType.get());
            }
            // Filters are installed before setText so the template passes through them too; with a
            // LengthFilter of 5, a ten-character template is cut to its first five characters.
            if (!parameters.filters.isEmpty()) {
                text.setFilters(parameters.filters.get());
            }
        }
        text.setText(template);
        if (okText != null) {
            ((Button) dialog.findViewById(R.id.ok_button)).setText(okText);
        }
        if (cancelText != null) {
            ((Button) dialog.findViewById(R.id.cancel_button)).setText(cancelText);
        }

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(text.getText().toString());
            // Completing before dismiss matters: dismissing fires the dismiss listener, and its
            // second onComplete is then ignored by the already terminated subject.
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    /**
     * Same flow as the configurable text dialog, but the field is set up for e-mail input with a
     * hint. The OK label is always taken from okText, while the cancel label keeps the layout's
     * text.
     */
    public static PublishSubject<String> showEmailDialog(Context context, String label, String template, String hint, String okText) {

        final Dialog dialog = getDialog(context, R.layout.popup_dialog_with_edittext);
        final PublishSubject<String> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.label)).setText(label);
        ((Button) dialog.findViewById(R.id.ok_button)).setText(okText);

        final EditText text = dialog.findViewById(R.id.content);
        // The e-mail variation only takes effect combined with the text class, which together
        // select an e-mail keyboard.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        text.setText(template);
        text.setHint(hint);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(text.getText().toString());
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    /**
     * Plain text input with an optional hint; both button labels keep the layout's texts. Cancel
     * and dismissal complete with no value.
     */
    public static PublishSubject<String> showEditTextDialog(Context context, String label, String template, Optional<String> hint) {

        final Dialog dialog = getDialog(context, R.layout.popup_dialog_with_edittext);
        final PublishSubject<String> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.label)).setText(label);

        final EditText text = dialog.findViewById(R.id.content);
        if (!hint.isEmpty()) {
            text.setHint(hint.get());
        }
        text.setText(template);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(text.getText().toString());
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    public static PublishSubject<String> showEditTextDialog(Context context, String label, String template) {
        // Delegates with an empty hint, so the field gets no hint.
        return showEditTextDialog(context, label, template, new Optional<String>(null));
    }

    /**
     * Emits true for OK and false for cancel. A back press or outside touch completes with no
     * value, so subscribers can see three outcomes.
     */
    public static PublishSubject<Boolean> showWarningDialog(Context context, String message) {

        final Dialog dialog = getDialog(context, R.layout.popup_warning_dialog);
        final PublishSubject<Boolean> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.content)).setText(message);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(true);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            subject.onNext(false);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    public static PublishSubject<Boolean> showErrorDialog(Context context, String message) {
        // Delegates with an empty label, so the layout's OK text stays.
        return showErrorDialog(context, message, new Optional<String>(null));
    }

    public static PublishSubject<Boolean> showErrorDialog(Context context, String message, String okText) {
        return showErrorDialog(context, message, new Optional<String>(okText));
    }

    /**
     * Only the OK button is wired; any other way out of the dialog goes through the dismiss
     * listener.
     */
    public static PublishSubject<Boolean> showErrorDialog(Context context, String message, Optional<String> okText) {

        final Dialog dialog = getDialog(context, R.layout.popup_error_dialog);
        final PublishSubject<Boolean> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.content)).setText(message);
        if (!okText.isEmpty()) {
            ((ContainerFlatButton) dialog.findViewById(R.id.ok_button)).setText(okText.get());
        }

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(true);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            // After OK the subject has already completed, so this false is ignored; only a
            // dismissal without OK, such as a back press, delivers false.
            subject.onNext(false);
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    /**
     * Emits true only for OK; any other dismissal completes with no value, unlike the error
     * dialog, which sends false in that case.
     */
    public static PublishSubject<Boolean> showSuccessDialog(Context context, String message) {

        final Dialog dialog = getDialog(context, R.layout.popup_success_dialog);
        final PublishSubject<Boolean> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.content)).setText(message);

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(true);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    /**
     * Close emits false, OK emits true, and a back press or outside touch completes with no value.
     * The text goes through ContainerTextView.updateText rather than setText.
     */
    public static PublishSubject<Boolean> showTermsAndConditionsDialog(Context context, String text, ArrayList<PrivacyPolicyLink> privacyPolicyLinks) {

        final Dialog dialog = getDialog(context, R.layout.popup_terms_dialog);
        final PublishSubject<Boolean> subject = PublishSubject.create();
        ((ContainerTextView) dialog.findViewById(R.id.content)).updateText(text);

        // Add privacy policy links
        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.content).getParent();
        // Each link view is inserted at index 1, just after the container's first child, so later
        // links push earlier ones down and the links appear in reverse list order: links A then B
        // end with B above A. An empty list adds nothing.
        for (PrivacyPolicyLink privacyPolicyLink : privacyPolicyLinks) {
            final SidebarLayout.LinkSectionView linkSectionView = new SidebarLayout.LinkSectionView(context);
            linkSectionView.setTitle(privacyPolicyLink.getName());
            linkSectionView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            linkSectionView.setUrl(new Optional<>(privacyPolicyLink.getUrl()));
            container.addView(linkSectionView, 1);
        }

        dialog.findViewById(R.id.close_button).setOnClickListener(view -> {
            subject.onNext(false);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(true);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    public static PublishSubject<Boolean> showInfoDialog(Context context, String message) {
        // Delegates with empty labels, so both buttons keep the layout's texts.
        return showInfoDialog(context, message, new Optional<String>(null), new Optional<String>(null));
    }

    public static PublishSubject<Boolean> showInfoDialog(Context context, String message, String okText, String cancelText) {
        return showInfoDialog(context, message, new Optional<String>(okText), new Optional<String>(cancelText));
    }

    /**
     * Emits true for OK and false for cancel; a dismissal by other means completes with no value.
     * Each label is replaced only when its Optional is not empty.
     */
    public static PublishSubject<Boolean> showInfoDialog(Context context, String message, Optional<String> okText, Optional<String> cancelText) {

        final Dialog dialog = getDialog(context, R.layout.popup_info_dialog);
        final PublishSubject<Boolean> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.content)).setText(message);
        if (!okText.isEmpty()) {
            ((Button) dialog.findViewById(R.id.ok_button)).setText(okText.get());
        }
        if (!cancelText.isEmpty()) {
            ((Button) dialog.findViewById(R.id.cancel_button)).setText(cancelText.get());
        }

        dialog.findViewById(R.id.ok_button).setOnClickListener(view -> {
            subject.onNext(true);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            subject.onNext(false);
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    /**
     * Emits the clicked row's zero-based adapter position, e.g. 2 for the third row, then
     * completes. Cancel and dismissal complete with no value. The raw ArrayAdapter accepts items
     * of any type.
     */
    public static PublishSubject<Integer> showSpinnerDialog(Context context, String title, ArrayAdapter adapter) {

        final Dialog dialog = getDialog(context, R.layout.popup_spinner_dialog);
        final PublishSubject<Integer> subject = PublishSubject.create();
        ((TextView) dialog.findViewById(R.id.label)).setText(title);
        ((ListView) dialog.findViewById(android.R.id.list)).setAdapter(adapter);
        ((ListView) dialog.findViewById(android.R.id.list)).setOnItemClickListener((adapterView, view, position, id) -> {
            subject.onNext(position);
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            subject.onComplete();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            subject.onComplete();
            dialog.dismiss();
        });

        dialog.show();
        return subject;
    }

    /**
     * Builds a Dialog whose window spans the full width and wraps its height. The current window
     * attributes are copied first so only width and height change, and they are applied before
     * setContentView inflates the layout. No listeners are attached here; each caller wires its
     * own.
     */
    private static Dialog getDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(layout);
        return dialog;
    }
}
