/*
 * Shows a finished betslip as an on-screen ticket preview and offers printing, sharing it as a
 * PDF, or closing. The preview is built from the same PrintDocument lines that PrinterAgent
 * prints. An instant betslip shows its instant ticket, followed by a separator and the regular
 * ticket when the betslip has a positive Id that differs from the instant part's Id;
 * createPrintJob makes the same choice when printing. setBetslip has to be called before the view
 * is created, because onViewCreated reads mBetslip at once. Sharing first passes through a name
 * and phone confirmation form, then getPdf draws the laid-out preview into a one-page PDF that is
 * sent with ACTION_SEND.
 */
package com.lanvitix.jb_clube.classes;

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

public class PostTicketRegistrationDialog extends DialogFragment {

    /**
     * Returns a new dialog marked as a retained instance, so the betslip and listener set on it
     * afterwards survive activity recreation on configuration changes.
     */
    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        dialog.setRetainInstance(true);
        return dialog;
    }

    private Betslip mBetslip;
    private View mView;
    /**
     * Blocks repeat print taps; a print click sets it and a main-looper task clears it 3000 ms
     * later.
     */
    private boolean printing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the inflated layout alone define what the
            // dialog looks like.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if (activity == null) return;

        TextView header = mView.findViewById(R.id.textView23);
        header.setText(activity.getString(R.string.jb_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        LinearLayout ticketLayout = mView.findViewById(R.id.llTicketPreview);
        ticketLayout.removeAllViews();

        // An instant betslip with no separate Instant record is treated as its own instant part;
        // its Id then equals Instant.Id, so only the instant ticket is rendered.
        if (mBetslip.IsInstant && mBetslip.Instant == null) {
            this.mBetslip.Instant = mBetslip;
        }

        if (mBetslip.Instant != null) {
            renderDocument(PrinterAgent.printInstantTicket(activity, mBetslip), ticketLayout);
            // For example, with Instant.Id 7 and Id 9 both tickets are shown, while with Id 0 only
            // the instant ticket is shown.
            if (mBetslip.Instant.Id != mBetslip.Id && mBetslip.Id > 0) {
                // A blank view 1 pixel wide and 40 pixels high spaces the two ticket previews
                // apart.
                View separator = new View(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        1,
                        40);
                separator.setLayoutParams(params);
                ticketLayout.addView(separator);

                renderDocument(PrinterAgent.printTicket(activity, mBetslip), ticketLayout);
            }
        } else {
            renderDocument(PrinterAgent.printTicket(activity, mBetslip), ticketLayout);
        }

        Button btnPrint = mView.findViewById(R.id.buttonPrint);
        Button btnWhatsApp = mView.findViewById(R.id.buttonWhatsapp);
        Button btnOK = mView.findViewById(R.id.button23);

        // INVISIBLE, not GONE, so a hidden button still keeps its space in the layout.
        if (PrinterAgent.PrinterAvailable) {
            btnPrint.setVisibility(View.VISIBLE);
            btnPrint.setOnClickListener(v -> {
            });
        } else {
            btnPrint.setVisibility(View.INVISIBLE);
        }

        // A null package means no share target was found, and the share button is hidden.
        waPackage = Globals.getWhatsappPackage(getActivity());

        if (waPackage != null) {
            btnWhatsApp.setVisibility(View.VISIBLE);
            // Both buttons are disabled so the share and print paths cannot run at the same time;
            // they stay disabled after sending, and only cancelling the form enables them again.
            btnWhatsApp.setOnClickListener(v -> {
                btnPrint.setEnabled(false);
                btnWhatsApp.setEnabled(false);
                sendWA();
            });
        } else {
            btnWhatsApp.setVisibility(View.INVISIBLE);
        }

        btnOK.setOnClickListener(v -> {
            // The listener receives a null DialogInterface, so it must not rely on that argument.
            if (mListener != null) mListener.onDismiss(null);
        });

        // Replaces the listener set above on the same button. Each accepted click disables both
        // buttons and queues the print work; the timer clears only the printing flag and leaves
        // the buttons disabled.
        btnPrint.setOnClickListener(v -> {
            if (printing) return;
            printing = true;

            btnPrint.setEnabled(false);
            btnWhatsApp.setEnabled(false);
            createPrintJob();

            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        // Both buttons start enabled each time the view is created, hidden ones included.
        btnPrint.setEnabled(true);
        btnWhatsApp.setEnabled(true);
    }

    /**
     * Set by the host through setOnDismissListener and invoked from the OK button.
     */
    DialogInterface.OnDismissListener mListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Appends one view per PrintDocumentLine. Bitmap content becomes a full-width ImageView that
     * keeps its aspect ratio. String content becomes an 18sp black monospace TextView aligned by
     * line.Alignment, and an alignment outside the three cases keeps the default gravity. Lines
     * holding any other content type add nothing.
     */
    private void renderDocument(PrintDocument document, LinearLayout ticketLayout) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        for (PrintDocumentLine line : document.Lines) {
            if (line.Content instanceof Bitmap) {
                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap((Bitmap) line.Content);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                ticketLayout.addView(imageView);
            } else if (line.Content instanceof String) {
                TextView textView = new TextView(activity);
                textView.setText((String) line.Content);
                textView.setTextSize(18);
                textView.setTextColor(Color.BLACK);

                textView.setTypeface(Typeface.MONOSPACE);

                switch (line.Alignment) {
                    case LEFT:
                        textView.setGravity(Gravity.START);
                        break;
                    case CENTER:
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        textView.setGravity(Gravity.END);
                        break;
                }
                ticketLayout.addView(textView);
            }
        }
    }

    /**
     * Posts the print work to a Handler on the calling thread's looper, so the click handler
     * returns before printing starts. For a mixed betslip the regular ticket is sent 5000 ms after
     * the instant one, using the same Id rule as the preview.
     */
    private void createPrintJob() {
        Handler handler = new Handler();
        handler.post(() -> {
            Activity activity = getActivity();
            if (mBetslip.Instant != null) {
                PrinterAgent.printDocument(activity, PrinterAgent.printInstantTicket(activity, mBetslip));

                if (mBetslip.Instant.Id != mBetslip.Id && mBetslip.Id > 0) {
                    new Handler().postDelayed(() ->
                            PrinterAgent.printDocument(activity, PrinterAgent.printTicket(activity, mBetslip)), 5000);
                }
            } else {
                PrinterAgent.printDocument(activity, PrinterAgent.printTicket(activity, mBetslip));
            }
        });
    }

    /**
     * Filled in onViewCreated, and used by sendWA as the target package of the share intent.
     */
    private String waPackage = null;

    /**
     * Opens a form prefilled with the betslip's player name and phone. Confirming writes the edits
     * back into mBetslip, renders the preview to a PDF and shares it with waPackage. Cancelling
     * re-enables both buttons of the main view.
     */
    private void sendWA() {
        final Activity activity = getActivity();
        if (activity == null) return;

        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        // Not cancelable, so a back press or an outside tap cannot close the form without running
        // the button that re-enables the main view's buttons.
        dialog.setCancelable(false);

        final EditText edPlayerName = dialog.findViewById(R.id.editText1);
        final EditText edPlayerPhone = dialog.findViewById(R.id.editText2);

        edPlayerName.setText(mBetslip.PlayerName);
        edPlayerPhone.setText(mBetslip.PlayerPhone);

        dialog.findViewById(R.id.button1).setOnClickListener(v -> {
            dialog.dismiss();

            // The edits go into the shared betslip, so the next time the form opens it is
            // prefilled with them.
            mBetslip.PlayerName = edPlayerName.getText().toString();
            mBetslip.PlayerPhone = edPlayerPhone.getText().toString();

            ContentValues values = new ContentValues();

            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                    activity.getString(R.string.country_code) + edPlayerPhone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, edPlayerPhone.getText().toString());

            // The authority is the app package name plus ".provider", and it has to match the
            // FileProvider declared for the app.
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".provider",
                    getPdf());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/pdf");
            intent.setPackage(waPackage);
            activity.startActivity(intent);
        });

        dialog.findViewById(R.id.button2).setOnClickListener(v -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    /**
     * Draws the ticket preview layout onto a single PDF page sized to its measured size; a preview
     * measured at 720 by 2400 gives a 720 by 2400 page. The result goes to a temp file named "jb"
     * plus the betslip Id, so the preview must already be laid out. On an IOException the stack
     * trace is printed, and the returned file is null if creating it failed, or partly written if
     * writing failed.
     */
    public File getPdf() {
        // create a new document
        PdfDocument document = new PdfDocument();

        View content = mView.findViewById(R.id.llTicketPreview);

        // create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(content.getMeasuredWidth(),
                content.getMeasuredHeight(), 1).create();

        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);

        // draw the ticket preview on the page
        content.draw(page.getCanvas());

        // finish the page
        document.finishPage(page);

        File file = null;
        try {
            file = File.createTempFile("jb" + mBetslip.Id, ".pdf");

            document.writeTo(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Closing the document releases its resources; it happens only after the write attempt.
        document.close();

        return file;
    }

    /**
     * The betslip is kept by reference, so the name and phone edits in sendWA change the caller's
     * object.
     */
    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
