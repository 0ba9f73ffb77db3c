/*
 * Runs the product catalogue screen: a four-column grid of products loaded through DatabaseHelper,
 * a search field that re-queries the database on each edit, and a dialog for adding or editing a
 * product's barcode, name, category, price, active flag and photo. showProductDialog builds the
 * dialog and stores it, its photo views and the photo paths in public fields, and the camera,
 * picker, scan and preview code later works on those fields. That code therefore only works after
 * a dialog has been shown. Most visible text goes through localize, which chooses French, English
 * or Arabic from the stored settings. Button handling is passed to listener objects that receive
 * this activity and a numeric action code.
 */
package com.dalmetec;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.adapter.ProductAdapter;
import app.listeners.ActionDialogListener;
import app.listeners.DatabaseHelper;
import app.listeners.MultiClickListener2;
import app.listeners.PhotoResultCallback;
import app.listeners.ProductActionClickListener;
import app.listeners.ProductSaveListener;
import app.model.AppSettings;
import app.model.DeliveryInfo;
import app.model.Voucher;

@SuppressWarnings("ALL")
public class ProduitActivity extends AppCompatActivity implements ProductAdapter.ProductListener {

    /**
     * Spinner index selected by default in the product dialog, which is the first category in the
     * list.
     */
    public static final int DEFAULT_POSITION = 0;
    /**
     * Created in onCreate; every product, category and settings read in this screen goes through
     * it.
     */
    public DatabaseHelper dbHelper;
    /**
     * Its products list is swapped out wholesale by the search code and reloadProducts, and each
     * swap is followed by notifyDataSetChanged.
     */
    public ProductAdapter adapter;
    public TextView emptyView;
    public EditText searchField;
    /**
     * Raw list of Voucher categories, reloaded each time the dialog opens. Its positions line up
     * with the spinner positions because the names are added in the same order.
     */
    public ArrayList categories;

    /**
     * Null until the first showProductDialog call. After that it holds the most recent dialog,
     * which onActivityResult reads to fill in a scanned barcode.
     */
    public Dialog dialog;
    /**
     * Both paths are reset to null whenever a dialog opens. In edit mode selectedPhotoPath is then
     * set to the product's stored photo value.
     */
    public String selectedPhotoPath;
    public String cameraPhotoPath;

    /**
     * Both views belong to the current dialog and are reassigned by showProductDialog, so
     * showPreview needs a dialog to have been built first.
     */
    public TextView photoStatusView;
    public ImageView previewImage;

