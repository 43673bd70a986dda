/*
 * Shows a dialog after a ticket is placed: it renders a preview of the betslip and offers print,
 * share as PDF to a messaging app, and close. setBetslip must be called before the view is
 * created, because onViewCreated builds the preview from mBetslip. Close only forwards to the
 * listener set with setOnDismissListener and does not dismiss the fragment itself. The share path
 * asks for name and phone, writes them into the betslip, draws the preview layout onto a one-page
 * PDF in a temp file, and sends it through a FileProvider URI.
 */
package com.lanvitix.quininha.classes;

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
    private DialogInterface.OnDismissListener mListener;

    /**
     * Guards against repeated print taps; it is cleared 3000 ms after a print starts.
     */
    private boolean printing = false;
    private Betslip mBetslip;

    /**
     * Set in onViewCreated; null there hides the share button. sendWA uses it as the target
     * package of the send intent.
     */
    private String waPackage = null;

    /**
     * setRetainInstance(true) keeps this fragment instance, and with it mBetslip and mListener,
     * across configuration changes.
     */
    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        dialog.setRetainInstance(true);
        return dialog;
    }

    public PostTicketRegistrationDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);

        // getDialog() is null when the fragment is not shown as a dialog. requestFeature has to
        // run before the window's content is set, which is why it is done here in onCreateView.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();

        if (activity == null) return;

        TextView tvTitle = mView.findViewById(R.id.textView23);

        tvTitle.setText(activity.getString(R.string.quininha_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        LinearLayout llTicketPreview = mView.findViewById(R.id.llTicketPreview);
        // The preview document is built once here from mBetslip. createPrintJob builds a fresh one
        // at print time instead of reusing it.
        PrintDocument document = PrinterAgent.printQuinaTicket(activity, mBetslip, true);

        llTicketPreview.removeAllViews();
        renderDocument(document, llTicketPreview);

        final Button buttonPrint = mView.findViewById(R.id.buttonPrint);
        final Button buttonWA = mView.findViewById(R.id.buttonWhatsapp);
        Button buttonClose = mView.findViewById(R.id.button23);

        // INVISIBLE, not GONE, keeps the button's space so the remaining buttons do not shift.
        if (PrinterAgent.PrinterAvailable) {
            buttonPrint.setVisibility(View.VISIBLE);

            buttonPrint.setOnClickListener(v -> {
            });
        } else {
            buttonPrint.setVisibility(View.INVISIBLE);
        }

        // The assignment inside the condition stores the package for sendWA as well as testing it.
        if ((waPackage = Globals.getWhatsappPackage(getActivity())) == null) {
            buttonWA.setVisibility(View.INVISIBLE);
        } else {
            buttonWA.setVisibility(View.VISIBLE);
            // Both buttons stay disabled while the name and phone form is open. Only its Cancel
            // button enables them again.
            buttonWA.setOnClickListener(view1 -> {
                buttonPrint.setEnabled(false);
                buttonWA.setEnabled(false);
                sendWA();
            });
        }

        // Passes null as the DialogInterface, so a listener must not rely on that argument.
        buttonClose.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDismiss(null);
            }
        });

        // This listener replaces any set earlier. A tap while printing is true is ignored. After
        // 3000 ms on the main looper only the flag is cleared; the enabled state of the buttons is
        // left as set here.
        buttonPrint.setOnClickListener(v -> {
            if (printing) {
                return;
            }

            printing = true;

            buttonPrint.setEnabled(false);
            buttonWA.setEnabled(false);

            createPrintJob();

            new Handler(activity.getMainLooper()).postDelayed(() -> printing = false, 3000);
        });

        // Runs after every listener is wired, so both buttons start enabled whatever state a
        // retained instance had.
        buttonPrint.setEnabled(true);
        buttonWA.setEnabled(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Bitmap lines become full-width ImageViews whose height follows the aspect ratio through
     * adjustViewBounds. String lines become black monospace 18sp TextViews with gravity taken from
     * line.Alignment. Any other content type is skipped, and an alignment outside the three cases
     * keeps the default gravity.
     */
    private void renderDocument(PrintDocument document, LinearLayout viewContainer) {
        FragmentActivity activity = getActivity();

        if (activity == null) return;

        for (PrintDocumentLine line : document.Lines) {
            if (line.Content instanceof Bitmap) {
                ImageView logo = new ImageView(activity);

                logo.setImageBitmap((Bitmap) line.Content);
                logo.setAdjustViewBounds(true);
                logo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                viewContainer.addView(logo);
            } else if (line.Content instanceof String) {
                TextView tv = new TextView(activity);

                tv.setText((String) line.Content);
                tv.setTextSize(18);
                tv.setTextColor(0xFF000000);
                tv.setTypeface(Typeface.MONOSPACE);

                switch (line.Alignment) {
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

                viewContainer.addView(tv);
            }
        }
    }

    private void createPrintJob() {
        // The work is posted to a Handler on the calling thread. getActivity is checked again
        // inside it because the fragment may have been detached before the post runs.
        new Handler().post(() -> {
            FragmentActivity activity = getActivity();

            if (activity == null) return;

            PrinterAgent.printDocument(activity, PrinterAgent.printQuinaTicket(activity, mBetslip, true));
        });
    }

    private void sendWA() {
        Activity activity = getActivity();

        if (activity == null) return;

        // Not cancelable, so only the OK or Cancel button closes the form.
        Dialog dialog = new Dialog(activity);

        dialog.setTitle(R.string.confirme_o_nome_e_telefone);
        dialog.setContentView(R.layout.print_ticket_form);
        dialog.setCancelable(false);

        EditText etName = dialog.findViewById(R.id.editText1);
        EditText etPhone = dialog.findViewById(R.id.editText2);

        etName.setText(mBetslip.PlayerName);
        etPhone.setText(mBetslip.PlayerPhone);

        Button buttonOk = dialog.findViewById(R.id.button1);
        Button buttonCancel = dialog.findViewById(R.id.button2);

        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();

            // Writes the edited values back into the shared betslip object before the PDF is
            // built.
            mBetslip.PlayerName = etName.getText().toString();
            mBetslip.PlayerPhone = etPhone.getText().toString();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, 1000);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, activity.getString(R.string.country_code) + etPhone.getText().toString());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
            values.put(ContactsContract.Data.DATA3, etPhone.getText().toString());

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws.
            Uri stream = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getPdf());

            Intent sendIntent = new Intent();
            // setPackage sends the intent straight to the detected messaging app instead of
            // showing a chooser.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, stream);
            sendIntent.setType("application/pdf");
            sendIntent.setPackage(waPackage);
            activity.startActivity(sendIntent);
        });

        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dialog.show();
    }

    /**
     * The page is sized to the preview layout's measured width and height in pixels, so the layout
     * must already have been measured on screen; draw then paints the view tree onto the page
     * canvas. The file goes to the default temp directory, named "jb" plus the betslip Id plus a
     * random part and ".pdf". If creating or writing the file throws IOException, the error is
     * logged and whatever file reference exists, possibly null, is returned.
     */
    public File getPdf() {
        PdfDocument document = new PdfDocument();

        View layout = mView.findViewById(R.id.llTicketPreview);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(layout.getMeasuredWidth(), layout.getMeasuredHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        layout.draw(page.getCanvas());

        document.finishPage(page);

        File file = null;

        try {
            file = File.createTempFile("jb" + mBetslip.Id, ".pdf");
            FileOutputStream fos = new FileOutputStream(file);
            document.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
        }

        document.close();

        return file;
    }

    public void setBetslip(com.lanvitix.quininha.classes.Betslip betslip) {
        mBetslip = betslip;
    }
}
