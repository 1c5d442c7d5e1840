/*
 * Base for checklist form fields that open an AlertDialog when their row view is tapped. A
 * subclass builds the dialog in buildDialog and may return button listeners. init wires the row,
 * and on each tap it shows a new dialog and swaps in those listeners, so init must run before
 * anything that reads view, summary or valueView. setRelatedValue stores a second line, built from
 * another property's result, that is shown in red under the dialog title. showError and
 * removeError add error messages to the row's errors container and fade them out.
 */
package com.selrolix.common.forms.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;

public abstract class DialogRelatedView {

    protected View view;
    protected Object value;
    protected TextView valueView;
    protected DynamicPropertyTemplate entry;
    protected boolean required;
    protected TextView summary;
    DynamicPropertyInstance results;
    /**
     * Extra title line set by setRelatedValue; null means the dialog gets a plain title with no
     * red line.
     */
    private String relatedValue = null;

    /**
     * Keeps only the template and the result; the views arrive later through init.
     */
    public DialogRelatedView(DynamicPropertyTemplate entry,
                             DynamicPropertyInstance results) {
        this.entry = entry;
        this.results = results;
    }

    protected final TextView getSummaryTextView() {
        return this.summary;
    }

    public void init(String summaryTextString, boolean required,
                     TextView summary, TextView valueView, View view) {
        this.required = required;
        this.summary = summary;
        this.valueView = valueView;
        this.view = view;

        this.summary.setText(StringLib.safe(summaryTextString));
        // The required marker is only updated while the row is enabled; on a disabled row it keeps
        // the visibility its layout gave it.
        if (view.isEnabled())
            this.view.findViewById(R.id.checklist_item_title_required)
                    .setVisibility(required ? View.VISIBLE : View.GONE);


        getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog dialog = DialogRelatedView.this.buildDialog();
                // The dialog is shown first because an AlertDialog's buttons exist only once it is
                // shown, and getButton would return null before that.
                dialog.show();
                /**
                 * Para possibilitar o controle de execucao dos
                 * clicks de ok e cancel.
                 */
                OnClickListener positiveClickListener = DialogRelatedView.this.getOnClickListener(dialog);
                // A listener set directly on the button replaces the dialog's own handler, which
                // would otherwise close the dialog, so the listener decides when to dismiss. A
                // null listener keeps the default close from the button set in buildDialog.
                if (positiveClickListener != null)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveClickListener);

