/*
 * Tests for the ingredient module: the ingredient list, recipe sheets that tie ingredients to
 * products, purchases that raise stock, and the consumption, purchase and stock reports with their
 * thermal printing. Screens are opened from the main menu, buttons are found by their text
 * anywhere in the window, and dialogs without ids are filled by child position. Results are read
 * back from the database with SQL through `value()`. `sale()` writes today's sales straight
 * through DatabaseHelper so the reports have data. From the tests, unit spinner index 0 stores
 * UNITE, index 1 KG and index 3 L.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.app;
import static com.dalmetec.TestSupport.awaitToast;
import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.settings;
import static com.dalmetec.TestSupport.text;
import static com.dalmetec.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.model.OrderCode;
import app.model.Tariff;
import printer.ThermalPrinter;

/** Issue 12: ingredients, recipe sheets, purchases and the three ingredient reports. */
@RunWith(RobolectricTestRunner.class)
public class IngredientsTest {

    /**
     * Formatted once, when the class loads, as yyyy-MM-dd in the default locale. The purchase code
     * and purchase date assertions compare against it.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Test
    public void ingredientScreenAddsFamilyEditsAndDeactivates() {
        IngredientActivity screen = open(login("admin", "1234"), R.id.btnIngredients, IngredientActivity.class);
        // The family dialog's view is the EditText itself. The new family becomes the first item
        // in the family spinner.
        click(text(root(screen), "+ FAMILLE"));
        ((EditText) shadowOf(dialog()).getView()).setText("Légumes");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Légumes", screen.familySpinner.getItemAtPosition(0));

        // The comma decimal "2,5" is stored and shown back as 2.5, and unit index 1 is shown as
        // KG.
        saveIngredient(screen, "Tomate", 1, "2,5", "10");
        assertEquals("Enregistré", ShadowToast.getTextOfLatestToast());
        // Clicking a row (the parent of the name cell) loads that ingredient into the form. The
        // first ingredient gets code ING000001.
        click((View) text(screen.table, "Tomate").getParent());
        assertEquals("ING000001", screen.codeLabel.getText().toString());
        assertEquals("2.5", screen.priceInput.getText().toString());
        assertEquals("KG", screen.unitSpinner.getSelectedItem());
        screen.nameInput.setText("Tomate ronde");
        // Saving a loaded ingredient updates it rather than inserting, so the count stays 1 and
        // its family id is kept.
        click(text(root(screen), "ENREGISTRER"));
        assertEquals(1.0, Double.parseDouble(value("SELECT COUNT(*) FROM ingredient")), 0);
        assertEquals(1.0, Double.parseDouble(value("SELECT famille_ingredient_id FROM ingredient WHERE nom_ingredient='Tomate ronde'")), 0);

        click((View) text(screen.table, "Tomate ronde").getParent());
        click(text(root(screen), "DÉSACTIVER"));
        assertEquals("Désactiver cet ingrédient ?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // After deactivation the table has one child, as the other emptied tables in these tests
        // do. The row stays in the database with actif 0.
        assertEquals(1, screen.table.getChildCount());
        assertEquals(0.0, Double.parseDouble(value("SELECT actif FROM ingredient")), 0);
    }

    @Test
    public void ingredientRulesNameRequiredCodesNumberedCommaDecimals() {
        IngredientActivity screen = open(login("admin", "1234"), R.id.btnIngredients, IngredientActivity.class);
        // A whitespace-only name counts as empty, and nothing is saved.
        saveIngredient(screen, " ", 0, "1", "1");
        assertEquals("Saisir le nom", ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, Double.parseDouble(value("SELECT COUNT(*) FROM ingredient")), 0);
        // A non-numeric price and an empty stock still save, with price 0 and unit index 0 stored
        // as UNITE. The second ingredient gets ING000002, so codes follow insertion order with six
        // digits.
        saveIngredient(screen, "Sucre", 0, "abc", "");
        saveIngredient(screen, "Lait", 3, "0,75", "1,5");
        assertEquals("ING000002", value("SELECT code_ingredient FROM ingredient WHERE nom_ingredient='Lait'"));
        assertEquals(0.75, Double.parseDouble(value("SELECT prix_par_unite_temporaire FROM ingredient WHERE nom_ingredient='Lait'")), 1e-9);
        assertEquals(1.5, Double.parseDouble(value("SELECT stock_actuel FROM ingredient WHERE nom_ingredient='Lait'")), 1e-9);
        assertEquals(0.0, Double.parseDouble(value("SELECT prix_par_unite_temporaire FROM ingredient WHERE nom_ingredient='Sucre'")), 0);
        assertEquals("UNITE", value("SELECT unite_mesure FROM ingredient WHERE nom_ingredient='Sucre'"));
    }

    @Test
    public void recipeSheetAddsAndDeletesLinesOrRefuses() {
        MainActivity main = login("admin", "1234");
        FicheTechniqueActivity sheet = open(main, R.id.btnFicheTechnique, FicheTechniqueActivity.class);
        click(text(root(sheet), "+ INGRÉDIENT"));
        // Without ingredients the sheet refuses to add a line. The sheet is reopened after the
        // ingredient is created so that it loads the new list.
        assertEquals("Créer d'abord les ingrédients", ShadowToast.getTextOfLatestToast());

        saveIngredient(open(main, R.id.btnIngredients, IngredientActivity.class), "Café moulu", 2, "0.2", "0");
        sheet = open(main, R.id.btnFicheTechnique, FicheTechniqueActivity.class);
        sheet.productSpinner.setSelection(1);
        // The line saved for this ingredient, created with unit index 2, carries unit G, and its
        // comma value "7,5" is stored as 7.5.
        addSheetLine(sheet, "7,5");
        assertEquals(1.0, Double.parseDouble(value("SELECT COUNT(*) FROM fiche_technique WHERE id_produit=? AND unite='G' AND valeur_utilisee=7.5",
                String.valueOf(sheet.selectedProductId()))), 0);
        TestSupport.text(sheet.table, "Café moulu");
        sheet.productSpinner.setSelection(0);
        // Product 0 has no line, so AFFICHER shows a single child. Back on product 1, X deletes
        // the line from both the table and `fiche_technique`.
        click(text(root(sheet), "AFFICHER"));
        assertEquals(1, sheet.table.getChildCount());
        sheet.productSpinner.setSelection(1);
        click(text(root(sheet), "AFFICHER"));
        click(text(sheet.table, "X"));
        assertEquals(1, sheet.table.getChildCount());
        assertEquals(0.0, Double.parseDouble(value("SELECT COUNT(*) FROM fiche_technique")), 0);

        // With every product deleted, a fresh sheet refuses to add a line because no product
        // exists.
        new DatabaseHelper(app()).getWritableDatabase().delete("produit", null, null);
        sheet = open(main, R.id.btnFicheTechnique, FicheTechniqueActivity.class);
        click(text(root(sheet), "+ INGRÉDIENT"));
        assertEquals("Créer d'abord les produits", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseSavesLinesRaisesStockAndUpdatesPrice() {
        MainActivity main = login("admin", "1234");
        saveIngredient(open(main, R.id.btnIngredients, IngredientActivity.class), "Farine", 1, "2", "10");
        AchatIngredientActivity buy = open(main, R.id.btnAchatIngredients, AchatIngredientActivity.class);
        click(text(root(buy), "VALIDER ACHAT"));
        assertEquals("Panier vide", ShadowToast.getTextOfLatestToast());
        buy.fieldFournisseur.setText("Moulin ");
        // Lines of 4×3, 0×3 and 1×5 total 17. The X click then drops a line worth 12, leaving
        // 5.00, and VIDER empties the cart.
        addPurchaseLine(buy, "4", "3");
        addPurchaseLine(buy, "0", "3");
        addPurchaseLine(buy, "1", "5");
        assertEquals("Total : 17.00", buy.txtTotal.getText().toString());
        click(text(buy.table, "X"));
        assertEquals("Total : 5.00", buy.txtTotal.getText().toString());
        click(text(root(buy), "VIDER"));
        assertEquals(1, buy.table.getChildCount());
        // The purchase totals 4×3 + 2.5×2 = 17, and validating it clears the cart and the supplier
        // field.
        addPurchaseLine(buy, "4", "3");
        addPurchaseLine(buy, "2,5", "2");
        click(text(root(buy), "VALIDER ACHAT"));

        assertEquals("Achat enregistré", ShadowToast.getTextOfLatestToast());
        assertEquals("Total : 0.00", buy.txtTotal.getText().toString());
        assertEquals("", buy.fieldFournisseur.getText().toString());
        // The first purchase of the day gets code ACH, then the date without dashes, then -0001.
        // The trailing space in the supplier name is trimmed.
        assertEquals("ACH" + TODAY.replace("-", "") + "-0001", value("SELECT code_achat FROM achat_ingredient"));
        assertEquals("Moulin|admin|" + TODAY, value("SELECT fournisseur||'|'||caissier||'|'||date_achat FROM achat_ingredient"));
        assertEquals(17.0, Double.parseDouble(value("SELECT total FROM achat_ingredient")), 1e-9);
        assertEquals(2.0, Double.parseDouble(value("SELECT COUNT(*) FROM achat_ingredient_detail WHERE id_achat=1 AND unite='KG'")), 0);
        // Stock rises by 4 + 2.5 from 10 to 16.5. The price becomes 2, the unit price of the last
        // line, not the average 17 / 6.5.
        assertEquals(16.5, Double.parseDouble(value("SELECT stock_actuel FROM ingredient")), 1e-9);
        assertEquals(2.0, Double.parseDouble(value("SELECT prix_par_unite_temporaire FROM ingredient")), 1e-9);

        // A header that cannot be saved (its code is taken) saves nothing and keeps the cart.
        new DatabaseHelper(app()).getWritableDatabase().execSQL("INSERT INTO achat_ingredient(id_achat, code_achat) VALUES (2, ?)",
                new Object[]{"ACH" + TODAY.replace("-", "") + "-0003"});
        // The failed validation leaves the 5×9 = 45 cart in place, with stock and detail count
        // unchanged.
        addPurchaseLine(buy, "5", "9");
        click(text(root(buy), "VALIDER ACHAT"));
        assertEquals("Erreur achat", ShadowToast.getTextOfLatestToast());
        assertEquals("Total : 45.00", buy.txtTotal.getText().toString());
        assertEquals(16.5, Double.parseDouble(value("SELECT stock_actuel FROM ingredient")), 1e-9);
        assertEquals(2.0, Double.parseDouble(value("SELECT COUNT(*) FROM achat_ingredient_detail")), 0);
    }

    @Test
    public void consumptionReportShowsSoldUseAndPrints() throws Exception {
        MainActivity main = login("admin", "1234");
        // The recipe uses 0.25 L of Lait per unit at price 2. Only the 3 uncancelled units of that
        // product count: 3×0.25 = 0.750 L, and 0.75×2 = 1.50. The cancelled sale and the product
        // without a sheet add nothing.
        int product = recipe(main, "Lait", "0,25", "2");
        sale(product, 3, 0);
        sale(product, 5, 1);
        sale(product + 1, 4, 0);
        ThermalPrinter printer = TestSupport.receiptPrinter();
        RapportConsommationActivity report = open(main, R.id.btnRapportConsommation, RapportConsommationActivity.class);
        assertEquals("Total : 1.50", report.totalView.getText().toString());
        text(report.tableLayout, "0.750");
        // A range in the past shows 0.00. Printing then uses the range from that old start date to
        // today, which covers the sale again.
        report.startDateEdit.setText("2000-01-01");
        report.endDateEdit.setText("2000-01-02");
        click(text(root(report), "AFFICHER"));
        assertEquals("Total : 0.00", report.totalView.getText().toString());
        report.endDateEdit.setText(TODAY);
        click(text(root(report), "IMPRIMER"));
        // The print is awaited for up to 5000 ms before the output text is checked.
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast(t -> t.startsWith("Ticket consommation imprimé"));
        String out = printer.text();
        assertTrue(out, out.contains("RAPPORT CONSOMMATION") && out.contains("ING000001 Lait")
                && out.contains("Conso: 0.750 L") && out.contains("TOTAL CONSO: 1.50"));
    }

    @Test
    public void purchaseReportDetailedCumulatedAndPrints() throws Exception {
        MainActivity main = login("admin", "1234");
        saveIngredient(open(main, R.id.btnIngredients, IngredientActivity.class), "Huile", 3, "1", "0");
        AchatIngredientActivity buy = open(main, R.id.btnAchatIngredients, AchatIngredientActivity.class);
        // Two purchases of Huile, unit L: 1×10 and 9×20, totalling 190. The detailed view shows
        // three children.
        addPurchaseLine(buy, "1", "10");
        click(text(root(buy), "VALIDER ACHAT"));
        addPurchaseLine(buy, "9", "20");
        click(text(root(buy), "VALIDER ACHAT"));
        ThermalPrinter printer = TestSupport.receiptPrinter();
        RapportAchatIngredientActivity report = open(main, R.id.btnRapportAchatIngredients, RapportAchatIngredientActivity.class);
        assertEquals(3, report.tableLayout.getChildCount());
        assertEquals("Total : 190.00", report.totalView.getText().toString());
        click(text(root(report), "CUMULÉ"));
        // The cumulated view merges them into a quantity of 10.000, with PM 15.00 = (10 + 20) / 2,
        // the mean of the line prices.
        assertEquals(2, report.tableLayout.getChildCount());
        text(report.tableLayout, "10.000");
        text(report.tableLayout, "15.00");
        click(text(root(report), "IMPRIMER"));
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast(t -> t.startsWith("Ticket rapport achat imprimé"));
        String out = printer.text();
        assertTrue(out, out.contains("RAPPORT ACHAT CUMULE") && out.contains("Qte: 10.000 L  PM: 15.00")
                && out.contains("TOTAL ACHAT: 190.00"));
        // Switching back to the detailed view restores the three children.
        click(text(root(report), "DÉTAILLÉ"));
        assertEquals(3, report.tableLayout.getChildCount());
    }

    @Test
    public void stockReportBalancesPurchasesAgainstConsumptionAndPrints() throws Exception {
        MainActivity main = login("admin", "1234");
        // The recipe uses 0.5 L of Beurre per unit, then 10 L are bought at 3. Selling 6 units
        // consumes 3.000 L, costed at 3 for 9.00, which leaves 7.000 L and 30 − 9 = 21.00.
        int product = recipe(main, "Beurre", "0,5", "4");
        AchatIngredientActivity buy = open(main, R.id.btnAchatIngredients, AchatIngredientActivity.class);
        addPurchaseLine(buy, "10", "3");
        click(text(root(buy), "VALIDER ACHAT"));
        sale(product, 6, 0);
        ThermalPrinter printer = TestSupport.receiptPrinter();
        RapportStockIngredientActivity report = open(main, R.id.btnStockIngredients, RapportStockIngredientActivity.class);
        // Each figure only has to appear in some cell of the table.
        for (String cell : new String[]{"10.000", "3.000", "7.000", "30.00", "9.00", "21.00"}) {
            text(report.table, cell);
        }
        assertEquals("Total acheté : 30.00 | Total consommé : 9.00 | Différence : 21.00", report.totalsText.getText().toString());
        click(text(root(report), "IMPRIMER"));
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast(t -> t.startsWith("Ticket bilan stock imprimé"));
        String out = printer.text();
        assertTrue(out, out.contains("BILAN STOCK ING.") && out.contains("Conso: 3.000")
                && out.contains("Diff stock: 7.000") && out.contains("Total achat: 30.00"));
    }

    @Test
    public void reportPrintsFailWithoutPrinter() throws Exception {
        MainActivity main = login("admin", "1234");
        ThermalPrinter printer = TestSupport.receiptPrinter();
        // Closing the printer makes the stock print fail with the error toast.
        printer.close();
        RapportStockIngredientActivity report = open(main, R.id.btnStockIngredients, RapportStockIngredientActivity.class);
        click(text(root(report), "IMPRIMER"));
        awaitToast(t -> t.startsWith("Erreur impression : "));
        // With an empty printer IP, the consumption print stops at once with a configuration
        // toast.
        settings(s -> s.printerIp = "");
        RapportConsommationActivity conso = open(main, R.id.btnRapportConsommation, RapportConsommationActivity.class);
        click(text(root(conso), "IMPRIMER"));
        assertEquals("Adresse IP imprimante non configurée", ShadowToast.getTextOfLatestToast());
    }

    // ---- steps through the screens ----

    private static <T extends Activity> T open(MainActivity main, int button, Class<T> type) {
        // Clicks the menu button and returns the activity of `type` that it started.
        click(main.findViewById(button));
        return next(main, type);
    }

    private static View root(Activity a) {
        // The decor view is used as the search root so that `text()` can find buttons anywhere in
        // the window.
        return a.getWindow().getDecorView();
    }

    private static void saveIngredient(IngredientActivity s, String name, int unit, String price, String stock) {
        // NOUVEAU clears the form first, so the save inserts a new ingredient instead of updating
        // one loaded earlier. `unit` is a spinner position.
        click(text(root(s), "NOUVEAU"));
        s.nameInput.setText(name);
        s.unitSpinner.setSelection(unit);
        s.priceInput.setText(price);
        s.stockInput.setText(stock);
        click(text(root(s), "ENREGISTRER"));
    }

    private static void addSheetLine(FicheTechniqueActivity sheet, String value) {
        click(text(root(sheet), "+ INGRÉDIENT"));
        // Only child 3 of the dialog, the quantity used, is filled; the other fields keep their
        // defaults.
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(3)).setText(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void addPurchaseLine(AchatIngredientActivity buy, String qty, String price) {
        click(text(root(buy), "+ LIGNE ACHAT"));
        // Child 3 holds the quantity and child 5 the unit price; the positive button adds the line
        // to the cart.
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(3)).setText(qty);
        ((EditText) form.getChildAt(5)).setText(price);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** An ingredient (unit L, given price) on the sheet of the first product; returns that product's id. */
    private static int recipe(MainActivity main, String name, String perUnit, String price) {
        // Unit index 3 (L) with stock 0. The sheet line goes on whichever product the sheet
        // selects by default, and that product's id is returned.
        saveIngredient(open(main, R.id.btnIngredients, IngredientActivity.class), name, 3, price, "0");
        FicheTechniqueActivity sheet = open(main, R.id.btnFicheTechnique, FicheTechniqueActivity.class);
        addSheetLine(sheet, perUnit);
        return sheet.selectedProductId();
    }

    /** A sale of today through the data layer. */
    private static void sale(int product, double qty, int cancelled) {
        // A single-line sale with a product and a quantity but no price, cashier admin, paid in
        // cash, at today's date at 12:00.
        OrderCode order = new OrderCode();
        order.date = TODAY;
        order.time = "12:00:00";
        order.paymentMode = "ESPECES";
        order.cashier = "admin";
        Tariff line = new Tariff();
        line.productId = product;
        line.designation = "p" + product;
        line.quantity = qty;
        ArrayList<Object> lines = new ArrayList<Object>();
        lines.add(line);
        DatabaseHelper db = new DatabaseHelper(app());
        long id = db.insertVente(order, lines);
        // `annule` is set after the insert, using the id that `insertVente` returns. The tests
        // pass 1 for a sale the reports must leave out.
        db.getWritableDatabase().execSQL("UPDATE vente SET annule=? WHERE id_vente=?", new Object[]{cancelled, id});
    }
}
