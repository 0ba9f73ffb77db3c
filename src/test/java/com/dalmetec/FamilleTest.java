/*
 * Robolectric tests that drive the family screen as the admin user: they open it from the main
 * menu, tap or long-press rows in its RecyclerView, fill the family dialog, and then check toasts,
 * row backgrounds and what `screen.db` holds. `familles()` does the navigation and `family()`
 * reads a saved family back by name. `widget()` and `selectPrinter()` reach the printer spinner
 * and checkbox, which the tests look up by type instead of by id. The assertions expect seeded
 * data of three families, including "Jus" and "boissons", and one default kitchen printer.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.model.MenuItem;
import app.model.Voucher;

/** Issue 6: families and their kitchen printers. */
@RunWith(RobolectricTestRunner.class)
public class FamilleTest {

    /**
     * Logs in as admin and presses the families button. `next()` hands back the FamilleActivity
     * started from `main`, so every test works on the live screen.
     */
    private static FamilleActivity familles() {
        MainActivity main = login("admin", "1234");
        click(main.findViewById(R.id.btnFamilles));
        return next(main, FamilleActivity.class);
    }

    /**
     * Scans `getFamilles()` in order, casting each entry to Voucher and matching the name exactly,
     * so the first of any duplicates wins. It returns null when no family has that name, which is
     * how the tests prove that a rename or delete removed the old name.
     */
    private static Voucher family(FamilleActivity screen, String name) {
        for (Object f : screen.db.getFamilles()) if (name.equals(((Voucher) f).name)) return (Voucher) f;
        return null;
    }