                OnClickListener negativeClickListener = DialogRelatedView.this.getOnClickListenerCalcel(dialog);
                if (negativeClickListener != null)
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeClickListener);


            }
        });
    }

    /**
     * Both hooks return no listener by default; subclasses override them to take over the OK or
     * Cancel button.
     */
    protected OnClickListener getOnClickListener(Dialog dialog) {
        return null;
    }

    protected OnClickListener getOnClickListenerCalcel(Dialog dialog) {
        return null;
    }

    /**
     * Uses the summary text, plus relatedValue on a new line when it is set. The summary part gets
     * the form_view_dialog_title text appearance. The related part is red, starting one character
     * past the summary to skip the separator. Example: summary "Torque" and relatedValue "12" give
     * "Torque\n12", styled over 0–6 and red over 7–9.
     */
    protected final SpannableStringBuilder getTitleSpannableStringBuilder() {
        String summaryTxt = summary.getText().toString();
        String text = summaryTxt;
        if (relatedValue != null) {
            String lineSeparator = System.getProperty("line.separator");
            text = summaryTxt + lineSeparator + relatedValue;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int style = ResourcesLib.findStyleIdByName(getContext(), "form_view_dialog_title");
        TextAppearanceSpan textSpan = new TextAppearanceSpan(getContext(), style);
        builder.setSpan(textSpan, 0, summaryTxt.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (relatedValue != null) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.red));
            builder.setSpan(foregroundSpan, summaryTxt.length() + 1, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    public TextView getValueView() {
        return valueView;
    }

    protected final Context getContext() {
        return view.getContext();
    }

    /**
     * Called on every tap, so each dialog is new and filled from the field's current state.
     */
    protected abstract AlertDialog buildDialog();

    /** Hides the soft keyboard once the input leaves the window, however its dialog is closed. */
    protected static void hideKeyboardOnDetach(View input) {
        input.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    public abstract void setValues(Object value);

    protected abstract String getValueSummary();

    public final View getView() {
        return view;
    }

    private static final String FORMVIEW_DIALOG_TITLE_STYLE = "form_view_dialog_title";

    private static final String FORMVIEW_ERRORS_CONTAINER = "errors";

    /**
     * Finds the errors container by name in the row view, then makes it visible and focused. Each
     * call adds another message view, so repeated errors stack until removeError clears them.
     */
    public void showError(String msg) {
        ErrorMessageLayout layout = new ErrorMessageLayout(getContext());
        layout.setMessage(msg);
        RelativeLayout containerView = (RelativeLayout) ResourcesLib.findViewByName(view, FORMVIEW_ERRORS_CONTAINER);
        containerView.requestFocus();
        containerView.setVisibility(TextView.VISIBLE);
        containerView.addView(layout);

    }

    /**
     * Fades the errors container out. Only when the animation ends are all messages removed and
     * the container hidden, so the fade plays over the visible messages.
     */
    public final void removeError() {
        final RelativeLayout containerView = (RelativeLayout) ResourcesLib.findViewByName(view, FORMVIEW_ERRORS_CONTAINER);

        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                containerView.removeAllViews();
                containerView.setVisibility(TextView.GONE);
            }
        });
        containerView.startAnimation(animation);
    }

    public DynamicPropertyInstance getResults() {
        return this.results;
    }

    /**
     * Builds relatedValue from another property's result. A positive i adds the final_step_value
     * text as a prefix, a negative i adds initial_step_value, and zero adds nothing. Example: i =
     * 1 with a Boolean result "TRUE" gives the final-step text followed by the task_done text.
     */
    public void setRelatedValue(DynamicPropertyInstance results, int i) {
        String valueResult = "";
        if (i > 0)
            valueResult += App.getInstance().getString(
                    R.string.final_step_value);
        if (i < 0)
            valueResult += App.getInstance().getString(
                    R.string.initial_step_value);
        switch (results.getType()) {
            // The value is compared with "true" ignoring case; anything else, null included, reads
            // as undone.
            case Boolean:
                valueResult += (Boolean.TRUE.toString().equalsIgnoreCase(results.getValue())) ? App
                        .getInstance().getString(R.string.task_done) : App
                        .getInstance().getString(R.string.task_undone);
                break;
            case String:
            case Integer:
            case DateTime:
            case List:
            case Decimal:
                valueResult += results.getValue();
                break;
            // Values are appended with no separator, so "A" then "B" gives "AB".
            case MultiItemList:
                for (PredefinedValue predef : results.getMultipleValues()) {
                    valueResult += predef.getValue();
                }
                break;
            // These types give null, even when a step prefix was added, so the dialog falls back
            // to a plain title.
            case OperatorTask_ReplaceBOMElement:
            case AutoList_AvailableContracts:
                valueResult = null;
                break;
            default:
                break;
        }
        this.relatedValue = valueResult;
    }

    /**
     * With a related line, the title is a custom bold black TextView holding the spannable, and
     * the red span keeps its colour over the black base. Without one, the spannable is set as the
     * standard title.
     */
    protected void setDialogTitle(AlertDialog.Builder builder) {
        if (relatedValue != null) {
            TextView title = new TextView(getContext());
            title.setText(getTitleSpannableStringBuilder());
            title.setPadding(50, 25, 50, 10);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.BLACK);
            title.setTextSize(20);

            builder.setCustomTitle(title);
        } else {
            builder.setTitle(getTitleSpannableStringBuilder());
        }
    }
}