    // Launcher for the camera capture intent
    public final ActivityResultLauncher<Intent> takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoResultCallback(this, 0));

    /**
     * Registered in a field initializer so that registration happens before the activity starts,
     * as the result API requires. GetContent is launched with a MIME type string and returns the
     * picked content Uri to the callback with code 1.
     */
    public final ActivityResultLauncher<String> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new PhotoResultCallback(this, 1));

    /**
     * Creates an empty, uniquely named JPEG under the app-specific external Pictures/DalmeTec
     * folder, for the camera to write into.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "PRODUIT_" + timeStamp + "_";

        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DalmeTec");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // createTempFile adds its own generated part between the prefix and ".jpg", so two
        // captures within the same second still get different files.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Shrinks a bitmap to fit within 220x220 pixels, keeping the aspect ratio, writes it as a JPEG
     * at quality 70 under Pictures/DalmeTec/mini_produits, and returns the absolute path. The
     * caller loses the bitmap: it is recycled in the finally block whether or not the write
     * succeeds.
     */
    public final String saveThumbnail(Bitmap originalBitmap) throws IOException {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        if (width <= 0 || height <= 0) {
            throw new IOException("Image invalide");
        }

        int maxSize = 220;
        // The smaller of the two ratios sets the fit. Example: 1000x500 gives min(0.22, 0.44) =
        // 0.22, so the thumbnail is 220x110.
        float scale = Math.min((float) maxSize / width, (float) maxSize / height);

        // Images that are already small are not enlarged. For 100x50 the scale would be 2.2, which
        // is capped to 1, so the output stays 100x50.
        if (scale > 1f) {
            scale = 1f;
        }

        // Math.max keeps very thin images valid. For 10000x1 the scale is 0.022, the height rounds
        // to 0 and is raised to 1.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));

        Bitmap miniBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);

        // The timestamp includes milliseconds so that repeated saves get distinct names without a
        // temp-file suffix.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        String miniImageFileName = "PRODUIT_MINI_" + timeStamp + ".jpg";

        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DalmeTec/mini_produits");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File file = new File(storageDir, miniImageFileName);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            miniBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            return file.getAbsolutePath();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }

            // When the scale is 1, createScaledBitmap can return the same object it was given.
            // This check stops that one object from being recycled twice.
            if (miniBitmap != originalBitmap) {
                try {
                    miniBitmap.recycle();
                } catch (Exception ignored) {
                }
            }

            try {
                originalBitmap.recycle();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks that a camera app exists, creates the target file, and launches the capture so that
     * the full-size photo is written straight into that file.
     */
    public final void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Toast.makeText(
                        this,
                        localize("Erreur création fichier: ", "File creation error: ", "خطأ إنشاء الملف: ") + e.getMessage(),
                        Toast.LENGTH_SHORT
                ).show();
                return;
            }

            if (photoFile != null) {
                // The path is stored before launch so that code handling the capture result can
                // find the file. The capture result carries no path of its own here.
                cameraPhotoPath = photoFile.getAbsolutePath();
                // The authority must match the FileProvider declared for the app. A plain file Uri
                // could not be passed to the camera app.
                android.net.Uri photoUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".fileprovider", photoFile
                );
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureLauncher.launch(cameraIntent);
            }
        } else {
            Toast.makeText(
                    this,
                    localize("Aucune application caméra trouvée", "No camera app found", "لا يوجد تطبيق كاميرا"),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Repopulates the grid from the current search text and does the same work as the text watcher
     * in onCreate. A blank or whitespace-only query shows every product.
     */
    public final void reloadProducts() {
        String query = searchField.getText().toString().trim();

        if (query.isEmpty()) {
            adapter.products = dbHelper.getProduits();
            adapter.notifyDataSetChanged();
        } else {
            adapter.products = dbHelper.searchProduits(query);
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZXing returns null when the request code is not its own scan, and that case goes to
        // super. A non-null result with null contents means the scan produced nothing, and it is
        // ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            if (result.getContents() != null) {
                EditText etCodeBarre = null;
                // The scanned code is written into the barcode field of the last dialog, if one
                // exists. The confirmation toast is shown either way.
                if (dialog != null) {
                    etCodeBarre = dialog.findViewById(R.id.etCodeBarre);
                }
                if (etCodeBarre != null) {
                    etCodeBarre.setText(result.getContents());
                }
                Toast.makeText(
                        this,
                        localize("Code scanné: ", "Code scanned: ", "تم مسح الكود: ") + result.getContents(),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produit);

        dbHelper = new DatabaseHelper(this);

        RecyclerView recyclerView = findViewById(R.id.rvProduits);
        emptyView = findViewById(R.id.tvEmptyProduit);
        searchField = findViewById(R.id.etRechercheProduit);
        Button addButton = findViewById(R.id.btnAjouterProduit);
        Button backButton = findViewById(R.id.btnRetourProduit);

        Button messageButton = findViewById(R.id.btnMessagesProduit);

        // The grid has four columns. The adapter starts with the full product list, and this
        // activity handles clicks through the ProductListener callbacks.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ProductAdapter(dbHelper.getProduits(), this);
        recyclerView.setAdapter(adapter);

        // The listener object tells the buttons apart by action code: 0, 1 and 2 here. The dialog
        // buttons reuse the same class with their own codes.
        addButton.setOnClickListener(new ProductActionClickListener(this, 0));

        backButton.setOnClickListener(new ProductActionClickListener(this, 1));

        messageButton.setOnClickListener(new ProductActionClickListener(this, 2));

        addButton.setText(localize("Ajouter", "Add", "إضافة"));
        backButton.setText(localize("Retour", "Back", "رجوع"));

        messageButton.setText(
                localize("Messages", "Messages", "الرسائل")
        );

        if (searchField != null) {
            searchField.setHint(localize("Recherche produit", "Search product", "بحث عن منتج"));
        }

        // Each keystroke runs a fresh database query, either the full list or searchProduits, and
        // then rechecks the empty state.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim();

                if (query.isEmpty()) {
                    adapter.products = dbHelper.getProduits();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.products = dbHelper.searchProduits(query);
                    adapter.notifyDataSetChanged();
                }

                updateEmptyState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs once at start-up so that an empty catalogue shows its message before any search is
        // typed.
        updateEmptyState();
    }

    /**
     * Shows the localized empty message when the adapter holds no items and hides it otherwise. It
     * must run after every change to adapter.products.
     */
    public final void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(
                    localize(
                            "Aucun produit trouvé. Cliquez sur Ajouter.",
                            "No product found. Tap Add.",
                            "لا يوجد منتج. اضغط إضافة."
                    )
            );
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onProductClick(DeliveryInfo product) {
        showProductDialog(product);
    }

    @Override
    public final void onProductLongClick(DeliveryInfo product) {
        // Long-press asks for confirmation. Only "Oui" passes the product to ActionDialogListener
        // with action 5, and "Non" just closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Supprimer");
        builder.setMessage("Supprimer le produit \"" + product.designation + "\" ?");
        builder.setPositiveButton("Oui", new ActionDialogListener(this, product, 5));

        builder.setNegativeButton("Non", null);
        builder.show();
    }

    /**
     * Opens the add/edit dialog. A null product means add mode, and any other product is edited.
     * Nothing opens unless at least one category exists, because the spinner needs a category to
     * choose.
     */
    public final void showProductDialog(final DeliveryInfo product) {
        categories = dbHelper.getFamilles();

        if (categories.isEmpty()) {
            Toast.makeText(
                    this,
                    localize(
                            "Veuillez d'abord créer au moins une famille",
                            "Please create at least one category first",
                            "المرجو إنشاء قسم واحد على الأقل أولا"
                    ),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_produit);
        // Only the layout's built-in labels are translated here. Texts set later in this method
        // are localized directly, and translating after the fields are filled would also pass user
        // data through translateLabel.
        translateView(dialog.findViewById(android.R.id.content));
        dialog.setCancelable(true);
        // Clears photo state left over from a previous dialog, so that an old capture cannot be
        // saved with this product.
        cameraPhotoPath = null;
        selectedPhotoPath = null;

        TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitleProduit);
        TextView tvNumero = dialog.findViewById(R.id.tvNumeroProduit);
        EditText etCodeBarre = dialog.findViewById(R.id.etCodeBarre);
        EditText etDesignation = dialog.findViewById(R.id.etDesignation);
        Spinner spinnerFamille = dialog.findViewById(R.id.spFamille);
        photoStatusView = dialog.findViewById(R.id.tvStatutPhoto);
        previewImage = dialog.findViewById(R.id.ivPreviewPhoto);

        final EditText etPrixVente = dialog.findViewById(R.id.etPrixVente);
        final CheckBox cbActif = dialog.findViewById(R.id.cbActif);
        Button btnSave = dialog.findViewById(R.id.btnEnregistrerProduit);
        Button btnCancel = dialog.findViewById(R.id.btnAnnulerProduit);
        Button btnPrendrePhoto = dialog.findViewById(R.id.btnPrendrePhoto);
        Button btnChercherImageGoogle = dialog.findViewById(R.id.btnChercherImageGoogle);
        Button btnChoisirImage = dialog.findViewById(R.id.btnChoisirImageProduit);
        Button btnEffacerPhoto = dialog.findViewById(R.id.btnEffacerPhoto);
        Button btnScanCodeBarre = dialog.findViewById(R.id.btnScanCodeBarreProduit);

        final boolean isEdit = (product != null);
        tvDialogTitle.setText(
                isEdit
                        ? localize("Modifier le produit", "Edit product", "تعديل المنتج")
                        : localize("Ajouter un produit", "Add product", "إضافة منتج")
        );

        ArrayList categoryNames = new ArrayList();
        for (Voucher category : (ArrayList<Voucher>) categories) {
            categoryNames.add(category.name);
        }

        ArrayAdapter categoryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFamille.setAdapter(categoryAdapter);
        // New products default to the first category. When editing, this is overridden below by
        // matching the category id with familyId, and it stays at 0 if nothing matches.
        spinnerFamille.setSelection(DEFAULT_POSITION);

        if (isEdit) {
            tvNumero.setText(String.valueOf(product.id));
            etCodeBarre.setText(product.barcode);
            etDesignation.setText(product.designation);
            selectedPhotoPath = product.photo;
            // The price is shown with two decimals in the default locale. For example, 12.5
            // becomes "12.50", or "12,50" in a French locale.
            etPrixVente.setText(String.format(Locale.getDefault(), "%.2f", product.price));
            cbActif.setChecked(product.active);
            showPreview(selectedPhotoPath);

            // showPreview has already drawn the stored photo. The status text only changes when
            // the product has a non-empty photo value.
            if (selectedPhotoPath != null && !selectedPhotoPath.isEmpty()) {
                photoStatusView.setText(
                        localize("Photo déjà enregistrée", "Photo already saved", "الصورة محفوظة مسبقا")
                );
                // Fixed ARGB text color for the "already saved" status.
                photoStatusView.setTextColor(0xFF2E7D32);
            }

            // The category is matched by id, not by name. If no id equals familyId, the spinner
            // stays at DEFAULT_POSITION.
            for (int i = 0; i < categories.size(); i++) {
                if (((Voucher) categories.get(i)).id == product.familyId) {
                    spinnerFamille.setSelection(i);
                    break;
                }
            }
        } else {
            // The proposed number is the highest existing id plus one. On an empty table MAX
            // returns NULL, which getInt reads as 0, so the first product shows 1 and "PRD-00001".
            Cursor cursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT MAX(id_produit) FROM produit", null);
            int maxId = 0;
            if (cursor.moveToFirst()) maxId = cursor.getInt(0);
            cursor.close();

            // The id is zero-padded to five digits. For example, a maximum of 41 gives
            // "PRD-00042".
            String nouveauCode = String.format(Locale.getDefault(), "PRD-%05d", maxId + 1);

            tvNumero.setText(String.valueOf(maxId + 1));
            etCodeBarre.setText(nouveauCode);
            // New products start as active. In edit mode the stored flag is used instead.
            cbActif.setChecked(true);
        }

        btnScanCodeBarre.setOnClickListener(new ProductActionClickListener(this, 3));

        btnPrendrePhoto.setOnClickListener(new ProductActionClickListener(this, 4));

        // This action also receives the designation field, unlike the other photo buttons.
        btnChercherImageGoogle.setOnClickListener(new ProductActionClickListener(this, 2, etDesignation));

        btnChoisirImage.setOnClickListener(new ProductActionClickListener(this, 5));

        btnEffacerPhoto.setOnClickListener(new ProductActionClickListener(this, 6));

        // Saving is handled by ProductSaveListener, which is given the input widgets, the mode and
        // the original product. Adding and updating both go through this one listener.
        btnSave.setOnClickListener(new ProductSaveListener(this,
                etCodeBarre,
                etDesignation,
                etPrixVente,
                spinnerFamille,
                isEdit,
                product,
                cbActif));

        btnCancel.setOnClickListener(new ProductActionClickListener(this, 7));

        // The size is set after show so that the dialog spans the screen width and wraps its
        // content height.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    /**
     * Chooses among the three texts using the language in the stored settings, trimmed and
     * upper-cased, so " en " counts as EN. Missing, blank or unknown values and any exception fall
     * back to French. The settings are read from the database on every call.
     */
    public final String localize(String fr, String en, String ar) {
        String lang = "FR";
        try {
            AppSettings currentSettings = dbHelper.getParametreTicket();
            if (currentSettings != null && currentSettings.getLanguage() != null && !currentSettings.getLanguage().trim().isEmpty()) {
                lang = currentSettings.getLanguage().trim().toUpperCase(java.util.Locale.ROOT);
            }
        } catch (Exception ignored) {
        }

        if ("EN".equals(lang)) return en;
        if ("AR".equals(lang)) return ar;
        return fr;
    }

    /**
     * Walks the view tree depth-first and passes each TextView's text and hint through
     * translateLabel. Buttons and EditTexts are TextView subclasses, so their labels and hints are
     * included.
     */
    public final void translateView(View view) {
        if (view == null) return;

        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            CharSequence text = textView.getText();
            if (text != null) {
                textView.setText(translateLabel(text.toString()));
            }

            CharSequence hint = textView.getHint();
            if (hint != null) {
                textView.setHint(translateLabel(hint.toString()));
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion reaches nested layouts. A label is changed only when translateLabel knows
            // it, and every other text is returned unchanged.
            for (int i = 0; i < group.getChildCount(); i++) {
                translateView(group.getChildAt(i));
            }
        }
    }

    /**
     * Maps the French default labels of the product dialog layout to the current language through
     * exact string matches. Any unknown label, including user text, is returned as it is.
     */
    public final String translateLabel(String label) {
        if (label == null) return null;

        if ("Ajouter un produit".equals(label)) return localize("Ajouter un produit", "Add product", "إضافة منتج");
        if ("Modifier le produit".equals(label)) return localize("Modifier le produit", "Edit product", "تعديل المنتج");

        if ("N° Produit :".equals(label)) return localize("N° Produit :", "Product No:", "رقم المنتج:");
        if ("Code-barres (auto ou scan)".equals(label)) return localize("Code-barres (auto ou scan)", "Barcode (auto or scan)", "الباركود تلقائي أو مسح");
        if ("Auto-incrémenté par défaut".equals(label)) return localize("Auto-incrémenté par défaut", "Auto-generated by default", "تلقائي افتراضياً");
        if ("Scan".equals(label)) return localize("Scan", "Scan", "مسح");

        if ("Désignation *".equals(label)) return localize("Désignation *", "Name *", "التسمية *");
        if ("Ex: Coca-Cola 1L".equals(label)) return localize("Ex: Coca-Cola 1L", "Ex: Coca-Cola 1L", "مثال: كوكاكولا 1L");
        if ("Famille".equals(label)) return localize("Famille", "Category", "القسم");

        if ("Photo du produit (optionnel)".equals(label)) return localize("Photo du produit (optionnel)", "Product photo (optional)", "صورة المنتج اختيارية");
        if ("Prendre photo".equals(label)) return localize("Prendre photo", "Take photo", "التقاط صورة");
        if ("Image Google".equals(label)) return localize("Image Google", "Google image", "صورة Google");
        if ("Choisir image".equals(label)) return localize("Choisir image", "Choose image", "اختيار صورة");
        if ("Effacer".equals(label)) return localize("Effacer", "Clear", "مسح");

        if ("Aucune photo".equals(label))
            return localize("Aucune photo", "No photo", "لا توجد صورة");

        if ("Aperçu photo".equals(label)) return localize("Aperçu photo", "Photo preview", "معاينة الصورة");

        // Any label starting with "Prix vente" is rebuilt with the currency from the settings. For
        // example, English with currency " EUR " gives "Sale price (EUR)", and a missing or blank
        // currency or a read failure gives "(DH)".
        if ("Prix vente (DH)".equals(label) || label.startsWith("Prix vente")) {
            StringBuilder sellPriceLabel = new StringBuilder()
                    .append(localize("Prix vente", "Sale price", "ثمن البيع")).append(" (");

            String currency;
            try {
                AppSettings currentSettings = dbHelper.getParametreTicket();

                if (currentSettings != null && currentSettings.getCurrency() != null && !currentSettings.getCurrency().trim().isEmpty()) {
                    currency = currentSettings.getCurrency().trim();
                } else {
                    currency = "DH";
                }
            } catch (Exception ignored) {
                currency = "DH";
            }

            return sellPriceLabel.append(currency).append(")").toString();
        }

        if ("Produit actif (visible à la vente)".equals(label)) return localize("Produit actif (visible à la vente)", "Active product (visible for sale)", "منتج نشط ظاهر في البيع");
        if ("Annuler".equals(label)) return localize("Annuler", "Cancel", "إلغاء");
        // Both capitalisations of the save label map to the same translation.
        if ("Enregistrer".equals(label) || "ENREGISTRER".equals(label)) return localize("Enregistrer", "Save", "حفظ");

        return label;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled here. If it is granted, the camera launches at once,
        // and if it is denied or the request is cancelled with an empty result array, a toast is
        // shown.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                Toast.makeText(
                        this,
                        localize("Permission caméra refusée", "Camera permission denied", "تم رفض إذن الكاميرا"),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Shows a value in the preview: first as an image file path, then as a drawable resource name.
     * If both fail, or the value is empty, the default product icon is shown. previewImage must
     * already belong to a built dialog.
     */
    public final void showPreview(String value) {
        if (value == null || value.isEmpty()) {
            previewImage.setImageResource(R.drawable.ic_produit);
            return;
        }

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, so no pixel memory is used before the
            // sample size is known.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(value, options);

            int sampleSize = 1;
            // The sample size doubles until the image fits within 260x160. Example: 1000x800 gives
            // 2 (500x400), then 4 (250x200), then 8 (125x100). If the size probe failed, its
            // bounds are not positive and the loop ends at 1.
            while ((options.outWidth / sampleSize) > 260 || (options.outHeight / sampleSize) > 160) {
                sampleSize *= 2;
            }

            BitmapFactory.Options realOptions = new BitmapFactory.Options();
            realOptions.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeFile(value, realOptions);
        } catch (Exception ignored) {
        }

        try {
            if (bitmap != null) {
                previewImage.setImageBitmap(bitmap);
                return;
            }

            // Not a decodable file: treat the value as a drawable resource name
            String normalized = value.trim();

            // Reduces resource-style values to a bare name. For example, "@drawable/photo_1.png"
            // becomes "photo_1", and "res/drawable/x.webp" becomes "x".
            if (normalized.startsWith("@drawable/")) {
                normalized = normalized.substring("@drawable/".length());
            }

            if (normalized.startsWith("drawable/")) {
                normalized = normalized.substring("drawable/".length());
            }

            int slashIndex = normalized.lastIndexOf('/');
            if (slashIndex >= 0) {
                normalized = normalized.substring(slashIndex + 1);
            }

            int dotIndex = normalized.lastIndexOf('.');
            // dotIndex greater than 0 keeps a name that starts with a dot instead of cutting it
            // down to an empty string.
            if (dotIndex > 0) {
                normalized = normalized.substring(0, dotIndex);
            }

            // getIdentifier returns 0 when no drawable with that name exists in this package,
            // which leads to the default icon.
            int drawableId = getResources().getIdentifier(
                    normalized,
                    "drawable",
                    getPackageName()
            );

            if (drawableId != 0) {
                previewImage.setImageResource(drawableId);
            } else {
                previewImage.setImageResource(R.drawable.ic_produit);
            }

        } catch (Exception e) {
            previewImage.setImageResource(R.drawable.ic_produit);
        }
    }
}