    /** The first view of the given type in the open family dialog (the injected printer widgets). */
    private static <T extends View> T widget(View root, Class<T> type) {
        // Pre-order depth-first search: the root itself is tested before its children, and
        // children in index order. This returns the first match in layout order, or null when the
        // whole tree has none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Recurses into each child and stops at the first non-null result.
                T found = widget(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Compares each spinner item with `label` through equals, so the label must match the
     * displayed text exactly. No match leaves the selection unchanged without failing. The loop
     * does not break, so the last matching position wins.
     */
    private static void selectPrinter(FamilleActivity screen, String label) {
        View form = screen.dialog.findViewById(R.id.layoutDialogFamille);
        Spinner spinner = widget(form, Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Ticking the checkbox is what makes the save keep the chosen printer; the edit test shows
        // that unticking it saves printerId 0.
        widget(form, CheckBox.class).setChecked(true);
    }

    @Test
    public void screenListsFamiliesHighlightsTheTappedOneAndGoesBack() {
        FamilleActivity screen = familles();
        RecyclerView list = screen.findViewById(R.id.rvFamilles);
        // Three rows are expected from the seeded families, and the empty view stays hidden while
        // the list has rows.
        assertEquals(3, list.getChildCount());
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        // "Jus" is highlighted before any tap. The check compares the drawable resource id that
        // Robolectric's shadow records for the row background.
        assertEquals(R.drawable.bg_famille_selected, shadowOf(row(list, "Jus").getBackground()).getCreatedFromResId());
        // Tapping another row moves the highlight and also opens the edit dialog, which is
        // dismissed before the test goes on.
        click(row(list, "boissons"));
        assertEquals(R.drawable.bg_famille_normal, shadowOf(row(list, "Jus").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_famille_selected, shadowOf(row(list, "boissons").getBackground()).getCreatedFromResId());
        screen.dialog.dismiss();
        // Rows deleted straight from the table bypass the screen, so `refresh()` is needed before
        // the list and the empty view reflect it.
        screen.db.getWritableDatabase().delete("famille", null, null);
        screen.refresh();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals("Aucune famille enregistrée. Cliquez sur Ajouter.", screen.emptyView.getText().toString());
        click(screen.findViewById(R.id.btnRetourFamille));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addFamilyWithCameraPhotoAndPrinter() throws Exception {
        FamilleActivity screen = familles();
        // Saving with an empty name only shows a toast; the dialog stays open for correction.
        click(screen.findViewById(R.id.btnAjouterFamille));
        click(screen.dialog.findViewById(R.id.btnEnregistrerFamille));
        assertEquals("Veuillez saisir un nom", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.dialog.isShowing());

        ((EditText) screen.dialog.findViewById(R.id.etNomFamille)).setText("Pizzas");
        // The camera app is set up before the photo button is pressed. `takePhoto` returns the
        // value that the saved family's image must later equal.
        TestSupport.cameraApp();
        click(screen.dialog.findViewById(R.id.btnPrendrePhotoFamille));
        String photo = TestSupport.takePhoto(screen, 800, 600);
        assertEquals("✅ Photo de la famille ajoutée", ((TextView) screen.dialog.findViewById(R.id.tvStatutPhotoFamille)).getText().toString());
        selectPrinter(screen, "Cuisine défaut - 192.168.1.101:9100");
        // This save stores the name, the photo and the ticked printer together.
        click(screen.dialog.findViewById(R.id.btnEnregistrerFamille));

        assertEquals("Famille ajoutée", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.dialog.isShowing());
        row(screen.findViewById(R.id.rvFamilles), "Pizzas");
        Voucher saved = family(screen, "Pizzas");
        assertEquals(photo, saved.image);
        // The printer is resolved from the family id, and its id must equal the printerId kept on
        // the family itself.
        MenuItem printer = screen.db.getImprimanteByFamille(saved.id);
        assertEquals("192.168.1.101", printer.getIp());
        assertEquals(saved.printerId, printer.id);
    }

    @Test
    public void editFamilyShowsItsPrinterAndSavesTheChanges() {
        FamilleActivity screen = familles();
        // Tapping a row opens the dialog in edit mode, prefilled with that family's name and
        // carrying the edit title.
        click(row(screen.findViewById(R.id.rvFamilles), "Jus"));
        EditText name = screen.dialog.findViewById(R.id.etNomFamille);
        assertEquals("Jus", name.getText().toString());
        assertEquals("Modifier la famille", ((TextView) screen.dialog.findViewById(R.id.tvDialogTitleFamille)).getText().toString());
        name.setText("Jus frais");
        selectPrinter(screen, "Cuisine défaut - 192.168.1.101:9100");
        click(screen.dialog.findViewById(R.id.btnEnregistrerFamille));
        assertEquals("Famille modifiée", ShadowToast.getTextOfLatestToast());
        assertNull(family(screen, "Jus"));
        Voucher saved = family(screen, "Jus frais");
        // No new photo was taken, so the edit keeps the family's existing image.
        assertEquals("std_famille_jus", saved.image);
        assertTrue(saved.printerId > 0);

        // Reopening the edited family shows the saved printer: the checkbox is ticked, the spinner
        // sits on its label and the photo status reports an existing photo.
        click(row(screen.findViewById(R.id.rvFamilles), "Jus frais"));
        View form = screen.dialog.findViewById(R.id.layoutDialogFamille);
        assertTrue(widget(form, CheckBox.class).isChecked());
        assertEquals("Cuisine défaut - 192.168.1.101:9100", widget(form, Spinner.class).getSelectedItem());
        assertEquals("✓ Photo déjà enregistrée", ((TextView) screen.dialog.findViewById(R.id.tvStatutPhotoFamille)).getText().toString());
        // Clearing the photo and unticking the printer saves neither.
        click(screen.dialog.findViewById(R.id.btnEffacerPhotoFamille));
        widget(form, CheckBox.class).setChecked(false);
        click(screen.dialog.findViewById(R.id.btnEnregistrerFamille));
        saved = family(screen, "Jus frais");
        assertNull(saved.image);
        // After the printer is unticked, printerId is 0 and the lookup by family finds no printer.
        assertEquals(0, saved.printerId);
        assertNull(screen.db.getImprimanteByFamille(saved.id));
    }

    @Test
    public void deleteFamilyAfterConfirmation() {
        FamilleActivity screen = familles();
        RecyclerView list = screen.findViewById(R.id.rvFamilles);
        // A long press asks for confirmation. The positive button deletes the family, leaving two
        // rows.
        row(list, "Jus").performLongClick();
        assertEquals("Supprimer la famille \"Jus\" ?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Famille supprimée", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getChildCount());
        assertNull(family(screen, "Jus"));
    }

    @Test
    public void kitchenPrinterAddedInTheDialogIsListedAndChosen() {
        FamilleActivity screen = familles();
        click(screen.findViewById(R.id.btnAjouterFamille));
        // The kitchen-printer dialog is opened by its button text, found with `TestSupport.text`.
        click(TestSupport.text(screen.dialog.findViewById(R.id.layoutDialogFamille), "Gérer imprimantes cuisine"));
        Dialog printers = ShadowDialog.getLatestDialog();
        // The printer dialog's fields are reached by position inside the first child of its
        // content view: 1 name, 2 IP, 3 port, 4 add button, 5 status list. Any reordering of that
        // form breaks these indexes.
        ViewGroup form = (ViewGroup) printers.findViewById(android.R.id.content);
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        EditText nom = (EditText) fields.getChildAt(1), ip = (EditText) fields.getChildAt(2), port = (EditText) fields.getChildAt(3);
        TextView status = (TextView) fields.getChildAt(5);
        // The status lists existing printers numbered from 1, one per line, as "name - ip:port".
        assertEquals("Liste imprimantes :\n1 - Cuisine défaut - 192.168.1.101:9100\n", status.getText().toString());

        // An IP without a name is refused.
        ip.setText("127.0.0.1");
        click(fields.getChildAt(4));
        assertEquals("Nom et IP obligatoires", ShadowToast.getTextOfLatestToast());

        nom.setText("BAR");
        // A non-numeric port is still accepted and ends up as 9100. After the add, the name is
        // cleared and the port field is reset to 9100.
        port.setText("neuf");
        click(fields.getChildAt(4));
        assertEquals("Imprimante ajoutée", ShadowToast.getTextOfLatestToast());
        assertEquals("", nom.getText().toString());
        assertEquals("9100", port.getText().toString());
        assertTrue(status.getText().toString().contains("2 - BAR - 127.0.0.1:9100"));
        printers.dismiss();

        ((EditText) screen.dialog.findViewById(R.id.etNomFamille)).setText("Cocktails");
        // The new printer appears in the family spinner of the already open family dialog under
        // its "name - ip:port" label.
        selectPrinter(screen, "BAR - 127.0.0.1:9100");
        click(screen.dialog.findViewById(R.id.btnEnregistrerFamille));
        MenuItem printer = screen.db.getImprimanteByFamille(family(screen, "Cocktails").id);
        assertEquals("BAR", printer.name);
        assertEquals(9100, printer.port);
    }
}
