/*
 * Lists the saved families (Voucher records from db.getFamilles) in a four-column grid and opens a
 * dialog to add or edit one with a name, an optional camera photo and an optional kitchen printer.
 * The dialog's views, photo paths and printer list are kept in public fields that outlive
 * showFamilyDialog, and the click listeners are given this activity. showFamilyDialog resets the
 * photo fields each time it opens a dialog. Every visible string is chosen among French, English
 * and Arabic by localize, which reads the language from the ticket settings on each call. refresh
 * reloads the grid and the empty-state message after a change.
 */
package com.dalmetec;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.adapter.FamilyAdapter;
import app.listeners.ActionDialogListener;
import app.listeners.CategorySaveListener;
import app.listeners.DatabaseHelper;
import app.listeners.FamilleClickListener;
import app.model.AppSettings;
import app.model.MenuItem;
import app.model.Voucher;

public class FamilleActivity extends AppCompatActivity implements FamilyAdapter.FamilyListener {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Created in onCreate; until then localize cannot read the language and falls back to French.
     */
    public DatabaseHelper db;
    public FamilyAdapter adapter;
    public TextView emptyView;
    /**
     * Replaced by each call to showFamilyDialog, so it always refers to the most recently opened
     * family dialog.
     */
    public Dialog dialog;
    public String photoPath; // photo prise pour la famille en cours de création
    /**
     * Both point into the latest dialog; the camera callback null-checks them because a result can
     * arrive when no dialog has been built yet.
     */
    public ImageView photoPreview;
    public TextView photoStatusView;
    /**
     * Registered as a field initializer, so the launcher exists before the activity is started, as
     * the Activity Result API requires. A result counts only when it is RESULT_OK and launchCamera
     * has already set photoPath.
     */
    public final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && photoPath != null) {
                    dialogPhotoPath = photoPath; // the photo taken is the one the save stores
                    // Afficher la miniature
                    if (photoPreview != null) {
                        // decodeFile yields null for an unreadable file; the preview is still made
                        // visible and keeps its previous image.
                        android.graphics.Bitmap thumb = BitmapFactory.decodeFile(photoPath);
                        if (thumb != null) photoPreview.setImageBitmap(thumb);
                        photoPreview.setVisibility(View.VISIBLE);
                    }
                    if (photoStatusView != null) {
                        photoStatusView.setText("✅ Photo de la famille ajoutée");
                        photoStatusView.setTextColor(0xFF1B5E20);
                    }
                } else {
                    // A cancelled or failed capture clears only photoPath, so dialogPhotoPath
                    // keeps the family's existing image or an earlier successful capture.
                    photoPath = null;
                }
            }
    );

    /**
     * Null for a new family until a capture succeeds; when editing it starts as the family's
     * stored image path.
     */
    public String dialogPhotoPath;
    // The open family dialog's printers and spinner labels (label i + 1 is printer i).
    public ArrayList<MenuItem> dialogPrinters;
    public ArrayAdapter<String> dialogPrinterNames;

    /** Appends the printers saved since the family dialog opened, so they can be chosen there. */
    public void addNewPrinters(ArrayList<MenuItem> all) {
        // Does nothing until a family dialog has been opened and filled these fields.
        if (dialogPrinters == null || dialogPrinterNames == null) return;
        for (MenuItem printer : all) {
            boolean known = false;
            // Printers are matched by id only, each against every shown one. Example: shown ids
            // {1, 2}, all {1, 2, 3}: only printer 3 is added, at list index 2 and label index 3,
            // which keeps the label i + 1 rule.
            for (MenuItem shown : dialogPrinters) known |= shown.id == printer.id;
            if (!known) {
                dialogPrinters.add(printer);
                dialogPrinterNames.add(printer.toString());
            }
        }
    }

    // ─── Photo famille ───────────────────────────────────────────────────────

    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no activity able to handle the capture intent, a toast is shown and no file is
        // created.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, localize("Aucune application caméra trouvée", "No camera app found",
                    "لا يوجد تطبيق كاميرا"), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // Set before launching so the result callback knows which file the camera wrote
                // to.
                photoPath = photoFile.getAbsolutePath();
                // The authority must match a FileProvider declared for this package; the camera
                // app writes the full-size image through this content URI.
                Uri photoUri = FileProvider.getUriForFile(
                        this, getPackageName() + ".fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cameraLauncher.launch(intent);
            }
        } catch (IOException e) {
            Toast.makeText(this,
                    localize("Erreur création fichier: ", "File creation error: ", "خطأ إنشاء الملف: ") + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public File createImageFile() throws IOException {
        // The stamp is only second-precise; createTempFile appends its own random digits, giving
        // names like FAMILLE_<stamp>_<digits>.jpg that stay distinct within the same second.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "FAMILLE_" + stamp + "_";
        // App-specific external storage; the subfolder is created on first use.
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DalmeTec");
        if (!storageDir.exists()) storageDir.mkdirs();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled; a grant relaunches the camera, and an empty or denied
        // result shows a toast.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                Toast.makeText(this, localize("Permission caméra refusée", "Camera permission denied", "تم رفض إذن الكاميرا"), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Returns en for "EN", ar for "AR" and fr for anything else. Example: a stored language of "
     * en " is trimmed and uppercased to "EN".
     */
    public String localize(String fr, String en, String ar) {
        String lang = "FR";
        try {
            // This queries the settings on every call; any exception, or a null or blank language,
            // leaves French.
            AppSettings s = db.getParametreTicket();
            if (s != null && s.getLanguage() != null && !s.getLanguage().trim().isEmpty())
                lang = s.getLanguage().trim().toUpperCase(java.util.Locale.ROOT);
        } catch (Exception ignored) {}
        if ("EN".equals(lang)) return en;
        if ("AR".equals(lang)) return ar;
        return fr;
    }

    /**
     * Maps the French strings used in the dialog layouts to the current language; any other text,
     * including text already translated, is returned unchanged. Both "ENREGISTRER" and
     * "Enregistrer" map to the uppercase French label.
     */
    public String translate(String s) {
        if (s == null) return null;
        if ("Ajouter une famille".equals(s)) return localize("Ajouter une famille", "Add category", "إضافة قسم");
        if ("Modifier la famille".equals(s)) return localize("Modifier la famille", "Edit category", "تعديل القسم");
        if ("Nom de la famille *".equals(s)) return localize("Nom de la famille *", "Category name *", "اسم القسم *");
        if ("Ex: Boissons, Snacks...".equals(s)) return localize("Ex: Boissons, Snacks...", "Ex: Drinks, Snacks...", "مثال: مشروبات، وجبات...");
        if ("Photo de la famille (optionnel)".equals(s)) return localize("Photo de la famille (optionnel)", "Category photo (optional)", "صورة القسم اختيارية");
        if ("📷 Prendre photo".equals(s)) return localize("📷 Prendre photo", "📷 Take photo", "📷 التقاط صورة");
        if ("✕ Effacer".equals(s)) return localize("✕ Effacer", "✕ Clear", "✕ مسح");
        if ("📷 Aucune photo".equals(s)) return localize("📷 Aucune photo", "📷 No photo", "📷 لا توجد صورة");
        if ("Aperçu image".equals(s)) return localize("Aperçu image", "Image preview", "معاينة الصورة");
        if ("Annuler".equals(s)) return localize("Annuler", "Cancel", "إلغاء");
        if ("ENREGISTRER".equals(s) || "Enregistrer".equals(s)) return localize("ENREGISTRER", "SAVE", "حفظ");
        if ("Utiliser imprimante cuisine dédiée".equals(s)) return localize("Utiliser imprimante cuisine dédiée", "Use dedicated kitchen printer", "استعمال طابعة مطبخ خاصة");
        if ("Cuisine par défaut".equals(s)) return localize("Cuisine par défaut", "Default kitchen", "المطبخ الافتراضي");
        if ("Gérer imprimantes cuisine".equals(s)) return localize("Gérer imprimantes cuisine", "Manage kitchen printers", "تسيير طابعات المطبخ");
        if ("Imprimantes cuisine".equals(s)) return localize("Imprimantes cuisine", "Kitchen printers", "طابعات المطبخ");
        if ("Ajouter imprimante cuisine".equals(s)) return localize("Ajouter imprimante cuisine", "Add kitchen printer", "إضافة طابعة مطبخ");
        if ("Nom : BAR / GRILL / PIZZA".equals(s)) return localize("Nom : BAR / GRILL / PIZZA", "Name: BAR / GRILL / PIZZA", "الاسم: BAR / GRILL / PIZZA");
        if ("IP : 192.168.1.101".equals(s)) return localize("IP : 192.168.1.101", "IP: 192.168.1.101", "IP: 192.168.1.101");
        if ("Port : 9100".equals(s)) return localize("Port : 9100", "Port: 9100", "Port: 9100");
        if ("Ajouter imprimante".equals(s)) return localize("Ajouter imprimante", "Add printer", "إضافة طابعة");
        return s;
    }

    /**
     * Walks the view tree depth-first; Button and EditText are TextView subclasses, so their text,
     * hint and content description are translated too.
     */
    public void translateView(View v) {
        if (v == null) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text != null) tv.setText(translate(text.toString()));
            CharSequence hint = tv.getHint();
            if (hint != null) tv.setHint(translate(hint.toString()));
            CharSequence desc = tv.getContentDescription();
            if (desc != null) tv.setContentDescription(translate(desc.toString()));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                translateView(g.getChildAt(i));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // db must exist before the adapter is built from it, and updateEmptyState needs both
        // adapter and emptyView, so it runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famille);

        db = new DatabaseHelper(this);

        RecyclerView rv = findViewById(R.id.rvFamilles);
        emptyView = findViewById(R.id.tvEmptyFamille);
        Button btnAjouter = findViewById(R.id.btnAjouterFamille);
        Button btnRetour = findViewById(R.id.btnRetourFamille);

        rv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new FamilyAdapter(db.getFamilles(), this);
        rv.setAdapter(adapter);

        // Each button gets its own numeric action code on the same listener class.
        btnAjouter.setOnClickListener(new FamilleClickListener(this, 0));
        btnRetour.setOnClickListener(new FamilleClickListener(this, 1));
        btnAjouter.setText(localize("Ajouter", "Add", "إضافة"));
        btnRetour.setText(localize("Retour", "Back", "رجوع"));
        updateEmptyState();
    }

    @Override
    public void onFamilyClick(Voucher famille) {
        showFamilyDialog(famille);
    }

    @Override
    public void onFamilyLongClick(Voucher famille) {
        // A long press asks for confirmation; "Oui" hands the family to ActionDialogListener with
        // code 0, and "Non" just dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Supprimer");
        builder.setMessage("Supprimer la famille \"" + famille.name + "\" ?");
        builder.setPositiveButton("Oui", new ActionDialogListener(this, famille, 0));
        builder.setNegativeButton("Non", null);
        builder.show();
    }

    public void showFamilyDialog(Voucher famille) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_famille);
        // Translates the layout's fixed strings first; texts set afterwards come from localize
        // directly.
        translateView(dialog.findViewById(android.R.id.content));
        dialog.setCancelable(true);

        // Cleared so a photo taken in a previous dialog is not carried into this one.
        photoPath        = null;
        dialogPhotoPath  = null;
        photoStatusView  = dialog.findViewById(R.id.tvStatutPhotoFamille);
        photoPreview     = dialog.findViewById(R.id.ivPreviewPhotoFamille);
        EditText etNom = dialog.findViewById(R.id.etNomFamille);
        Button btnEnregistrer = dialog.findViewById(R.id.btnEnregistrerFamille);
        Button btnAnnuler = dialog.findViewById(R.id.btnAnnulerFamille);
        Button btnPrendre = dialog.findViewById(R.id.btnPrendrePhotoFamille);
        Button btnEffacer = dialog.findViewById(R.id.btnEffacerPhotoFamille);
        TextView tvTitle  = dialog.findViewById(R.id.tvDialogTitleFamille);
        // CheckBox + Spinner + bouton imprimante cuisine (injectés à runtime dans ce dialog)
        CheckBox cbImprimante = new CheckBox(this);
        cbImprimante.setText(localize("Utiliser imprimante cuisine dédiée", "Use dedicated kitchen printer", "استعمال طابعة مطبخ خاصة"));
        Spinner spImprimante = new android.widget.Spinner(this);
        ArrayList<MenuItem> listeImprimantes = db.getImprimantes();
        ArrayList<String> noms = new ArrayList<>();
        // Label 0 is the default kitchen, so spinner position p > 0 means listeImprimantes.get(p -
        // 1).
        noms.add(localize("Cuisine par défaut", "Default kitchen", "المطبخ الافتراضي"));
        for (MenuItem im : listeImprimantes) noms.add(im.toString());
        ArrayAdapter<String> adImp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, noms);
        adImp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spImprimante.setAdapter(adImp);
        // The same list object goes to CategorySaveListener below, so printers appended by
        // addNewPrinters are visible to the save too.
        dialogPrinters = listeImprimantes;
        dialogPrinterNames = adImp;
        Button btnGererImprimantesFamille = new Button(this);
        btnGererImprimantesFamille.setText(localize("Gérer imprimantes cuisine", "Manage kitchen printers", "تسيير طابعات المطبخ"));
        try {
            LinearLayout layoutDlg = dialog.findViewById(R.id.layoutDialogFamille);
            if (layoutDlg != null) {
                // insertion avant le dernier élément du layout
                int insertion = Math.max(0, layoutDlg.getChildCount() - 1);
                layoutDlg.addView(cbImprimante, insertion);
                layoutDlg.addView(spImprimante, insertion + 1);
                layoutDlg.addView(btnGererImprimantesFamille, insertion + 2);
            }
        } catch (Exception e) {
            Toast.makeText(this, localize("Erreur affichage imprimante famille: ", "Printer display error: ", "خطأ عرض طابعة القسم: ") + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        btnGererImprimantesFamille.setOnClickListener(new FamilleClickListener(this, 2));
        // A null famille means a new family; otherwise its fields are prefilled below.
        boolean isEdit = famille != null;
        tvTitle.setText(isEdit ? localize("Modifier la famille", "Edit category", "تعديل القسم") : localize("Ajouter une famille", "Add category", "إضافة قسم"));

        if (isEdit) {
            etNom.setText(famille.name);
            // Afficher la photo existante dans la preview
            dialogPhotoPath = famille.image;
            // An empty image path is treated like no photo and shows the default drawable.
            if (dialogPhotoPath != null && !dialogPhotoPath.isEmpty()) {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(dialogPhotoPath);
                    if (bmp != null) photoPreview.setImageBitmap(bmp);
                    else photoPreview.setImageResource(R.drawable.ic_produit);
                } catch (Exception e) {
                    photoPreview.setImageResource(R.drawable.ic_produit);
                }
            } else {
                photoPreview.setImageResource(R.drawable.ic_produit);
            }
            if (dialogPhotoPath != null && !dialogPhotoPath.isEmpty()) {
                photoStatusView.setText(localize("✓ Photo déjà enregistrée", "✓ Photo already saved", "✓ الصورة محفوظة مسبقا"));
                photoStatusView.setTextColor(0xFF2E7D32);
            }
            // Pré-sélectionner l'imprimante cuisine déjà définie
            if (famille.printerId > 0) {
                cbImprimante.setChecked(true);
                for (int i = 0; i < listeImprimantes.size(); i++) {
                    if (listeImprimantes.get(i).id == famille.printerId) {
                        // Offset by one for the default label. Example: printer ids [4, 7] and
                        // printerId 7 match at i = 1, selecting position 2.
                        spImprimante.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

        btnPrendre.setOnClickListener(new FamilleClickListener(this, 3));

        btnEffacer.setOnClickListener(new FamilleClickListener(this, 4));

        // The save listener receives the name field, checkbox, spinner and printer list directly
        // rather than reading them from fields.
        btnEnregistrer.setOnClickListener(new CategorySaveListener(this, etNom, isEdit, famille, cbImprimante, spImprimante, listeImprimantes));
        btnAnnuler.setOnClickListener(new FamilleClickListener(this, 5));

        dialog.show();
        // Applied after show() so the dialog window fills the screen width and wraps its content
        // in height.
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replaces the adapter's whole list and rebinds every item; any failure is shown as a toast
     * instead of ending the activity.
     */
    public void refresh() {
        try {
            adapter.families = db.getFamilles();
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } catch (Exception e) {
            Toast.makeText(this, localize("Erreur refresh: ", "Refresh error: ", "خطأ التحديث: ") + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void updateEmptyState() {
        // Shows the hint only when the adapter has no families; otherwise it is removed from the
        // layout with GONE.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(localize("Aucune famille enregistrée. Cliquez sur Ajouter.", "No category saved. Tap Add.", "لا يوجد قسم مسجل. اضغط إضافة."));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
