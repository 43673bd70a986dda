/*
 * Shows a betslip as a ticket preview inside a dialog fragment and lets the user print it or share
 * it as a PDF through WhatsApp. The caller uses create() and setBetslip() before the view is
 * built, because onViewCreated reads mBetslip to build the PrintDocument. That document is
 * rendered into llTicketPreview, and the print button sends the same document to PrinterAgent. The
 * WhatsApp button opens a name and phone form, and getPdf then draws the rendered preview into a
 * PDF that is sent to the package stored in waPackage.
 */
package com.lanvitix.ff.classes;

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
        DialogInterface.OnDismissListener mListener;
        /**
         * Guards against repeated print taps. It is set on a print click and cleared 3 seconds
         * later by a handler on the main looper.
         */
        private boolean printing = false;
        public PostTicketRegistrationDialog() {

        }

        /**
         * setRetainInstance(true) keeps this fragment instance across configuration changes, so
         * the betslip passed to setBetslip is still there when the view is rebuilt.
         */
        public static PostTicketRegistrationDialog create() {
            PostTicketRegistrationDialog dialog = new PostTicketRegistrationDialog();
            dialog.setRetainInstance(true);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.ff_post_ticket_placement, container,false);
            if(getDialog() != null && getDialog().getWindow() != null) {
                // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's
                // own background shows; the title feature is removed before the window's content
                // is set.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            return mView;
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Activity a = getActivity();

            // Without an attached activity, no preview is built and no buttons are wired.
            if(a == null)
                return;

            TextView title = mView.findViewById(R.id.textView23);
            final Button buttonPrint = mView.findViewById(R.id.buttonPrint);
            final Button buttonWA = mView.findViewById(R.id.buttonWhatsapp);
            final Button buttonClose = mView.findViewById(R.id.button23);

            title.setText(a.getString(R.string.ff_ticket_));

            mView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

            LinearLayout ll = mView.findViewById(R.id.llTicketPreview);
            // Clearing the container first keeps a recreated view from stacking a second copy of
            // the ticket.
            ll.removeAllViews();

            // Built by the same PrinterAgent call that createPrintJob uses, so the preview matches
            // what is printed.
            PrintDocument doc = PrinterAgent.printFutebolFacilTicket(a, mBetslip);
            renderDocument(doc, ll);

            // The print button shows only when PrinterAgent reports a printer; INVISIBLE still
            // keeps its space in the layout.
            if(PrinterAgent.PrinterAvailable) {
                buttonPrint.setVisibility(View.VISIBLE);
                buttonPrint.setOnClickListener(v -> {


                });
            }
            else
                buttonPrint.setVisibility(View.INVISIBLE);

            // Stores the WhatsApp package for sendWA to target; a null result hides the share
            // button.
            if((waPackage = Globals.getWhatsappPackage(getActivity())) != null) {
                buttonWA.setVisibility(View.VISIBLE);
                // Both buttons are disabled while sharing and are enabled again only when the share
                // form is cancelled or the view is recreated.
                buttonWA.setOnClickListener(v -> { buttonPrint.setEnabled(false); buttonWA.setEnabled(false); sendWA();});
            }
            else
                buttonWA.setVisibility(View.INVISIBLE);

            // Close does not dismiss the fragment itself; it passes null as the DialogInterface
            // and leaves dismissal to the listener.
            buttonClose.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onDismiss(null);
            });

            // A second tap while printing is true is ignored; both buttons are disabled here and
            // are not re-enabled by this listener.
            buttonPrint.setOnClickListener(view1 -> {

                if(printing)
                    return;

                printing = true;

                buttonPrint.setEnabled(false);
                buttonWA.setEnabled(false);

                createPrintJob();

                // For example, a tap at 0 ms queues the job and accepts taps again from 3000 ms,
                // although the buttons stay disabled.
                new Handler(a.getMainLooper()).postDelayed(() -> printing = false,3000);

            });

            // Runs on every view creation, which is how buttons disabled during a share become
            // usable again after recreation.
            buttonPrint.setEnabled(true);
            buttonWA.setEnabled(true);
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mListener = listener;
        }


        /**
         * Bitmap lines become full-width ImageViews that keep their aspect ratio through
         * adjustViewBounds; String lines become black 18sp TextViews; lines of any other content
         * type are skipped.
         */
        private void renderDocument(PrintDocument doc, LinearLayout ll) {
            FragmentActivity a = getActivity();

            if(a == null)
                return;

            for(PrintDocumentLine l : doc.Lines) {
                if(l.Content instanceof Bitmap) {
                    ImageView v = new ImageView(a);
                    v.setImageBitmap((Bitmap) l.Content);
                    v.setAdjustViewBounds(true);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll.addView(v);
                }
                else if(l.Content instanceof String) {
                    TextView tv = new TextView(a);
                    tv.setText((String) l.Content);
                    tv.setTextSize(18);
                    tv.setTextColor(Color.BLACK);

                    // Monospace keeps column-aligned ticket text lined up as it would be on the
                    // printer.
                    tv.setTypeface(Typeface.MONOSPACE);

                    // Alignment values outside these three cases leave the TextView's default
                    // gravity.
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

                    ll.addView(tv);
                }
            }
        }

        private void createPrintJob() {
            // Posting to the current thread's looper runs the print after the click handling has
            // returned.
            new Handler().post(()-> {
                Activity a = getActivity();

                // With an Instant part, printing happens only when its Id differs from a positive
                // betslip Id, and only after 5000 ms. For example, Id 42 with Instant.Id 43
                // prints, while Id 42 with Instant.Id 42 prints nothing on this path.
                if (mBetslip.Instant != null) {
                    if (mBetslip.Instant.Id != mBetslip.Id && mBetslip.Id > 0) {
                        // Betslip with an instant part of another id: print it after a delay
                        new Handler().postDelayed(() ->
                                PrinterAgent.printDocument(a,
                                        PrinterAgent.printFutebolFacilTicket(a, mBetslip)), 5000);
                    }
                } else {
                    PrinterAgent.printDocument(a, PrinterAgent.printFutebolFacilTicket(a, mBetslip));
                }
            });


        }

        /**
         * Set in onViewCreated; if it is null, the WhatsApp button is hidden and sendWA is never
         * reached.
         */
        private String waPackage = null;
        private void sendWA() {
            final Activity a = getActivity();

            if(a == null)
                return;

            final Dialog d = new Dialog(a);
            d.setTitle(R.string.confirme_o_nome_e_telefone);

            d.setContentView(R.layout.print_ticket_form);
            // Not cancelable, so only OK or Cancel can close the form; only Cancel re-enables the
            // print and share buttons.
            d.setCancelable(false);

            final EditText editName = d.findViewById(R.id.editText1);
            final EditText editPhone = d.findViewById(R.id.editText2);
            editName.setText(mBetslip.PlayerName);
            editPhone.setText(mBetslip.PlayerPhone);
            Button buttonOk = d.findViewById(R.id.button1);

            buttonOk.setOnClickListener(v -> {
                d.dismiss();
                // The edited name and phone are written back onto the betslip object supplied
                // through setBetslip.
                mBetslip.PlayerName = editName.getText().toString();
                mBetslip.PlayerPhone = editPhone.getText().toString();

                ContentValues values = new ContentValues();

                values.put(
                        ContactsContract.Data.RAW_CONTACT_ID,
                        1000);

                values.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        a.getString(R.string.country_code) + editPhone.getText().toString());

                values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);

                values.put(ContactsContract.CommonDataKinds.Phone.LABEL, editPhone.getText().toString());

                // The PDF is drawn from the preview already on screen, not rebuilt from the
                // betslip.
                File pdfTicket = getPdf();

                // The authority must match a FileProvider declared by the app, which turns the
                // temp file into a content URI that another app can open.
                Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".provider", pdfTicket);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("application/pdf");


                // Setting the package sends the PDF straight to WhatsApp instead of showing a
                // chooser.
                sendIntent.setPackage(waPackage);
                a.startActivity(sendIntent);
            });

            Button buttonCancel = d.findViewById(R.id.button2);

            buttonCancel.setOnClickListener(v -> { d.dismiss(); mView.findViewById(R.id.buttonPrint).setEnabled(true); mView.findViewById(R.id.buttonWhatsapp).setEnabled(true); });

            d.show();
        }

        /**
         * Uses the preview's measured size, so it works only after layout has run. A preview
         * measured at 600 by 1800 pixels gives a single 600 by 1800 point page.
         */
        public File getPdf() {
            PdfDocument document = new PdfDocument();

            View ll = mView.findViewById(R.id.llTicketPreview);

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(ll.getMeasuredWidth(),
                    ll.getMeasuredHeight(), 1).create();

            PdfDocument.Page p = document.startPage(pageInfo);

            ll.draw(p.getCanvas());
            document.finishPage(p);

            File f = null;

            try {
                // Creates the file in the default temp directory with a name like jb42 plus a
                // random part and .pdf for Id 42. If creation fails, f stays null.
                f = File.createTempFile("jb" + mBetslip.Id, ".pdf");
                FileOutputStream fos = new FileOutputStream(f);
                document.writeTo(fos);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs whether or not writing succeeded, releasing the PdfDocument's page resources.
            document.close();

            return f;
        }


        /**
         * Must be called before the view is created, because onViewCreated builds the preview from
         * this betslip.
         */
        public void setBetslip(Betslip betslip) {
            mBetslip = betslip;
        }
    }
