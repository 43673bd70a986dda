/*
 * Shows a preview of a raffle ticket for the Betslip given to setBetslip and offers print,
 * WhatsApp share and close buttons. onViewCreated builds the preview with
 * PrinterAgent.printRifaTicket, and renderDocument turns each line into an ImageView or TextView.
 * Because it reads mBetslip, setBetslip has to come before the view is created. Print builds the
 * same document again and hands it to PrinterAgent.printDocument. Share opens a form to confirm
 * name and phone, copies them into the betslip, draws the preview layout into a one-page PDF
 * through getPdf and sends it to the WhatsApp package through a FileProvider URI. Close only calls
 * the listener set with setOnDismissListener.
 */
package com.lanvitix.rifa.classes;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

    private View mView;
    private Betslip mBetslip;
    private DialogInterface.OnDismissListener mListener;
    private boolean printing = false;

    /**
     * Package name from Globals.getWhatsappPackage; null hides the share button, otherwise sendWA
     * targets it with setPackage.
     */
    private String waPackage = null;

    public PostTicketRegistrationDialog() {}

    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        // Retained so fields such as mBetslip and mListener survive the activity being re-created.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window.requestFeature has to run before the window's content is set, which is why it
            // happens while the view is being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity act = getActivity();
        if(act == null) return;


        ((TextView)mView.findViewById(R.id.textView23)).setText(act.getString(R.string.rifa_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        LinearLayout ll = mView.findViewById(R.id.llTicketPreview);
        ll.removeAllViews();
        // Uses the same call as createPrintJob, so the preview matches what gets printed.
        PrintDocument document = PrinterAgent.printRifaTicket(act, mBetslip, true);
        renderDocument(document, ll);

        Button bPrint = mView.findViewById(R.id.buttonPrint);
        Button bWhatsapp = mView.findViewById(R.id.buttonWhatsapp);
        Button bClose = mView.findViewById(R.id.button23);

        if(PrinterAgent.PrinterAvailable){
            bPrint.setVisibility(View.VISIBLE);
            bPrint.setOnClickListener(v -> {

            });
        }else{
            // INVISIBLE keeps the button's layout space, so the other buttons do not shift.
            bPrint.setVisibility(View.INVISIBLE);
        }

        waPackage = Globals.getWhatsappPackage(getActivity());
        if(waPackage != null){
            bWhatsapp.setVisibility(View.VISIBLE);
            bWhatsapp.setOnClickListener(v -> {
                // Both buttons stay disabled after sharing; only cancelling the form enables them again.
                bPrint.setEnabled(false);
                bWhatsapp.setEnabled(false);
                sendWA();
            });
        }else{
            bWhatsapp.setVisibility(View.INVISIBLE);
        }

        bClose.setOnClickListener(v -> {
            // Passes null as the DialogInterface, so the listener cannot rely on it; the fragment
            // itself is not dismissed here.
            if(mListener != null) mListener.onDismiss(null);
        });

        bPrint.setOnClickListener(v -> {
            // The flag blocks repeated taps for 3000 ms; after that it clears, but both buttons
            // stay disabled until the view is created again.
            if(printing) return;
            printing = true;

            bPrint.setEnabled(false);
            bWhatsapp.setEnabled(false);

            //send to printing
            createPrintJob();

            new Handler(act.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        // Both buttons start enabled every time the view is built, including when a retained
        // instance gets a new view.
        bPrint.setEnabled(true);
        bWhatsapp.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }



    /**
     * Bitmap lines become full-width ImageViews whose height follows the image's aspect ratio.
     * String lines become black 18sp monospace TextViews aligned by Alignment. Lines with any
     * other content type are skipped.
     */
    private void renderDocument(PrintDocument document, LinearLayout container){
        Activity act = getActivity();
        if(act == null) return;

        for(PrintDocumentLine l : document.Lines){
            if(l.Content instanceof Bitmap){
                ImageView img = new ImageView(act);
                img.setImageBitmap((Bitmap) l.Content);
                img.setAdjustViewBounds(true);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                img.setLayoutParams(p);
                container.addView(img);
            }
            else if(l.Content instanceof String){
                TextView tv = new TextView(act);
                tv.setText((String) l.Content);
                tv.setTextSize(18);
                tv.setTextColor(Color.BLACK);
                tv.setTypeface(Typeface.MONOSPACE);
                switch (l.Alignment){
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

                container.addView(tv);
            }
        }

    }


    private void createPrintJob() {
        // The activity is read when the posted task runs, so a fragment detached by then prints
        // nothing.
        new Handler().post(() -> {
            FragmentActivity act = getActivity();
            if (act == null) return;


            PrintDocument pd = PrinterAgent.printRifaTicket(act, mBetslip, true);
            PrinterAgent.printDocument(act, pd);
        });
    }

    private void sendWA() {
        Activity act = getActivity();
        if (act == null) return;


        Dialog dialog = new Dialog(act);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        // Not cancelable, so the form closes only through its two buttons.
        dialog.setCancelable(false);

        EditText etName = dialog.findViewById(R.id.editText1);
        EditText etPhone = dialog.findViewById(R.id.editText2);

        etName.setText(mBetslip.PlayerName);
        etPhone.setText(mBetslip.PlayerPhone);

        // The edited name and phone are written to mBetslip before the PDF is made; the PDF itself
        // is drawn from the preview rendered in onViewCreated.
        dialog.findViewById(R.id.button1).setOnClickListener((v) -> {
            dialog.dismiss();
            mBetslip.PlayerName = etName.getText().toString();
            mBetslip.PlayerPhone = etPhone.getText().toString();

            // contact values are built but not stored anywhere
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, act.getString(R.string.country_code) + etPhone.getText().toString());
            contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            contentValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, etPhone.getText().toString());

            //PDF
            Uri data = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", getPdf());
            Intent sharingIntent = new Intent();

            sharingIntent.setAction(Intent.ACTION_SEND);
            // EXTRA_STREAM carries the FileProvider URI built above. Its authority, the package
            // name plus ".provider", must match a FileProvider declared in the manifest whose
            // paths cover the temp file from getPdf.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, data);
            sharingIntent.setType("application/pdf");
            //PDF

            sharingIntent.setPackage(waPackage);
            // setPackage limits the share to the package found in onViewCreated.
            act.startActivity(sharingIntent);
        });

        dialog.findViewById(R.id.button2).setOnClickListener(v -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }


    /**
     * Draws the preview layout onto a single PDF page sized to its measured width and height, one
     * view pixel per PDF point, and writes it to a temp file. The layout must already be measured,
     * because PageInfo.Builder rejects a zero width or height. Returns null when the temp file
     * cannot be created; if writing fails, the file exists but may be incomplete.
     */
    public File getPdf() {
        File tmp = null;

        // create a new document
        PdfDocument document = new PdfDocument();

// create a page description
        LinearLayout content = mView.findViewById(R.id.llTicketPreview);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(content.getMeasuredWidth(), content.getMeasuredHeight(), 1).create();

// start a page
        PdfDocument.Page page = document.startPage(pageInfo);

// draw the ticket preview on the page
        View view = content;
        view.draw(page.getCanvas());

// finish the page
        document.finishPage(page);

// write the document content
        try {
            // The prefix "jb" plus the betslip Id always meets createTempFile's three-character
            // minimum, and the random part it adds keeps names unique.
            tmp = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            document.writeTo(new FileOutputStream(tmp));
        } catch (IOException e) {
            e.printStackTrace();
        }
// close the document
        document.close();

        return tmp;
    }

    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
