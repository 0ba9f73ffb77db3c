/*
 * Handles several FamilleActivity buttons with one listener class, choosing the action from the
 * kind passed at construction. The actions are opening the add-category dialog, closing the
 * screen, showing a kitchen-printer dialog, taking a photo, clearing the chosen photo, or, for any
 * other kind, dismissing activity.dialog. The photo cases share the activity's dialogPhotoPath,
 * which CategorySaveListener later stores as the category image.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmetec.FamilleActivity;
import com.dalmetec.R;
import app.util.TaskRunner;

public final class FamilleClickListener implements View.OnClickListener {
    public final int kind; public final FamilleActivity activity;
    public FamilleClickListener(FamilleActivity activity, int kind) { this.kind = kind; this.activity = activity; }
    @Override
    public final void onClick(View view) { int kind = this.kind; FamilleActivity activity = this.activity; switch (kind) {
            case 0: {
                int defaultValue = FamilleActivity.DEFAULT_VALUE;
                activity.getClass();
                try {
                    activity.showFamilyDialog(null);
                } catch (Exception e) {
                    // A failure while opening the form is caught and shown in a long toast
                    // (duration 1) with the exception message appended, so it does not propagate
                    // out of the click.
                    Toast.makeText(activity, activity.localize("Erreur ouverture ajout famille: ", "Error opening category form: ", "خطأ فتح إضافة القسم: ") + e.getMessage(), 1).show();
                }
                return;
            }
            case 1: {
                int defaultValue = FamilleActivity.DEFAULT_VALUE;
                activity.finish();
                return;
            }
            case 2: {
                int defaultValue = FamilleActivity.DEFAULT_VALUE;
                activity.getClass();
                // The printer dialog is built in code, not from a layout: a title, name, IP and
                // port fields, an add button and a status line, stacked vertically.
                Dialog dialog = new Dialog(activity);
                dialog.setTitle(activity.localize("Imprimantes cuisine", "Kitchen printers", "طابعات المطبخ"));
                LinearLayout linearlayout = new LinearLayout(activity);
                linearlayout.setOrientation(LinearLayout.VERTICAL);
                linearlayout.setPadding(20, 20, 20, 20);
                TextView titleText = new TextView(activity);
                titleText.setText(activity.localize("Ajouter imprimante cuisine", "Add kitchen printer", "إضافة طابعة مطبخ"));
                titleText.setTextSize(18);
                linearlayout.addView(titleText);
                EditText edtNom = new EditText(activity);
                edtNom.setHint(activity.localize("Nom : BAR / GRILL / PIZZA", "Name: BAR / GRILL / PIZZA", "الاسم: BAR / GRILL / PIZZA"));
                linearlayout.addView(edtNom);
                EditText edtIp = new EditText(activity);
                edtIp.setHint(activity.localize("IP : 192.168.1.101", "IP: 192.168.1.101", "IP: 192.168.1.101"));
                linearlayout.addView(edtIp);
                EditText edtPort = new EditText(activity);
                edtPort.setHint(activity.localize("Port : 9100", "Port: 9100", "Port: 9100"));
                // The port field starts filled with 9100, so it only needs typing for a printer on
                // another port; the hint shows the same value.
                edtPort.setText("9100");
                linearlayout.addView(edtPort);
                Button btnAddPrinter = new Button(activity);
                btnAddPrinter.setText(activity.localize("Ajouter imprimante", "Add printer", "إضافة طابعة"));
                linearlayout.addView(btnAddPrinter);
                TextView txtStatus = new TextView(activity);
                txtStatus.setPadding(0, 20, 0, 0);
                linearlayout.addView(txtStatus);
                // The same TaskRunner is run once now, writing into txtStatus, and is also handed
                // to the add button's PrinterClickListener, so both work against the one status
                // view.
                TaskRunner printerListTask = new TaskRunner(activity, 5, txtStatus);
                printerListTask.run();
                btnAddPrinter.setOnClickListener(new PrinterClickListener(activity, edtNom, edtIp, edtPort, printerListTask, 0));
                dialog.setContentView(linearlayout);
                dialog.show();
                // getWindow can return null, so the full-width layout is applied only when a
                // window exists, and only after show.
                if (dialog.getWindow() != null) {
                    // Full width, content height.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return;
            }
            case 3: {
                int defaultValue = FamilleActivity.DEFAULT_VALUE;
                activity.getClass();
                // When the permission is denied, the result arrives with request code 101.
                if (activity.checkSelfPermission(android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // With the camera permission already granted, the camera starts at once;
                    // otherwise the system prompt is shown and launchCamera is not called here.
                    activity.launchCamera();
                } else {
                    activity.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 101);
                }
                return;
            }
            case 4:
                // Both photo paths are cleared, so a following save through CategorySaveListener
                // writes a null image. The preview falls back to the default product drawable and
                // the status text says no photo.
                activity.dialogPhotoPath = null;
                activity.photoPath = null;
                activity.photoPreview.setImageResource(R.drawable.ic_produit);
                activity.photoStatusView.setText(activity.localize("📷 Aucune photo", "📷 No photo", "📷 لا توجد صورة"));
                activity.photoStatusView.setTextColor(0xff616161);
                return;
            default:
                // Any kind other than 0 to 4 dismisses the activity's current dialog.
                activity.dialog.dismiss();
                return;
        }
    }
}
