/*
 * Robolectric tests of the product screen and its edit dialog, including photo capture, gallery
 * pick, barcode scan and web image search, and of the two screens that manage product messages and
 * assign them to products. The helpers log in as admin and open the screen through the menu, read
 * form fields through the activity's dialog field, and look products up with dbHelper, so every UI
 * action is checked against the database. Counts follow from the seeded catalogue of 16 products,
 * which is also why a new product gets number 17.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.idle;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.row;
import static com.dalmetec.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.model.DeliveryInfo;
import app.model.OrderLine;

/** Issue 7: products, their photos and barcodes; product messages and their assignment. */
@RunWith(RobolectricTestRunner.class)
public class ProduitTest {

    /**
     * Each test reaches the screen through a real login and the menu button, so menu wiring and
     * rights are exercised too.
     */
    private static ProduitActivity produits() {
        MainActivity main = login("admin", "1234");
        click(main.findViewById(R.id.btnProduits));
        return next(main, ProduitActivity.class);
    }

    private static RecyclerView grid(ProduitActivity screen) {
        return screen.findViewById(R.id.rvProduits);
    }

    /**
     * screen.dialog is set only after the add button or a row click has opened the form, so field
     * is valid only after one of them.
     */
    private static EditText field(ProduitActivity screen, int id) {
        return screen.dialog.findViewById(id);
    }

    private static DeliveryInfo product(ProduitActivity screen, String designation) {
        // The product list is scanned for an exact designation match, and null comes back when
        // none exists, which the tests use to show a product was refused or deleted.
        for (Object p : screen.dbHelper.getProduits()) if (designation.equals(((DeliveryInfo) p).designation)) return (DeliveryInfo) p;
        return null;
    }

    private static void selectFamily(ProduitActivity screen, String name) {
        Spinner spinner = screen.dialog.findViewById(R.id.spFamille);
        // Every item equal to name is selected in turn, so the last match wins; when nothing
        // matches, the current family stays selected.
        for (int i = 0; i < spinner.getCount(); i++) if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
    }

    private static void search(ProduitActivity screen, String query) {
        screen.searchField.setText(query);
        // idle runs the pending main-looper work, so the filter has refreshed the grid before the
        // tests count its cells.
        idle();
    }

    @Test
    public void screenListsSearchesAndGoesBack() {
        ProduitActivity screen = produits();
        RecyclerView grid = grid(screen);
        assertEquals(16, grid.getChildCount());
        View cell = row(grid, "cafe noir");
        text(cell, "11.00 DH");
        // A seeded product shows its bundled drawable, which is checked by resource id rather than
        // by bitmap.
        assertEquals(R.drawable.std_cafe_noir, shadowOf(((ImageView) cell.findViewById(R.id.ivPhotoProduit)).getDrawable()).getCreatedFromResId());
        search(screen, "jus");
        assertEquals(4, grid.getChildCount());
        // The search also matches barcodes: STD014 finds pdj beldi by its code alone.
        search(screen, "STD014");
        assertEquals(1, grid.getChildCount());
        row(grid, "pdj beldi");
        search(screen, "zzz");
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals("Aucun produit trouvé. Cliquez sur Ajouter.", screen.emptyView.getText().toString());
        // A query of one space brings back all 16 products and hides the empty message, the same
        // as an empty query.
        search(screen, " ");
        assertEquals(16, grid.getChildCount());
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        click(screen.findViewById(R.id.btnRetourProduit));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addProductIsSavedAndListed() {
        ProduitActivity screen = produits();
        click(screen.findViewById(R.id.btnAjouterProduit));
        assertEquals("Ajouter un produit", ((TextView) screen.dialog.findViewById(R.id.tvDialogTitleProduit)).getText().toString());
        // The next number 17 also sets the default barcode, padded as PRD-00017.
        assertEquals("17", ((TextView) screen.dialog.findViewById(R.id.tvNumeroProduit)).getText().toString());
        assertEquals("PRD-00017", field(screen, R.id.etCodeBarre).getText().toString());
        assertTrue(((CheckBox) screen.dialog.findViewById(R.id.cbActif)).isChecked());
        field(screen, R.id.etDesignation).setText("Msemen");
        // A comma decimal is accepted: "12,5" is stored as 12.5 and shown as "12.50 DH".
        field(screen, R.id.etPrixVente).setText("12,5");
        selectFamily(screen, "Petit déjeuner");
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));

