/*
 * A dialog fragment shown after a keno ticket is placed. It renders the betslip's print document
 * as an on-screen preview, made of image and text views. The print button sends a freshly built
 * ticket to PrinterAgent. The share button asks for the player's name and phone, saves them on the
 * betslip, draws the preview into a one-page PDF, and sends it to the app package found by
 * Globals.getWhatsappPackage. setBetslip must be called before the view is created, because
 * onViewCreated and every action read mBetslip. Close only calls the registered dismiss listener.
 */
package com.lanvitix.keno20.classes;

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
    /**
     * Retaining the instance keeps mBetslip, mListener and waPackage across activity recreation.
     * Only the view is rebuilt.
     */
    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        dialog.setRetainInstance(true);
        return dialog;
    }

    private DialogInterface.OnDismissListener mListener;
    private View mView;
    private Betslip mBetslip;
    /**
     * Blocks repeated print taps for 3 seconds after each print.
     */
    private boolean printing = false;
    /**
     * Filled in onViewCreated and used by sendWA as the only target package of the share intent.
     */
    private String waPackage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        if(getDialog() != null && getDialog().getWindow() != null) {
            // The window is made transparent and untitled, so only the inflated layout is visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if(activity == null)
            return;

        TextView keno20_ticket_ = mView.findViewById(R.id.textView23);
        keno20_ticket_.setText(activity.getString(R.string.keno20_ticket_));
        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        LinearLayout llTicketPreview = mView.findViewById(R.id.llTicketPreview);
        // The preview container is cleared before rendering, so a recreated view does not show the
        // ticket twice.
        llTicketPreview.removeAllViews();
        PrintDocument printDocument = PrinterAgent.printKeno20Ticket(activity, mBetslip, true);
        renderDocument(printDocument, llTicketPreview);

        Button buttonPrint = mView.findViewById(R.id.buttonPrint);
        Button buttonWhatsapp = mView.findViewById(R.id.buttonWhatsapp);
        Button buttonClose = mView.findViewById(R.id.button23);

        // Parte 1: Habilitar botão imprimir
        if(PrinterAgent.PrinterAvailable) {
            buttonPrint.setVisibility(View.VISIBLE);
            buttonPrint.setOnClickListener(view1 -> {

            });
        }
        else {
            buttonPrint.setVisibility(View.INVISIBLE);
        }

        // Parte 2: Habilitar botão whatsapp
        waPackage = Globals.getWhatsappPackage(getActivity());
        if(waPackage != null) {
            buttonWhatsapp.setVisibility(View.VISIBLE);
            buttonWhatsapp.setOnClickListener(view1 -> {
                // Both action buttons are disabled before sharing to prevent a second share. They
                // are re-enabled only when the share form is cancelled or the view is recreated.
                buttonPrint.setEnabled(false);
                buttonWhatsapp.setEnabled(false);

                sendWA();
            });
        }
        else {
            buttonWhatsapp.setVisibility(View.INVISIBLE);
        }

        // The listener receives null instead of a DialogInterface. The fragment does not dismiss
        // itself here.
        buttonClose.setOnClickListener(view1 -> {
            if(mListener != null)
                mListener.onDismiss(null);
        });

        // This listener replaces the one set inside the PrinterAgent.PrinterAvailable branch, and
        // it is attached even when the button is invisible. The flag clears after 3 seconds, but
        // the buttons are not re-enabled here.
        buttonPrint.setOnClickListener(view1 -> {
            if(printing)
                return;

            printing = true;
            buttonPrint.setEnabled(false);
            buttonWhatsapp.setEnabled(false);

            createPrintJob();

            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        // Every new view starts with both buttons enabled, even if they were disabled in an
        // earlier view.
        buttonPrint.setEnabled(true);
        buttonWhatsapp.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Bitmap lines become full-width images that keep their aspect ratio. String lines become
     * black monospace text of 18sp, placed by the line's Alignment. Lines with any other content
     * type are skipped.
     */
    private void renderDocument(PrintDocument printDocument, LinearLayout llTicketPreview) {
        FragmentActivity c = getActivity();
        if(c != null) {
            for (PrintDocumentLine pdl : printDocument.Lines) {
                if (pdl.Content instanceof Bitmap) {
                    ImageView imageView = new ImageView(c);
                    imageView.setImageBitmap((Bitmap) pdl.Content);
                    imageView.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(lp);
                    llTicketPreview.addView(imageView);
                } else if (pdl.Content instanceof String) {
                    TextView textView = new TextView(c);
                    textView.setText((String) pdl.Content);
                    textView.setTextSize(18);
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(Typeface.MONOSPACE);

                    switch (pdl.Alignment) {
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

                    llTicketPreview.addView(textView);
                }
            }
        }
    }

    private void createPrintJob() {
        // The job is posted, so it runs after the click handler returns. It builds a new document
        // rather than reusing the preview, and does nothing once the fragment has no activity.
        new Handler().post(() -> {
            FragmentActivity c = getActivity();
            if(c == null)
                return;

            PrinterAgent.printDocument(c, PrinterAgent.printKeno20Ticket(c, mBetslip, true));
        });
    }

    private void sendWA() {
        final Activity activity = getActivity();
        if(activity == null) return;

        // The form cannot be dismissed by back or an outside tap, so the user must pick confirm or
        // cancel. Only cancel re-enables the buttons.
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);

        final EditText editTextName = dialog.findViewById(R.id.editText1);
        final EditText editTextPhone = dialog.findViewById(R.id.editText2);

        editTextName.setText(mBetslip.PlayerName);
        editTextPhone.setText(mBetslip.PlayerPhone);

        dialog.findViewById(R.id.button1).setOnClickListener((v) -> {
            dialog.dismiss();

            // The edited name and phone are written back onto the shared betslip before the PDF is
            // made.
            mBetslip.PlayerName = editTextName.getText().toString();
            mBetslip.PlayerPhone = editTextPhone.getText().toString();

            final ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);

            //phone
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + editTextPhone.getText().toString());
            contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            contentValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, editTextPhone.getText().toString());

            // The authority must match a FileProvider declared as the package name plus
            // ".provider", and that provider must share the directory where getPdf creates its
            // temp file.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("application/pdf");
            // Setting the package sends the PDF straight to that app instead of showing a chooser.
            share.setPackage(waPackage);
            activity.startActivity(share);
        });
        dialog.findViewById(R.id.button2).setOnClickListener((v) -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });
        dialog.show();
    }

    /**
     * Builds one page sized to the preview's measured width and height, then draws the preview
     * into it. The preview must already be laid out, or the page will be empty. If the temp file
     * cannot be created the result is null.
     */
    public File getPdf() {
        PdfDocument document = new PdfDocument();
        View content = mView.findViewById(R.id.llTicketPreview);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(content.getMeasuredWidth(), content.getMeasuredHeight(), 1).create();

        PdfDocument.Page page = document.startPage(pageInfo);

        content.draw(page.getCanvas());
        document.finishPage(page);

        File filePath = null;
        try {
            filePath = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            document.writeTo(new FileOutputStream(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        document.close();

        return filePath;
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setBetslip(Betslip b) {
        mBetslip = b;
    }
}
