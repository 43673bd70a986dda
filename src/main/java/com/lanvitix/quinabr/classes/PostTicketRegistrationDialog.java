/*
 * Shows a dialog that previews a ticket and offers printing and sharing. PrinterAgent builds the
 * ticket from the betslip given by setBetslip, and each line is rendered as an image or monospace
 * text. Printing is offered only when a printer is available, and sharing only when a WhatsApp
 * package is found. setBetslip must be called before the view is created, because onViewCreated,
 * printing and sharing all read mBetslip. Sharing first asks the user to confirm name and phone
 * and writes them back to the betslip. It then draws the rendered preview into a one-page PDF and
 * sends it through a FileProvider URI.
 */
package com.lanvitix.quinabr.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The close button does not dismiss the fragment itself; it only calls the listener set through
 * setOnDismissListener.
 */
public class PostTicketRegistrationDialog extends DialogFragment {
    private View mView;
    private DialogInterface.OnDismissListener mListener;
    private Betslip mBetslip;
    /**
     * Blocks repeated print taps; a delayed task clears it 3 seconds after each print starts.
     */
    private boolean printing = false;
    /**
     * Null when no WhatsApp package was found, which keeps the share button hidden.
     */
    private String waPackage = null;

    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        // Retaining the instance keeps mBetslip and the listener across configuration changes,
        // since neither is saved to a Bundle.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // requestFeature must run before the window's content is set, which is why the
                // window is set up while the view is inflated.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();

        // A detached fragment renders nothing, and the buttons keep their layout defaults with no
        // listeners.
        if (activity == null) return;

        ((TextView) mView.findViewById(R.id.textView23)).setText(activity.getString(R.string.quinabr_ticket_));

        View scrollView = mView.findViewById(R.id.scrollView1);
        scrollView.setVisibility(View.VISIBLE);

        LinearLayout content = mView.findViewById(R.id.llTicketPreview);
        // Clears any views left over so the preview is not duplicated when the view is built
        // again.
        content.removeAllViews();

        // The preview comes from the same PrinterAgent document that createPrintJob prints, so the
        // screen matches the paper.
        PrintDocument pd = PrinterAgent.printQuinaBrTicket(activity, mBetslip);
        renderDocument(pd, content);

        Button btn_print = mView.findViewById(R.id.buttonPrint);
        Button btnShare = mView.findViewById(R.id.buttonWhatsapp);
        Button btn_close = mView.findViewById(R.id.button23);

        if (PrinterAgent.PrinterAvailable) {
            btn_print.setVisibility(View.VISIBLE);
            btn_print.setOnClickListener(v -> {});
        } else {
            btn_print.setVisibility(View.INVISIBLE);
        }

        waPackage = Globals.getWhatsappPackage(getActivity());

        if (waPackage != null) {
            btnShare.setVisibility(View.VISIBLE);
            // Both buttons are disabled while the contact form is open; only the form's cancel
            // button enables them again.
            btnShare.setOnClickListener(v -> {
                btn_print.setEnabled(false);
                btnShare.setEnabled(false);
                sendWA();
            });
        } else {
            btnShare.setVisibility(View.INVISIBLE);
        }

        btn_close.setOnClickListener(v -> {
            // Passes null as the DialogInterface, so the listener must not use its argument.
            if (mListener != null) mListener.onDismiss(null);
        });

