package feed.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.social.model.InputForm;

import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.inputviews.BaseEditText;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audiinttranet.R;

/**
 * The dialog that is shown is a separate one built in showCommentEditor. This instance holds only
 * the form and the button references.
 */
public class FeedCommentDialog extends Dialog {
    public interface CommentListener {
        void onCommentSubmitted(String comment);
    }

    private InputForm form;
    private BaseButton cancelButton;
    private BaseButton okButton;

    public FeedCommentDialog(Context context, InputForm form) {
        super(context);
        this.form = form;
    }

    /**
     * Builds, fills and shows a new dialog, and returns it already showing. With a null form, the
     * title and input keep whatever the layout holds.
     */
    public Dialog showCommentEditor(Context mContext, final CommentListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogCustom);
        dialog.setContentView(R.layout.layout_dialog_feed_comment_add);

        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.dialog_title_text);
        BaseEditText commentInput = (BaseEditText) dialog.findViewById(R.id.dialog_edittext_1);
        okButton = (BaseButton) dialog.findViewById(R.id.dialog_profile_ok_button);
        cancelButton = (BaseButton) dialog
                .findViewById(R.id.dialog_profile_hide_button);

        if(form != null){
            title.setText(form.getTitle());
            commentInput.setText(form.getInput());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The submitted text comes from the view whose id the form supplies (the
                    // layout's own input without a form), looked up at click time, not from
                    // commentInput above.
                    BaseEditText commentInput = (BaseEditText) dialog.findViewById(form != null ? form.getInputViewId() : R.id.dialog_edittext_1);
                    listener.onCommentSubmitted(commentInput.getText().toString());
                }
                // This runs after the listener, so the dialog closes whether or not a listener was
                // given.
                dialog.cancel();
            }
        });

        dialog.show();
        commentInput.requestFocus();
        return dialog;
    }
}
