/*
 * Shows the result of a freshly placed ticket in a dialog: the betslip from setBetslip is turned
 * into a printable document by PrinterAgent and drawn as a preview. The preview can be sent to a
 * printer or shared with WhatsApp as a one-page PDF made from the preview view. Printing and
 * sharing are offered only when a printer or a WhatsApp package is found. Closing goes through the
 * listener from setOnDismissListener, so the caller must call setBetslip and setOnDismissListener
 * before the dialog is shown.
 */
package com.lanvitix.lotinha.classes;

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
 * Cria um diálogo com o status do ticket recém emitido
 */
public class PostTicketRegistrationDialog extends DialogFragment {
    /**
     * Guards against repeated print clicks; set on a click and cleared on the main looper 3000 ms
     * later.
     */
    private boolean printing = false;

    private Betslip mBetslip;
    /**
     * Package name from Globals.getWhatsappPackage; null hides the share button, and otherwise it
     * pins the share intent to that app.
     */
    private String waPackage = null;
    private View mView;
    private DialogInterface.OnDismissListener mListener;

    /**
     * Retaining the instance keeps mBetslip and mListener across configuration changes, because
     * they are set through setters and not through fragment arguments.
     */
    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // Clears the window background and removes the title bar so only the inflated layout
        // shows.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stops early if the fragment is no longer attached, leaving the buttons without handlers.
        final Activity activity = getActivity();
        if(activity == null) return;

        // cria o título
        TextView textView23 = mView.findViewById(R.id.textView23);
        textView23.setText(activity.getString(R.string.lotinho_ticket_));

        //create, view and complete the ticket preview
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        final LinearLayout ll = mView.findViewById(R.id.llTicketPreview);
        ll.removeAllViews();
        // mBetslip must already be set here; the final argument true is also passed when printing,
        // so the preview and the printed ticket come from the same call.
        PrintDocument printDocument = PrinterAgent.printLotinhoTicket(activity, mBetslip, true);
        renderDocument(printDocument, ll);

        final Button printButton = mView.findViewById(R.id.buttonPrint);
        final Button whatsappButton = mView.findViewById(R.id.buttonWhatsapp);
        Button closeButton = mView.findViewById(R.id.button23);

        //setup action buttons
        //if no printer found, hide the print button
        if(PrinterAgent.PrinterAvailable) {
            printButton.setVisibility(View.VISIBLE);
            printButton.setOnClickListener((v) -> {
            });
        }
        else printButton.setVisibility(View.INVISIBLE);

        //if no Whatsapp found, hide the button. Otherwise, we can set the default package.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if(waPackage != null) {
            whatsappButton.setVisibility(View.VISIBLE);
            // Both buttons are disabled while the contact form is open; only its cancel button
            // enables them again.
            whatsappButton.setOnClickListener(view1 -> {
                printButton.setEnabled(false);
                whatsappButton.setEnabled(false);

                sendWA();
            });
        }
        else whatsappButton.setVisibility(View.INVISIBLE);

        //close will dismiss the dialog
        closeButton.setOnClickListener((v) -> {
            // The dialog does not dismiss itself; the owner's listener gets a null DialogInterface
            // and must close it.
            if(mListener != null) mListener.onDismiss(null);
        });

        //create the print job
        printButton.setOnClickListener((v) -> {
            // A second tap within the 3 seconds is ignored even if the first job has finished. The
            // buttons stay disabled after printing.
            if(printing) return;
            printing = true;
            printButton.setEnabled(false);
            whatsappButton.setEnabled(false);
            createPrintJob();
            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        //set the buttons as enabled
        printButton.setEnabled(true);
        whatsappButton.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Turns each line of the document into a view in ll, top to bottom. Bitmap lines become
     * full-width images whose height follows the aspect ratio. String lines become black 18sp
     * monospace text aligned by the line's Alignment. Content of any other type is skipped.
     */
    private void renderDocument(PrintDocument document, LinearLayout ll) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            for(PrintDocumentLine i : document.Lines) {
                if(i.Content instanceof Bitmap) {
                    ImageView view = new ImageView(activity);
                    view.setImageBitmap((Bitmap) i.Content);
                    view.setAdjustViewBounds(true);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ll.addView(view);
                }
                else if(i.Content instanceof String) {
                    TextView textView = new TextView(activity);
                    textView.setText(((String) i.Content));
                    textView.setTextSize(18);
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(Typeface.MONOSPACE);
                    switch (i.Alignment) {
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
                    ll.addView(textView);
                }
            }
        }
    }

    private void createPrintJob() {
        // Builds the document again and does not reuse the preview. The activity is checked again
        // inside the posted task because the fragment may have been detached before it runs.
        new Handler().post(() -> {
            final FragmentActivity activity = getActivity();
            if(activity == null) return;
            PrintDocument printDocument = PrinterAgent.printLotinhoTicket(activity, mBetslip, true);
            PrinterAgent.printDocument(activity, printDocument);
        });
    }

    /**
     * Asks for the player's name and phone, prefilled from the betslip, before sharing. Confirming
     * writes the edited values back into mBetslip, which is the object the caller passed in.
     */
    private void sendWA() {
        final Activity activity = getActivity();
        if(activity == null) return;
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);
        final EditText editText1 = dialog.findViewById(R.id.editText1);
        final EditText editText2 = dialog.findViewById(R.id.editText2);
        editText1.setText(mBetslip.PlayerName);
        editText2.setText(mBetslip.PlayerPhone);
        dialog.findViewById(R.id.button1).setOnClickListener((v1) -> {
            dialog.dismiss();

            mBetslip.PlayerName = editText1.getText().toString();
            mBetslip.PlayerPhone = editText2.getText().toString();

            int rawContactId = 1000; /* ID of the contact you want to add the number to */
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + editText2.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editText2.getText().toString());
            // The authority is the app package plus ".provider", so a FileProvider with that
            // authority must be declared for the PDF to be shared.
            final Uri path = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setType("application/pdf");
            // Limits the share to the detected WhatsApp package, so no app chooser is shown.
            intent.setPackage(waPackage);
            activity.startActivity(intent);
        });
        dialog.findViewById(R.id.button2).setOnClickListener((v1) -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });
        dialog.show();
    }

    /**
     * Renders the current preview layout into a single PDF page the size of its measured width and
     * height. It therefore only has content after the preview has been laid out. Returns null if
     * the temp file could not be created.
     */
    public File getPdf() {
        File pdf = null;
        PdfDocument document = new PdfDocument();
        View content = mView.findViewById(R.id.llTicketPreview);
        // create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(content.getMeasuredWidth(), content.getMeasuredHeight(), 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);
        content.draw(page.getCanvas());
        // finish the page
        document.finishPage(page);
        try {
            // output the result somewhere
            pdf = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            document.writeTo(new FileOutputStream(pdf));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // close the document
        document.close();
        return pdf;
    }

    /**
     * Must be called before the dialog is shown, because onViewCreated builds the preview from
     * this betslip.
     */
    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
