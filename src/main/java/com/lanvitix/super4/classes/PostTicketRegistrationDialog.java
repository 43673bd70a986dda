/*
 * Shows a preview of a Super4 betslip ticket and lets the user print it or send it as a PDF
 * through WhatsApp. setBetslip must be called before the view is created, because onViewCreated
 * builds the ticket from mBetslip through PrinterAgent, and renderDocument turns each document
 * line into a TextView or an ImageView. Printing is limited by a three-second flag. The WhatsApp
 * path opens a name-and-phone form, writes the rendered preview to a temporary PDF with getPdf,
 * and shares that file with the detected WhatsApp package. The close button reports to the
 * listener set with setOnDismissListener and does not dismiss the dialog itself.
 */
package com.lanvitix.super4.classes;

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

    private View mView;
    private Betslip mBetslip;
    private DialogInterface.OnDismissListener mListener;
    /**
     * True for three seconds after a print starts; print taps in that window are ignored.
     */
    private boolean printing = false;
    /**
     * WhatsApp package name found on the device; null hides the WhatsApp button.
     */
    private String waPackage=null;

    /**
     * Static method to return an instance of the alert dialog box class
     * @return This fragment
     */
    public static PostTicketRegistrationDialog create() {
        PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
        // Keeps this instance, and so mBetslip and the listener, across configuration changes.
        dialog.setRetainInstance(true);
        return dialog;
    }

    /**
     * Creates a default view and returns the view
     *
     * @param inflater           LayoutInflater used to inflate and return view
     * @param container          Container view that display the layout
     * @param savedInstanceState Bundle Object
     * @return View created in method
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.post_ticket_placement, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//Removes title of dialog
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        Activity activity = getActivity();
        // If the fragment is detached, nothing is wired up.
        if (activity == null)
            return;


        TextView tv = mView.findViewById(R.id.textView23);
        tv.setText(activity.getString(R.string.super4_ticket_));

        mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

        LinearLayout ll = mView.findViewById(R.id.llTicketPreview);
        // Clears any earlier preview so a recreated view does not show the lines twice.
        ll.removeAllViews();

        // Uses the same builder as createPrintJob, so the preview matches the printed ticket.
        PrintDocument d = PrinterAgent.printSuper4Ticket(activity, mBetslip);
        renderDocument(d, ll);

        final Button printBtn = mView.findViewById(R.id.buttonPrint);
        final Button whatsappBtn = mView.findViewById(R.id.buttonWhatsapp);
        Button closeBtn = mView.findViewById(R.id.button23);

        if (PrinterAgent.PrinterAvailable) {
            printBtn.setVisibility(View.VISIBLE);
            printBtn.setOnClickListener((v) -> {
            });
        } else {
            printBtn.setVisibility(View.INVISIBLE);
        }

        waPackage = Globals.getWhatsappPackage(getActivity());
        if (waPackage != null){
            whatsappBtn.setVisibility(View.VISIBLE);
            whatsappBtn.setOnClickListener((v) -> {
                // Both buttons stay disabled while the WhatsApp form is open; only the form's
                // cancel button enables them again.
                printBtn.setEnabled(false);
                whatsappBtn.setEnabled(false);
                sendWA();
            });
        }else{
            whatsappBtn.setVisibility(View.INVISIBLE);
        }

        closeBtn.setOnClickListener((v) -> {
            if (mListener != null)
                mListener.onDismiss(null);
        });

        // This listener replaces the one set above, so it is the one that runs on a print tap.
        printBtn.setOnClickListener((v) -> {
            if (printing) return;//only allow one print every three seconds
            printing = true;
            printBtn.setEnabled(false);
            whatsappBtn.setEnabled(false);
            createPrintJob();

            // Handler on the main Looper clears the flag after 3000 ms, which allows the next
            // print.
            Handler h = new Handler(activity.getMainLooper());
            h.postDelayed(() -> {
                printing = false;
            }, 3000);

        });
        // Both buttons start enabled, whether or not they are visible.
        printBtn.setEnabled(true);
        whatsappBtn.setEnabled(true);
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    private void renderDocument(PrintDocument txt, LinearLayout llContainer) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Lines whose content is neither a String nor a Bitmap add no view.
        for (PrintDocumentLine l : txt.Lines) {

            if (l.Content instanceof String) {
                TextView tv = new TextView(activity);
                tv.setText((String) l.Content);
                tv.setTextSize(18f);
                tv.setTextColor(Color.BLACK);
                tv.setTypeface(Typeface.MONOSPACE);
                // Any other alignment value keeps the TextView's default gravity.
                switch (l.Alignment) {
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
                llContainer.addView(tv);
            } else if (l.Content instanceof Bitmap) {
                ImageView iv = new ImageView(activity);

                iv.setImageBitmap((Bitmap) l.Content);
                // Full container width with adjustViewBounds lets the height follow the bitmap's
                // aspect ratio.
                iv.setAdjustViewBounds(true);
                iv.setLayoutParams(new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llContainer.addView(iv);
            }


        }
    }

    private void createPrintJob() {
        Handler h = new Handler();
        // Deferred to a later message, so the activity is checked again when it runs, in case the
        // fragment detached in between.
        h.post(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                // Builds the document again from mBetslip instead of reusing the preview views.
                PrinterAgent.printDocument(activity, PrinterAgent.printSuper4Ticket(activity, mBetslip));
            }
        });


    }

    private void sendWA(){
        Activity activity =getActivity();
        if (activity == null)
            return;
        Dialog dlg = new Dialog(activity);
        dlg.setTitle(R.string.confirme_o_nome_e_telefone);
        dlg.setContentView(R.layout.print_ticket_form);
        // Not cancelable, so the user has to choose one of the two buttons, which decide whether
        // the main buttons are enabled again.
        dlg.setCancelable(false);
        final EditText etName = dlg.findViewById(R.id.editText1);
        final EditText etPhone = dlg.findViewById(R.id.editText2);
        etName.setText(mBetslip.PlayerName);
        etPhone.setText(mBetslip.PlayerPhone);
        dlg.findViewById(R.id.button1).setOnClickListener((v) -> {
            dlg.dismiss();
            // Edited name and phone are written back to the betslip, so the next form starts with
            // them.
            mBetslip.PlayerName = etName.getText().toString();
            mBetslip.PlayerPhone = etPhone.getText().toString();

            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 1000);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER,activity.getString(R.string.country_code) + etPhone.getText().toString());
            contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, 0);
            contentValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, etPhone.getText().toString());

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app; the file comes from getPdf, which draws the current preview.
            Uri u = FileProvider.getUriForFile(activity,  activity.getPackageName() + ".provider", getPdf());
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,u);
            intent.setType("application/pdf");

            // Limits the share to the WhatsApp package, so no app chooser appears.
            intent.setPackage(waPackage);

            activity.startActivity(intent);
        });

        dlg.findViewById(R.id.button2).setOnClickListener((v) -> {
            dlg.dismiss();
            mView.findViewById(R.id.buttonPrint).setEnabled(true);
            mView.findViewById(R.id.buttonWhatsapp).setEnabled(true);
        });

        dlg.show();




    }
    public File getPdf(){
        PdfDocument document = new PdfDocument();

        View view = mView.findViewById(R.id.llTicketPreview);
        // The page takes the preview's measured pixel size, so this only gives a full page after
        // the view has been laid out; before that both sizes are zero.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(view.getMeasuredWidth(), view.getMeasuredHeight(), 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);

        // Draws the preview hierarchy onto the page canvas at one PDF unit per pixel.
        view.draw(page.getCanvas());

        // finish the page
        document.finishPage(page);
        // write the document content
        File targetFile = null;
        try {
            // Temp file name starts with "jb" plus the betslip Id; for example, Id 57 gives a name
            // starting with "jb57" and ending in ".pdf".
            targetFile = File.createTempFile("jb"+mBetslip.Id,".pdf");
            document.writeTo(new FileOutputStream(targetFile));
        } catch (IOException e) {
            // On an I/O error, the stack trace is printed and the method returns whatever file
            // reference it has, possibly null.
            e.printStackTrace();
        }
        // close the document
        document.close();
        return targetFile;
    }


    /**
     * Must be called before the dialog is shown, because onViewCreated reads mBetslip right away.
     */
    public void setBetslip(Betslip betslip) {
        mBetslip = betslip;
    }
}
