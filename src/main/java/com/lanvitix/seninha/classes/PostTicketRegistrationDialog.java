/*
 * Shows a finished ticket as a preview inside a retained DialogFragment, with options to print it
 * or share it to WhatsApp as a PDF. setBetslip must be called before the view is created, because
 * onViewCreated renders the preview from PrinterAgent.printSenaTicket for that betslip. Printing
 * generates a new ticket document and sends it to PrinterAgent. Sharing first confirms the
 * player's name and phone in a form, writes them back to the betslip, then snapshots the preview
 * layout into a one-page PDF. Close only calls the registered OnDismissListener and does not
 * remove the fragment itself.
 */
package com.lanvitix.seninha.classes;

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
    private Betslip mBetslip;
    private View mView;
    private DialogInterface.OnDismissListener mListener;
    private boolean printing = false;
    private String waPackage = null;

    /**
     * Retaining the instance keeps mBetslip and the listener across configuration changes, since
     * neither is saved to the Bundle.
     */
    public static PostTicketRegistrationDialog create(){
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        if(getDialog()!= null) {
            if(getDialog().getWindow() != null){
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if(activity==null) return;

        final TextView tvTitle = mView.findViewById(R.id.textView23);
        final LinearLayout llPreview;
        tvTitle.setText(activity.getString(R.string.seninha_ticket_));
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
        llPreview = mView.findViewById(R.id.llTicketPreview);
        llPreview.removeAllViews();
        // The preview is rendered once from a document generated with the third argument true;
        // getPdf later draws these same views.
        renderDocument(PrinterAgent.printSenaTicket(activity, mBetslip, true),llPreview);

        final Button btnPrint, btnClose, btnWa;
        btnPrint = mView.findViewById(R.id.buttonPrint);
        btnWa = mView.findViewById(R.id.buttonWhatsapp);
        btnClose = mView.findViewById(R.id.button23);

        // Print is offered only when PrinterAgent reports a printer. INVISIBLE keeps the button's
        // layout space.
        if(PrinterAgent.PrinterAvailable){
            btnPrint.setVisibility(View.VISIBLE);
            btnPrint.setOnClickListener((v)->{});
        } else {
            btnPrint.setVisibility(View.INVISIBLE);
        }
        // Sharing needs the WhatsApp package name from Globals; the same name is the target of the
        // share intent in sendWA.
        waPackage = Globals.getWhatsappPackage(getActivity());
        if(waPackage != null) {
            btnWa.setVisibility(View.VISIBLE);
            btnWa.setOnClickListener((v -> {
                // Print and share are disabled while the share form is open; only cancelling
                // the form enables them again.
                btnPrint.setEnabled(false);
                btnWa.setEnabled(false);
                sendWA();
            }));
        } else {
            btnWa.setVisibility(View.INVISIBLE);
        }

        // Passes null as the DialogInterface, so the listener cannot rely on that argument.
        btnClose.setOnClickListener((v)-> {
            if(mListener!=null)mListener.onDismiss(null);
        });

        // The flag blocks re-entry until 3 seconds after the tap. Both buttons are disabled here
        // and are not enabled again by this handler.
        btnPrint.setOnClickListener((v)-> {
            if(printing)return;
            printing = true;
            btnPrint.setEnabled(false);
            btnWa.setEnabled(false);

            createPrintJob();

            new Handler(activity.getMainLooper()).postDelayed(()-> printing = false, 3000);
        });

        // Both buttons start enabled, even when hidden.
        btnPrint.setEnabled(true);
        btnWa.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mListener = listener;
    }

    /**
     * Appends one view per document line, in order. Bitmap content becomes a full-width ImageView
     * that keeps its aspect ratio. String content becomes a black monospace TextView at size 18,
     * aligned by the line's Alignment. Any other content type is skipped, and the caller must
     * clear llDocument first or views accumulate.
     */
    private void renderDocument(PrintDocument document, LinearLayout llDocument){
        FragmentActivity activity = getActivity();
        if(activity==null) return;
        for(PrintDocumentLine line : document.Lines){
            if(line.Content instanceof  Bitmap){
                ImageView iv = new ImageView(activity);
                iv.setImageBitmap((Bitmap) line.Content);
                iv.setAdjustViewBounds(true);
                iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llDocument.addView(iv);
            } else if(line.Content instanceof String){
                TextView tv = new TextView(activity);
                tv.setText((String) line.Content);
                tv.setTextSize(18);
                tv.setTextColor(Color.BLACK);
                tv.setTypeface(Typeface.MONOSPACE);
                switch (line.Alignment){
                    case CENTER:tv.setGravity(Gravity.CENTER_HORIZONTAL);break;
                    case LEFT:tv.setGravity(Gravity.START);break;
                    case RIGHT:tv.setGravity(Gravity.END);break;
                }
                llDocument.addView(tv);
            }
        }
    }

    /**
     * Posting defers the work to a later pass of the looper. The activity is checked again when
     * the work runs, because the fragment may have detached by then.
     */
    private void createPrintJob(){
        new Handler().post(()-> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            PrinterAgent.printDocument(activity, PrinterAgent.printSenaTicket(activity, mBetslip, true));
        });
    }

    /**
     * Back presses and outside taps cannot close the form, so its two buttons are the only way out
     * of it.
     */
    private void sendWA(){
        Activity activity = getActivity();
        if(activity==null) return;
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);
        EditText name = dialog.findViewById(R.id.editText1);
        EditText phone = dialog.findViewById(R.id.editText2);
        name.setText(mBetslip.PlayerName);
        phone.setText(mBetslip.PlayerPhone);
        // The edited name and phone are written into the betslip before sharing, so they persist
        // on the shared Betslip object.
        dialog.findViewById(R.id.button1).setOnClickListener((v2)->{
            dialog.dismiss();
            mBetslip.PlayerName = name.getText().toString();
            mBetslip.PlayerPhone = phone.getText().toString();

            final int contactId = 1000;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code)+phone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, phone.getText().toString());

            // The FileProvider authority must match a provider declared in the manifest as the
            // package name plus ".provider", or getUriForFile throws. setPackage restricts the
            // share to the WhatsApp package found earlier.
            File pdf = getPdf();
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", pdf);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("application/pdf");
            shareIntent.setPackage(waPackage);
            activity.startActivity(shareIntent);
        });
        dialog.findViewById(R.id.button2).setOnClickListener((b)->{
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });
        dialog.show();
    }

    /**
     * Draws the preview layout onto one PDF page sized to its measured width and height, so it
     * relies on the preview having been laid out. The file goes to the default temp directory,
     * with a name that starts with "jb" plus the betslip id. If writing fails, the exception is
     * logged and the returned File may be null or incomplete.
     */
    public File getPdf(){
        PdfDocument doc = new PdfDocument();
        View head = mView.findViewById(R.id.llTicketPreview);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(head.getMeasuredWidth(), head.getMeasuredHeight(), 1).create();
        PdfDocument.Page page = doc.startPage(pageInfo);

        head.draw(page.getCanvas());
        doc.finishPage(page);

        File pdf = null;
        try {
            pdf = File.createTempFile("jb"+mBetslip.Id, ".pdf");
            doc.writeTo(new FileOutputStream(pdf));
        } catch (IOException e) {
            e.printStackTrace();
        }
        doc.close();
        return pdf;
    }

    /**
     * The betslip is held by reference, so name and phone edits in sendWA change the caller's
     * object.
     */
    public void setBetslip(Betslip betslip){
        mBetslip = betslip;
    }
}