        // This listener replaces the one set above. When a print starts, both buttons stay
        // disabled, and the timer only resets the printing flag.
        btn_print.setOnClickListener(v -> {
            if (printing) return;
            printing = true;
            btn_print.setEnabled(false);
            btnShare.setEnabled(false);
            createPrintJob();

            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        // Runs after every listener is attached, so hidden buttons are enabled too but cannot be
        // clicked.
        btn_print.setEnabled(true);
        btnShare.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Lines whose Content is neither a Bitmap nor a String are skipped; an Alignment outside the
     * three cases keeps the TextView's default gravity.
     */
    private void renderDocument(PrintDocument pd, LinearLayout content) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            for (PrintDocumentLine pdl : pd.Lines) {
                if (pdl.Content instanceof Bitmap) {
                    ImageView iv = new ImageView(activity);
                    iv.setImageBitmap((Bitmap) pdl.Content);
                    iv.setAdjustViewBounds(true);
                    // Full width with wrap_content height; together with setAdjustViewBounds, this
                    // lets the image keep its aspect ratio when scaled to the preview width.
                    iv.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    content.addView(iv);
                } else if (pdl.Content instanceof String) {
                    TextView tv = new TextView(activity);
                    tv.setText((String) pdl.Content);
                    tv.setTextSize(18.0f);
                    tv.setTextColor(Color.BLACK);
                    tv.setTypeface(Typeface.MONOSPACE);

                    switch (pdl.Alignment) {
                        case LEFT:
                            tv.setGravity(Gravity.START);
                            break;

                        case CENTER:
                            tv.setGravity(Gravity.CENTER_HORIZONTAL);
                            break;

                        case RIGHT:
                            tv.setGravity(Gravity.END);
                            break;
                    }

                    content.addView(tv);
                }
            }
        }
    }

    private void createPrintJob() {
        // Posting defers the print until the click handler returns; the document is rebuilt from
        // mBetslip at that moment, so later betslip edits are included.
        new Handler().post(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            PrintDocument pd = PrinterAgent.printQuinaBrTicket(activity, mBetslip);
            PrinterAgent.printDocument(activity, pd);
        });
    }

    private void sendWA() {
        final Activity activity = getActivity();
        if (activity == null) return;

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        // The form cannot be cancelled, so it closes only through button1 (share) or button2
        // (cancel).
        dialog.setCancelable(false);

        final EditText nameFld = dialog.findViewById(R.id.editText1);
        final EditText phoneFld = dialog.findViewById(R.id.editText2);

        nameFld.setText(mBetslip.PlayerName);
        phoneFld.setText(mBetslip.PlayerPhone);

        dialog.findViewById(R.id.button1).setOnClickListener(v -> {
            dialog.dismiss();

            // The confirmed values are stored on the shared betslip object, but the preview
            // already on screen is not redrawn with them.
            mBetslip.PlayerName = nameFld.getText().toString();
            mBetslip.PlayerPhone = phoneFld.getText().toString();

            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, 1000);
            contact.put(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds
                    .Phone.CONTENT_ITEM_TYPE);
            contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + phoneFld.getText().toString());
            contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            contact.put(ContactsContract.CommonDataKinds.Phone.LABEL, phoneFld.getText().toString());

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared by the app; the PDF is taken from the preview as it is now drawn.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            Intent shareIt = new Intent();
            shareIt.setAction(Intent.ACTION_SEND);
            shareIt.putExtra(Intent.EXTRA_STREAM, uri);
            shareIt.setType("application/pdf");
            // Targets the detected WhatsApp package directly, so no app chooser is shown.
            shareIt.setPackage(waPackage);

            activity.startActivity(shareIt);
        });

        dialog.findViewById(R.id.button2).setOnClickListener(v -> {
            dialog.dismiss();
            // Undoes the disabling done by the share click, so printing and sharing are available
            // again.
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    /**
     * The page takes the preview's measured size, so this works only after layout. For example, a
     * 720×2400 preview becomes a single 720×2400 page, with no splitting into pages. The file is a
     * temp file named "jb" plus the betslip Id. If the temp file cannot be created, the exception
     * is logged and null is returned.
     */
    public File getPdf() {
        PdfDocument pdfDocument = new PdfDocument();
        View content = mView.findViewById(R.id.llTicketPreview);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo
                .Builder(content.getMeasuredWidth(), content.getMeasuredHeight(), 1)
                .create();

        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        content.draw(page.getCanvas());
        pdfDocument.finishPage(page);

        File f = null;
        try {
            f = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            pdfDocument.writeTo(new FileOutputStream(f));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing releases the document's resources; this runs whether or not the write succeeded.
        pdfDocument.close();

        return f;
    }

    public void setBetslip(Betslip b) {
        mBetslip = b;
    }
}