        assertFalse(screen.dialog.isShowing());
        View cell = row(grid(screen), "Msemen");
        text(cell, "12.50 DH");
        // A product saved without a photo stores null and falls back to the ic_produit drawable in
        // the grid.
        assertEquals(R.drawable.ic_produit, shadowOf(((ImageView) cell.findViewById(R.id.ivPhotoProduit)).getDrawable()).getCreatedFromResId());
        DeliveryInfo saved = screen.dbHelper.getProduitByCodeBarre("PRD-00017");
        assertEquals("Msemen", saved.designation);
        assertEquals(12.5, saved.price, 0);
        assertEquals(product(screen, "pdj beldi").familyId, saved.familyId);
        assertTrue(saved.active);
        assertNull(saved.photo);
    }

    @Test
    public void productFormRefusesWhatItCannotSave() {
        ProduitActivity screen = produits();
        click(screen.findViewById(R.id.btnAjouterProduit));
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));
        assertEquals("Désignation obligatoire", ShadowToast.getTextOfLatestToast());
        field(screen, R.id.etDesignation).setText("Harira");
        // "12.5.0" is rejected with "Prix invalide", the dialog stays open and nothing is stored.
        field(screen, R.id.etPrixVente).setText("12.5.0");
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));
        assertEquals("Prix invalide", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.dialog.isShowing());
        assertNull(product(screen, "Harira"));
        // An empty price is not an error, and the product is saved with price 0.
        field(screen, R.id.etPrixVente).setText("");
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));
        assertEquals(0, product(screen, "Harira").price, 0);

        // With no family left, the add button shows a toast and opens no form, so screen.dialog is
        // still the earlier, closed dialog.
        screen.dbHelper.getWritableDatabase().delete("famille", null, null);
        Dialog before = screen.dialog;
        click(screen.findViewById(R.id.btnAjouterProduit));
        assertEquals("Veuillez d'abord créer au moins une famille", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.dialog == before && !before.isShowing());
    }

    @Test
    public void editProductOpensFilledAndSavesTheChanges() {
        ProduitActivity screen = produits();
        click(row(grid(screen), "jus orange"));
        assertEquals("Modifier le produit", ((TextView) screen.dialog.findViewById(R.id.tvDialogTitleProduit)).getText().toString());
        // The edit form shows the product id as its number and the price with two decimals, e.g.
        // 15 as "15.00".
        assertEquals(String.valueOf(product(screen, "jus orange").id), ((TextView) screen.dialog.findViewById(R.id.tvNumeroProduit)).getText().toString());
        assertEquals("STD009", field(screen, R.id.etCodeBarre).getText().toString());
        assertEquals("15.00", field(screen, R.id.etPrixVente).getText().toString());
        assertEquals("Jus", ((Spinner) screen.dialog.findViewById(R.id.spFamille)).getSelectedItem());
        field(screen, R.id.etDesignation).setText("jus orange frais");
        field(screen, R.id.etPrixVente).setText("16.5");
        selectFamily(screen, "boissons");
        ((CheckBox) screen.dialog.findViewById(R.id.cbActif)).setChecked(false);
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));

        assertFalse(screen.dialog.isShowing());
        text(row(grid(screen), "jus orange frais"), "16.50 DH");
        DeliveryInfo saved = screen.dbHelper.getProduitByCodeBarre("STD009");
        assertEquals("jus orange frais", saved.designation);
        assertEquals(product(screen, "cafe noir").familyId, saved.familyId);
        assertFalse(saved.active);
        // Editing leaves the photo untouched, so the seeded photo name is kept.
        assertEquals("std_jus_orange", saved.photo);
        // The count stays at 16 because the edit updates the product in place instead of adding a
        // new one.
        assertEquals(16, screen.dbHelper.getProduits().size());
    }

    @Test
    public void deleteProductAfterConfirmation() {
        ProduitActivity screen = produits();
        // A long click asks for confirmation, and the product is removed only after the positive
        // button.
        row(grid(screen), "cafe noir").performLongClick();
        assertEquals("Supprimer le produit \"cafe noir\" ?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Produit supprime", ShadowToast.getTextOfLatestToast());
        assertEquals(15, grid(screen).getChildCount());
        assertNull(product(screen, "cafe noir"));
    }

    @Test
    public void cameraPhotoBecomesASmallThumbnailOfTheSavedProduct() throws Exception {
        ProduitActivity screen = produits();
        click(row(grid(screen), "expresso"));
        click(screen.dialog.findViewById(R.id.btnPrendrePhoto));
        // The first press asks for camera permission with request code 100, which the test feeds
        // back to the activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // Any start-for-result left queued by the first press is discarded.
        shadowOf(screen).getNextStartedActivityForResult();
        // A denied permission only shows a toast, and the form stays open.
        screen.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission caméra refusée", ShadowToast.getTextOfLatestToast());

        TestSupport.cameraApp();
        click(screen.dialog.findViewById(R.id.btnPrendrePhoto));
        // A 1000×500 capture becomes a 220×110 thumbnail, scaled to width 220 with the same 2:1
        // ratio, and the full-size file is deleted afterwards.
        String capture = TestSupport.takePhoto(screen, 1000, 500);
        assertEquals("Photo miniature enregistrée", ((TextView) screen.dialog.findViewById(R.id.tvStatutPhoto)).getText().toString());
        assertFalse(new File(capture).exists());
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));

        String photo = product(screen, "expresso").photo;
        // The thumbnail path is stored under mini_produits with the PRODUIT_MINI_ prefix; the
        // message argument prints the actual path when the check fails.
        assertTrue(photo, photo.contains("/DalmeTec/mini_produits/PRODUIT_MINI_"));
        Bitmap thumb = BitmapFactory.decodeFile(photo);
        assertEquals(220, thumb.getWidth());
        assertEquals(110, thumb.getHeight());
        ImageView cell = row(grid(screen), "expresso").findViewById(R.id.ivPhotoProduit);
        // Once a stored photo file exists, the grid cell shows a bitmap instead of a resource
        // drawable.
        assertTrue(cell.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void galleryImageIsKeptAndClearRemovesIt() throws Exception {
        ProduitActivity screen = produits();
        click(row(grid(screen), "the noir"));
        click(screen.dialog.findViewById(R.id.btnChoisirImageProduit));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File image = new File(screen.getCacheDir(), "picked.png");
        // A 100×80 PNG is written to the cache directory to stand for the image picked from the
        // gallery.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result carries the file Uri as its data, and idle lets the activity finish
        // reading it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        assertEquals("Image miniature sélectionnée", ((TextView) screen.dialog.findViewById(R.id.tvStatutPhoto)).getText().toString());
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));
        String photo = product(screen, "the noir").photo;
        // The 100-pixel width survives, so an image narrower than 220 is kept at its own size.
        assertEquals(100, BitmapFactory.decodeFile(photo).getWidth());

        click(row(grid(screen), "the noir"));
        // Reopening a product that has a stored photo shows that state, and clearing it then
        // saving stores null, which brings the default drawable back.
        assertEquals("Photo déjà enregistrée", ((TextView) screen.dialog.findViewById(R.id.tvStatutPhoto)).getText().toString());
        click(screen.dialog.findViewById(R.id.btnEffacerPhoto));
        assertEquals("Aucune photo", ((TextView) screen.dialog.findViewById(R.id.tvStatutPhoto)).getText().toString());
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));
        assertNull(product(screen, "the noir").photo);
        ImageView cell = row(grid(screen), "the noir").findViewById(R.id.ivPhotoProduit);
        assertEquals(R.drawable.ic_produit, shadowOf(cell.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scannedBarcodeFillsTheForm() {
        ProduitActivity screen = produits();
        click(screen.findViewById(R.id.btnAjouterProduit));
        click(screen.dialog.findViewById(R.id.btnScanCodeBarreProduit));
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scanner result comes in the SCAN_RESULT extra, which fills the barcode field and is
        // echoed in a toast.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6111245590017"));
        assertEquals("6111245590017", field(screen, R.id.etCodeBarre).getText().toString());
        assertEquals("Code scanné: 6111245590017", ShadowToast.getTextOfLatestToast());
        field(screen, R.id.etDesignation).setText("Sidi Ali 1L");
        click(screen.dialog.findViewById(R.id.btnEnregistrerProduit));
        // The product is found by the scanned code, which shows that the scanned value, not the
        // default PRD code, was saved.
        assertEquals("Sidi Ali 1L", screen.dbHelper.getProduitByCodeBarre("6111245590017").designation);
    }

    @Test
    public void googleImageOpensTheWebImageSearchForTheDesignation() {
        ProduitActivity screen = produits();
        click(screen.findViewById(R.id.btnAjouterProduit));
        field(screen, R.id.etDesignation).setText("Tajine poulet");
        click(screen.dialog.findViewById(R.id.btnChercherImageGoogle));
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The designation is URL-encoded, so its space becomes %20 in the image-search query.
        assertEquals("https://www.google.com/search?tbm=isch&q=Tajine%20poulet", browse.getDataString());
    }

    // ─── Product messages ───

    private static MessageProduitActivity messages() {
        // The message screen is opened from the product screen's button, so both screens are
        // started in order.
        ProduitActivity screen = produits();
        click(screen.findViewById(R.id.btnMessagesProduit));
        return next(screen, MessageProduitActivity.class);
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> rows = new ArrayList<>();
        // The rows come from the adapter rather than from views, so items outside the visible area
        // are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /** Fills and saves the open message dialog. */
    private static void saveMessage(String name, String price, boolean active) {
        // saveMessage expects the form as the first child of the latest dialog's content, holding
        // name, price, active box and save button at indexes 0 to 3; it acts on whichever dialog
        // opened last.
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(price);
        ((CheckBox) form.getChildAt(2)).setChecked(active);
        click(form.getChildAt(3));
    }

    @Test
    public void messagesAreAddedEditedDeactivatedAndDeleted() {
        MessageProduitActivity screen = messages();
        View root = screen.findViewById(android.R.id.content);
        click(text(root, "+ Message"));
        // An empty name is refused and the dialog stays open, so the next call fills that same
        // dialog without another "+ Message" click.
        saveMessage("", "1", true);
        assertEquals("Désignation obligatoire", ShadowToast.getTextOfLatestToast());
        saveMessage("Sans oignon", "", true);
        click(text(root, "+ Message"));
        saveMessage("Double fromage", "7,5", true);
        ListView list = screen.messageList;
        // Each row is the name, three spaces and the price with two decimals, e.g. "7,5" shown as
        // "7.50 DH"; Double fromage comes first though it was saved second.
        assertEquals("[Double fromage   7.50 DH, Sans oignon   0.00 DH]", rows(list).toString());

        // Position 1 is Sans oignon, and clicking it opens the form filled with that message.
        list.performItemClick(null, 1, 1);
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Sans oignon", ((EditText) form.getChildAt(0)).getText().toString());
        saveMessage("Sans oignons", "0.5", false);
        // An inactive message gets "  [INACTIF]" appended to its row.
        assertEquals("[Double fromage   7.50 DH, Sans oignons   0.50 DH  [INACTIF]]", rows(list).toString());

        // The long-click listener is called directly for position 0, which asks to delete Double
        // fromage.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Supprimer : Double fromage ?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Sans oignons   0.50 DH  [INACTIF]]", rows(list).toString());
        assertEquals(1, screen.database.getMessagesProduit().size());
    }

    @Test
    public void messagesAssignedToAProductAreReadBack() {
        MessageProduitActivity messages = messages();
        // Three messages are inserted straight into message_produit, and only Double fromage has a
        // price (7.5).
        for (String name : new String[]{"Sans oignon", "Double fromage", "Sauce piquante"}) {
            ContentValues m = new ContentValues();
            m.put("designation", name);
            m.put("prix", name.startsWith("Double") ? 7.5 : 0);
            messages.database.getWritableDatabase().insert("message_produit", null, m);
        }
        click(text(messages.findViewById(android.R.id.content), "Affecter aux produits"));
        ProduitMessageActivity screen = next(messages, ProduitMessageActivity.class);
        // A priced message is offered with its surcharge, e.g. "(+7.50 DH)".
        assertEquals("Double fromage (+7.50 DH)", screen.messageList.getAdapter().getItem(0));
        // The product is chosen by its designation's adapter position, and idle lets the selection
        // listener load that product's assignments.
        int jus = ((ArrayAdapter) screen.productSpinner.getAdapter()).getPosition("jus orange");
        screen.productSpinner.setSelection(jus);
        idle();
        screen.messageList.setItemChecked(0, true);
        screen.messageList.setItemChecked(2, true);
        screen.mandatoryCheck.setChecked(true);
        click(text(screen.findViewById(android.R.id.content), "Enregistrer affectation"));
        assertEquals("Messages affectés à jus orange", ShadowToast.getTextOfLatestToast());

        DeliveryInfo product = screen.dbHelper.getProduitByCodeBarre("STD009");
        // Saving two checked messages with the mandatory box turns messagesEnabled on and stores
        // two rows, each required and not single-choice.
        assertTrue(product.messagesEnabled);
        ArrayList saved = screen.dbHelper.getMessagesForProduit(product.id);
        assertEquals(2, saved.size());
        assertTrue(((OrderLine) saved.get(0)).required);
        assertFalse(((OrderLine) saved.get(0)).singleChoice);

        // Selecting another product clears the boxes and checks, so assignments never carry over
        // between products.
        screen.productSpinner.setSelection(0);
        idle();
        assertFalse(screen.mandatoryCheck.isChecked());
        assertEquals(0, screen.messageList.getCheckedItemCount());

        // A freshly built activity must show the saved assignments, which proves they are read
        // back from storage.
        ProduitMessageActivity reopened = org.robolectric.Robolectric.buildActivity(ProduitMessageActivity.class).setup().get();
        reopened.productSpinner.setSelection(jus);
        idle();
        assertTrue(reopened.mandatoryCheck.isChecked());
        assertFalse(reopened.uniqueCheck.isChecked());
        assertTrue(reopened.messageList.isItemChecked(0) && !reopened.messageList.isItemChecked(1) && reopened.messageList.isItemChecked(2));
        // Saving with no message checked removes every assignment and turns messagesEnabled off.
        reopened.messageList.clearChoices();
        click(text(reopened.findViewById(android.R.id.content), "Enregistrer affectation"));
        assertFalse(reopened.dbHelper.getProduitByCodeBarre("STD009").messagesEnabled);
        assertEquals(0, reopened.dbHelper.getMessagesForProduit(product.id).size());
    }
}
