/*
 * Offers a product app for download by showing a dialog with a tappable link to its APK. Each
 * downloadAndInstall method only picks the address, in most cases from a NetServices constant.
 * Tapping the link opens the address through ACTION_VIEW, which leaves the download and
 * installation to whatever app handles it, and closes the dialog.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;

import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;

public class ProductInstaller {
    private static final String TAG = "ProductInstaller";
    private final Activity context;

    public ProductInstaller(Activity context) {
        this.context = context;
    }
    
    public void downloadAndInstallSports() {
        showUpdateDialog(NetServices.SPORTS_APK_PATH);
    }

    public void downloadAndInstallSeninha() {
        showUpdateDialog(NetServices.SENA_APK_PATH);
    }

    public void downloadAndInstallQuininha() {
        showUpdateDialog(NetServices.QUINA_APK_PATH);
    }

    public void downloadAndInstallKeno() {
        showUpdateDialog(NetServices.KENO_APK_PATH);
    }

    public void downloadAndInstallBingo() {
        showUpdateDialog(NetServices.BINGO_APK_PATH);
    }

    public void downloadAndInstallLotinha() {
        showUpdateDialog("https://www.apkhost.example/apk/Terminal3L.apk");
    }

    /**
     * If the layout lacks the link view, the dialog still shows but gives no way to open the
     * address.
     */
    private void showUpdateDialog(String downloadUrl) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.update_dialog);

        TextView tvVersionName = dialog.findViewById(R.id.textView95);
        if (tvVersionName != null) {
            // Html.fromHtml only styles the address as link text; the click listener is what opens
            // it.
            tvVersionName.setText(Html.fromHtml("<a href=" + downloadUrl + ">" + downloadUrl + "</a>"));
            tvVersionName.setOnClickListener(v -> {
                Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                context.startActivity(openUrl);
                dialog.dismiss();
            });
        }

        dialog.show();
    }
}
