package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.social.model.InputForm;

import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audiinttranet.R;

public class EventAttachmentDialog extends Dialog {

    private InputForm form;

    public EventAttachmentDialog(Context context, InputForm form){
        super(context);
        this.form = form;

    }
    /**
     * Builds and shows a new styled Dialog rather than this instance, so dismiss the returned
     * dialog. The form's title goes into the time view and its input into the location view.
     */
    public Dialog show(Context context , final EventAttachmentListener listener){

        Dialog dialog = new Dialog(context , R.style.AlertDialogCustom);
        dialog.setContentView(R.layout.layout_dialog_event_daydetail);
        TextView time = (BaseTextView) dialog.findViewById(R.id.time);
        TextView location = (BaseTextView) dialog.findViewById(R.id.location);
        time.setText(form.getTitle());
        location.setText(form.getInput());

        dialog.show();
        return dialog;
    }


    public interface EventAttachmentListener {
    }



}
