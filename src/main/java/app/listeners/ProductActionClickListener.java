/*
 * Dispatches the clicks of the product screen's buttons to the ProduitActivity, based on a fixed
 * kind. The kinds are: open the product dialog, close the screen, search images or open the
 * message screen, scan a barcode, take a photo, pick an image, clear the photo, and, by default,
 * dismiss the activity's dialog. Only kind 2 reads the optional designation field.
 */
package app.listeners;

import com.google.zxing.integration.android.IntentIntegrator;
import com.dalmetec.MessageProduitActivity;
import com.dalmetec.ProduitActivity;
import com.dalmetec.R;

public final class ProductActionClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final ProduitActivity outer;

    public ProductActionClickListener(ProduitActivity activity, int type) { kind = type; outer = activity;}
    // The designation field of the "Image Google" button: with it, kind 2 searches the web for images.
    public android.widget.EditText designationField;

    /**
     * This constructor is used when kind 2 should run an image search. Without a designation
     * field, kind 2 opens MessageProduitActivity instead.
     */
    public ProductActionClickListener(ProduitActivity activity, int type, android.widget.EditText designation) { this(activity, type); designationField = designation; }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: { ProduitActivity vo = outer;
          // The dialog is opened with a null argument rather than an existing product.
          vo.showProductDialog(null); } break;
            case 1: 
      outer.finish(); break;
            case 2: { ProduitActivity aicto = outer;
                if (designationField != null) { // "Image Google": the browser's image search for the typed designation
                    // The trimmed text is URL-encoded, so "pain au chocolat" becomes
                    // pain%20au%20chocolat in the query. An empty field gives an empty query.
                    String query = designationField.getText().toString().trim();
                    aicto.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse("https://www.google.com/search?tbm=isch&q=" + android.net.Uri.encode(query))));
                    break;
                }
aicto.startActivity(new android.content.Intent(aicto, MessageProduitActivity.class)); } break;
            case 3: { ProduitActivity scanHost = outer;
        // The ZXing integrator accepts every barcode format, uses camera 0, beeps on a read and
        // does not lock the orientation. It starts the scan as an activity for result, so the
        // scanned code returns to the host activity.
        IntentIntegrator integrator = new IntentIntegrator(scanHost);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                        integrator.setPrompt(scanHost.localize("Pointez la caméra vers le code-barres", "Point the camera at the barcode", "وجه الكاميرا نحو الباركود"));
                        integrator.setCameraId(0);
                        integrator.setBeepEnabled(true);
                        integrator.setOrientationLocked(false);
                        integrator.setBarcodeImageEnabled(false);
                        integrator.initiateScan(); } break;
            case 4: { ProduitActivity aicto2 = outer;
              // The camera is launched directly only when permission is already granted. Otherwise
              // a request is made with code 100, and the camera does not start from this click.
              if (aicto2.checkSelfPermission(android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            aicto2.launchCamera();
                        } else {
                            aicto2.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 100);
                        } } break;
            case 5: 
          outer.imagePickerLauncher.launch("image/*"); break;
            case 6: { ProduitActivity aco = outer;
    // Both path fields are cleared and the preview goes back to the placeholder drawable. The
    // status returns to opaque grey 0xFF616161.
    aco.selectedPhotoPath = null; aco.cameraPhotoPath = null; aco.previewImage.setImageResource(R.drawable.ic_produit);
                    aco.photoStatusView.setText(aco.localize("Aucune photo", "No photo", "لا توجد صورة")); aco.photoStatusView.setTextColor(0xFF616161); } break;
            default: 
       outer.dialog.dismiss(); break;
        }
    }
}
