/*
 * Stores the point-of-sale data in one SQLite database and builds, seeds and upgrades its schema.
 * onCreate makes every table and fills in a settings row, three accounts, twelve floor tables, a
 * kitchen printer and a starter menu. Read and write methods rebuild missing tables and columns on
 * each call, so older databases keep working. Those ensure helpers use CREATE TABLE IF NOT EXISTS
 * and addColumnIfMissing, and one-time value changes are tracked as flags in the
 * "supercaisse_migrations" SharedPreferences. The rest maps rows to model objects and runs the
 * sales, closure and stock report queries, with "TOUS" standing for every cashier.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.recyclerview.widget.TextHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.model.Voucher;
import app.model.OrderCode;
import app.model.OrderLine;
import app.model.MenuItem;
import app.model.DeliveryInfo;
import app.model.AppSettings;
import app.model.TableInfo;
import app.model.Tariff;
import app.model.UserRecord;

/**
 * The schema is created by onCreate and kept up to date by the ensure methods, which any method
 * can call again at any time because each step checks first or uses IF NOT EXISTS.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Public constant that no code in this class reads.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Kept as the application context, so the helper can outlive the screen that built it without
     * holding that screen in memory; used for the migration SharedPreferences.
     */
    public final Context context;

    /**
     * Opening the database is lazy: the first getReadableDatabase or getWritableDatabase call runs
     * onCreate or onUpgrade.
     */
    public DatabaseHelper(Context context) {
        // Schema version 9; raising it makes SQLiteOpenHelper call onUpgrade on existing installs,
        // which only adds missing columns and tables.
        super(context, "dalmetec.db", null, 9);
        // getApplicationContext is taken from the argument, so a null context fails here with a
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    /**
     * Runs once on a new database. Tables are created first, then the default rows, and last the
     * settings, users and menu, because those steps query or update tables made earlier in the
     * same method.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Table famille
        db.execSQL("CREATE TABLE famille (" +
                "id_famille INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nom_famille TEXT NOT NULL, " +
                "image_famille TEXT, " +
                "imprimante_cuisine_id INTEGER DEFAULT 0)");

        // Same definition as in ensureImprimanteSchema, so the two must be changed together.
        db.execSQL("CREATE TABLE IF NOT EXISTS imprimante_cuisine (" +
                "id_imprimante INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nom_imprimante TEXT NOT NULL, " +
                "ip TEXT NOT NULL, " +
                "port INTEGER DEFAULT 9100, " +
                "active INTEGER DEFAULT 1)");

        // A fresh database gets one active kitchen printer on port 9100, so ensureImprimanteSchema
        // finds a non-empty table and adds no second one.
        ContentValues defaultPrinter =new ContentValues();
        defaultPrinter.put("nom_imprimante", "Cuisine défaut");
        defaultPrinter.put("ip", "192.168.1.101");
        defaultPrinter.put("port", 9100);
        defaultPrinter.put("active", 1);
        db.insert("imprimante_cuisine", null, defaultPrinter);

        // Table produit
        db.execSQL("CREATE TABLE produit (" +
                "id_produit INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "code_barre TEXT, " +
                "designation TEXT NOT NULL, " +
                "famille_id INTEGER, " +
                "photo_produit TEXT, " +
                "prix_vente REAL, " +
                "actif INTEGER DEFAULT 1, " +
                "utiliser_messages_produit INTEGER DEFAULT 0)");

        // Table vente
        db.execSQL("CREATE TABLE vente (" +
                "id_vente INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numero_ticket_jour INTEGER DEFAULT 0, " +
                "date_vente TEXT, " +
                "heure_vente TEXT, " +
                "total REAL, " +
                "mode_paiement TEXT, " +
                "client TEXT, " +
                "caissier TEXT, " +
                "message_global TEXT DEFAULT '', " +
                "sous_total REAL DEFAULT 0, " +
                "remise_globale REAL DEFAULT 0, " +
                "type_remise_globale TEXT DEFAULT '', " +
                "supplement_total REAL DEFAULT 0, " +
                "type_commande TEXT DEFAULT 'SUR_PLACE', " +
                "client_nom TEXT DEFAULT '', " +
                "client_tel TEXT DEFAULT '', " +
                "client_adresse TEXT DEFAULT '', " +
                "cloture_id INTEGER DEFAULT 0)");

        // Closure table for a cashier's open session; the same DDL is repeated in
        // ensureVenteSchema and ensureClotureSchema, so the copies must stay in step.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloture_journee (" +
                "id_cloture INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numero_cloture INTEGER, " +
                "caissier TEXT, " +
                "date_debut TEXT, " +
                "heure_debut TEXT, " +
                "date_fin TEXT DEFAULT '', " +
                "heure_fin TEXT DEFAULT '', " +
                "statut TEXT DEFAULT 'OUVERTE', " +
                "nb_tickets INTEGER DEFAULT 0, " +
                "total REAL DEFAULT 0)");

        // Table vente_detail
        db.execSQL("CREATE TABLE vente_detail (" +
                "id_detail INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_vente INTEGER, " +
                "id_produit INTEGER, " +
                "designation TEXT, " +
                "qte REAL, " +
                "prix REAL, " +
                "total_ligne REAL, " +
                "message_produit TEXT DEFAULT '', " +
                "remise_montant REAL DEFAULT 0, " +
                "type_remise TEXT DEFAULT '', " +
                "remise_valeur REAL DEFAULT 0, " +
                "supplement_libre INTEGER DEFAULT 0, " +
                "FOREIGN KEY(id_vente) REFERENCES vente(id_vente))");

        // Message tables are created here and again by ensureVenteSchema and
        // getMessagesForProduit, all through the same IF NOT EXISTS statements.
        createMessageTables(db);

        // Single-row settings table: getParametreTicket reads only its first row and
        // applyDefaultParametres updates every row.
        db.execSQL("CREATE TABLE parametre_ticket (" +
                "id_param INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nom_magasin TEXT, " +
                "adresse TEXT, " +
                "telephone TEXT, " +
                "message_merci TEXT, " +
                "largeur_ticket INTEGER DEFAULT 58, " +
                "printer_ip TEXT, " +
                "printer_port INTEGER DEFAULT 9100, " +
                "utiliser_ticket_cuisine INTEGER DEFAULT 1, " +
                "cuisine_meme_imprimante INTEGER DEFAULT 1, " +
                "printer_cuisine_ip TEXT DEFAULT '', " +
                "printer_cuisine_port INTEGER DEFAULT 9100, " +
                "utiliser_messages INTEGER DEFAULT 1, " +
                "message_global_defaut TEXT DEFAULT '', " +
                "ticket_client_chaque_ajout_table INTEGER DEFAULT 0, " +
                "utiliser_plan_salle INTEGER DEFAULT 1, " +
                "cuisine_seulement_nouveaux_articles INTEGER DEFAULT 1, " +
                "rapport_mail_actif INTEGER DEFAULT 0, " +
                "rapport_email TEXT DEFAULT '', " +
                "rapport_heure_envoi TEXT DEFAULT '20:00', " +
                "double_ticket_client INTEGER DEFAULT 0, " +
                "masquer_codebarre_vente INTEGER DEFAULT 1, " +
                "clavier_defaut_desactive INTEGER DEFAULT 1, " +
                "clic_meme_article_nouvelle_ligne INTEGER DEFAULT 0, " +
                "taille_police_ticket TEXT DEFAULT 'MOYEN', " +
                "obligation_internet_ouverture INTEGER DEFAULT 1, " +
                "autoriser_table_multi_caissier INTEGER DEFAULT 0, " +
                "symbole_monnaie TEXT DEFAULT 'DH', " +
                "langue_app TEXT DEFAULT 'FR')");

        // Seeds the one settings row that getParametreTicket and updateParametres work on; without
        // it getParametreTicket returns null.
        ContentValues paramDefaut = new ContentValues();
        paramDefaut.put("nom_magasin", "SuperCaisse");
        paramDefaut.put("adresse", "Adresse du magasin");
        paramDefaut.put("telephone", "Tél: 000-000-000");
        paramDefaut.put("message_merci", "Merci de votre visite !");
        // The seeded width is 80 although the column default is 58; applyDefaultParametres also
        // writes 80.
        paramDefaut.put("largeur_ticket", 80);
        paramDefaut.put("printer_ip", "192.168.1.100");
        paramDefaut.put("printer_port", 9100);
        paramDefaut.put("utiliser_ticket_cuisine", 1);
        paramDefaut.put("cuisine_meme_imprimante", 1);
        paramDefaut.put("printer_cuisine_ip", "");
        paramDefaut.put("printer_cuisine_port", 9100);
        paramDefaut.put("utiliser_messages", 1);
        paramDefaut.put("message_global_defaut", "");
        paramDefaut.put("ticket_client_chaque_ajout_table", 0);
        paramDefaut.put("utiliser_plan_salle", 1);
        paramDefaut.put("cuisine_seulement_nouveaux_articles", 1);
        paramDefaut.put("rapport_mail_actif", 0);
        paramDefaut.put("rapport_email", "");
        paramDefaut.put("rapport_heure_envoi", "20:00");
        paramDefaut.put("double_ticket_client", 0);
        paramDefaut.put("masquer_codebarre_vente", 1);
        paramDefaut.put("clavier_defaut_desactive", 1);
        paramDefaut.put("clic_meme_article_nouvelle_ligne", 0);
        paramDefaut.put("taille_police_ticket", "MOYEN");
        paramDefaut.put("obligation_internet_ouverture", 1);
        paramDefaut.put("autoriser_table_multi_caissier", 0);
        paramDefaut.put("symbole_monnaie", "DH");
        paramDefaut.put("langue_app", "FR");
        db.insert("parametre_ticket", null, paramDefaut);

        // Floor-plan tables; ensureSalleSchema holds the same DDL and the same twelve-row seed for
        // databases that lack it.
        db.execSQL("CREATE TABLE IF NOT EXISTS salle_table (" +
                "id_table INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nom_table TEXT NOT NULL, " +
                "taille TEXT DEFAULT 'MOYENNE', " +
                "etat TEXT DEFAULT 'libre', " +
                "position_table INTEGER DEFAULT 0, " +
                "position_x INTEGER DEFAULT 0, " +
                "position_y INTEGER DEFAULT 0)");
        // Lays out twelve tables in a 4-column grid, 190 px apart across and 135 px down, starting
        // at (20, 20).
        for (int t = 1; t <= 12; t++) {
            ContentValues table = new ContentValues();
            table.put("nom_table", "Table " + t);
            table.put("taille", "MOYENNE");
            table.put("etat", "libre");
            table.put("position_table", t);
            // Example for t = 6: (6 - 1) % 4 = 1 gives x = 1 × 190 + 20 = 210, and (6 - 1) / 4 = 1
            // gives y = 1 × 135 + 20 = 155.
            table.put("position_x", ((t - 1) % 4) * 190 + 20);
            table.put("position_y", ((t - 1) / 4) * 135 + 20);
            db.insert("salle_table", null, table);
        }

        // Runs after vente exists because createIngredientTables also adds the annule column to
        // vente; addColumnIfMissing would fail silently if vente were not there yet.
        createIngredientTables(db);

        // username is UNIQUE, so inserting a second account with the same name fails and db.insert
        // returns -1.
        db.execSQL("CREATE TABLE utilisateur (" +
                "id_user INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "username TEXT NOT NULL UNIQUE, " +
                "password TEXT NOT NULL, " +
                "role TEXT NOT NULL, " +
                "droit_vente INTEGER DEFAULT 1, " +
                "droit_produit INTEGER DEFAULT 0, " +
                "droit_famille INTEGER DEFAULT 0, " +
                "droit_rapport INTEGER DEFAULT 0, " +
                "droit_rapport_tous_caissiers INTEGER DEFAULT 0, " +
                "droit_parametres INTEGER DEFAULT 0, " +
                "droit_historique_ticket INTEGER DEFAULT 0, " +
                "droit_annuler_ticket INTEGER DEFAULT 0, " +
                "droit_annuler_ligne INTEGER DEFAULT 0, " +
                "droit_historique_annulation INTEGER DEFAULT 0, " +
                "droit_supplement_libre INTEGER DEFAULT 0, " +
                "droit_remise_article INTEGER DEFAULT 0, " +
                "droit_remise_globale INTEGER DEFAULT 0, " +
                "droit_gestion_messages_produit INTEGER DEFAULT 0, " +
                "utiliser_rfid INTEGER DEFAULT 0, " +
                "rfid_uid TEXT DEFAULT '', " +
                "fermer_session_apres_ticket INTEGER DEFAULT 0, " +
                "droit_sur_place INTEGER DEFAULT 1, " +
                "droit_a_emporter INTEGER DEFAULT 1, " +
                "droit_livraison INTEGER DEFAULT 0, " +
                "droit_cuisine INTEGER DEFAULT 0, " +
                "droit_ingredients INTEGER DEFAULT 0, " +
                "droit_fiche_technique INTEGER DEFAULT 0, " +
                "droit_achat_ingredients INTEGER DEFAULT 0, " +
                "droit_rapport_conso_ingredients INTEGER DEFAULT 0, " +
                "droit_rapport_achat_ingredients INTEGER DEFAULT 0, " +
                "droit_bilan_stock_ingredients INTEGER DEFAULT 0, " +
                "droit_envoyer_rapport_mail INTEGER DEFAULT 0, " +
                "droit_encaisser_table INTEGER DEFAULT 1, " +
                "droit_imprimer_note_table INTEGER DEFAULT 1, " +
                "droit_modifier_table INTEGER DEFAULT 0, " +
                "droit_deplacer_commande INTEGER DEFAULT 0, " +
                "droit_fusionner_tables INTEGER DEFAULT 0, " +
                "droit_separer_addition INTEGER DEFAULT 0)");
        // Seeds the ADMIN account with every right set to 1; columns left out here, such as
        // utiliser_rfid and rfid_uid, take their table defaults.
        ContentValues admin = new ContentValues();
        admin.put("username", "admin");
        admin.put("password", "1234");
        admin.put("role", "ADMIN");
        admin.put("droit_vente", 1);
        admin.put("droit_produit", 1);
        admin.put("droit_famille", 1);
        admin.put("droit_rapport", 1);
        admin.put("droit_rapport_tous_caissiers", 1);
        admin.put("droit_parametres", 1);
        admin.put("droit_historique_ticket", 1);
        admin.put("droit_annuler_ticket", 1);
        admin.put("droit_annuler_ligne", 1);
        admin.put("droit_historique_annulation", 1);
        admin.put("droit_supplement_libre", 1);
        admin.put("droit_remise_article", 1);
        admin.put("droit_remise_globale", 1);
        admin.put("droit_gestion_messages_produit", 1);
        admin.put("droit_sur_place", 1);
        admin.put("droit_a_emporter", 1);
        admin.put("droit_livraison", 1);
        admin.put("droit_cuisine", 1);
        admin.put("droit_ingredients", 1);
        admin.put("droit_fiche_technique", 1);
        admin.put("droit_achat_ingredients", 1);
        admin.put("droit_rapport_conso_ingredients", 1);
        admin.put("droit_rapport_achat_ingredients", 1);
        admin.put("droit_bilan_stock_ingredients", 1);
        admin.put("droit_envoyer_rapport_mail", 1);
        admin.put("droit_encaisser_table", 1);
        admin.put("droit_imprimer_note_table", 1);
        admin.put("droit_modifier_table", 1);
        admin.put("droit_deplacer_commande", 1);
        admin.put("droit_fusionner_tables", 1);
        admin.put("droit_separer_addition", 1);
        db.insert("utilisateur", null, admin);

        // Runs the standard-settings update directly (migrateExisting false), so a new database
        // gets the same values an existing one gets through initDatabase.
        applyDefaultParametres(db, false);

        // The two VENDEUR accounts are added through insertDefaultUser, which first checks the
        // username, so a second run adds no duplicates.
        insertDefaultUser(db, "caissier1", "111");
        insertDefaultUser(db, "caissier2", "222");

        // The utilisateur table and parameter row must exist before this; the menu is seeded only
        // because famille and produit are still empty here.
        seedStandardMenu(db);
    }

    /**
     * Runs for any oldVersion, since each step only adds what is missing; the salle and ingredient
     * tables are left to the methods that use them, which create them on demand.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the columns and tables that newer versions use; the rows already there stay.
        ensureVenteSchema(db);
        // The order of the three calls does not matter; each touches only its own tables, and all
        // of them catch or avoid failures on columns that already exist.
        ensureUtilisateurSchema(db);
        ensureImprimanteSchema(db);
    }
    /**
     * Public entry point that opens the writable database and makes sure the ingredient, recipe
     * and purchase tables are there.
     */
    public void ensureIngredientTables() {
        SQLiteDatabase db = getWritableDatabase();
        createIngredientTables(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so this can run on each ingredient query without harm.
     * The UNIQUE constraints on nom_famille, code_ingredient and code_achat make duplicate inserts
     * fail.
     */
    public static void createIngredientTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS famille_ingredient ("
                + "id_famille_ingredient INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "nom_famille TEXT NOT NULL UNIQUE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS ingredient ("
                + "id_ingredient INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "code_ingredient TEXT UNIQUE, "
                + "nom_ingredient TEXT NOT NULL, "
                + "famille_ingredient_id INTEGER DEFAULT 0, "
                + "unite_mesure TEXT DEFAULT 'UNITE', "
                + "prix_par_unite_temporaire REAL DEFAULT 0, "
                + "stock_actuel REAL DEFAULT 0, "
                + "actif INTEGER DEFAULT 1)");

        db.execSQL("CREATE TABLE IF NOT EXISTS fiche_technique ("
                + "id_fiche INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id_produit INTEGER NOT NULL, "
                + "id_ingredient INTEGER NOT NULL, "
                + "unite TEXT DEFAULT 'UNITE', "
                + "valeur_utilisee REAL DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS achat_ingredient ("
                + "id_achat INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "code_achat TEXT UNIQUE, "
                + "date_achat TEXT, "
                + "heure_achat TEXT, "
                + "fournisseur TEXT, "
                + "total REAL DEFAULT 0, "
                + "caissier TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS achat_ingredient_detail ("
                + "id_detail_achat INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id_achat INTEGER, "
                + "id_ingredient INTEGER, "
                + "nom_ingredient TEXT, "
                + "unite TEXT, "
                + "qte REAL DEFAULT 0, "
                + "prix_unitaire REAL DEFAULT 0, "
                + "total_ligne REAL DEFAULT 0)");

        // Requires the vente table to exist; if it does not, addColumnIfMissing swallows the error
        // and vente gets no annule column.
        addColumnIfMissing(db, "vente", "annule", "INTEGER DEFAULT 0");
    }

    /**
     * Writes the standard restaurant settings into every parametre_ticket row. With
     * migrateExisting true this happens at most once per install, guarded by a SharedPreferences
     * flag; with false it always writes. Any exception is logged, not thrown.
     */
    public void applyDefaultParametres(SQLiteDatabase db, boolean migrateExisting) {
        try {
            // The migrate path needs the context field; it recurses into the direct path and only
            // then records the flag, so a failed update still leaves the flag unset for a retry.
            if (migrateExisting) {
                SharedPreferences migrationPrefs = context.getSharedPreferences("supercaisse_migrations", Context.MODE_PRIVATE);
                // Once the flag is true the saved user choices are never overwritten again on
                // later starts.
                if (migrationPrefs.getBoolean("parametres_standard_restaurant_v1", false)) return;
                // Exceptions in the recursive call are caught inside it, so the flag below is set
                // even when that update failed.
                applyDefaultParametres(db, false);
                migrationPrefs.edit().putBoolean("parametres_standard_restaurant_v1", true).apply();
                return;
            }
            // Only the display and printing options are reset; the shop name, address, phone,
            // thank-you message, kitchen printer address and global message keep their stored
            // values.
            ContentValues p = new ContentValues();
            p.put("utiliser_messages", 1);
            p.put("utiliser_ticket_cuisine", 1);
            p.put("masquer_codebarre_vente", 1);
            p.put("clavier_defaut_desactive", 1);
            p.put("utiliser_plan_salle", 1);
            p.put("cuisine_seulement_nouveaux_articles", 1);
            p.put("cuisine_meme_imprimante", 1);
            p.put("largeur_ticket", 80);
            p.put("symbole_monnaie", "DH");
            p.put("langue_app", "FR");
            p.put("printer_ip", "192.168.1.100");
            p.put("printer_port", 9100);
            p.put("printer_cuisine_port", 9100);
            p.put("rapport_mail_actif", 0);
            p.put("rapport_email", "");
            p.put("rapport_heure_envoi", "20:00");
            p.put("clic_meme_article_nouvelle_ligne", 0);
            p.put("taille_police_ticket", "MOYEN");
            p.put("autoriser_table_multi_caissier", 0);
            // No WHERE clause, so every row of parametre_ticket gets these values.
            db.update("parametre_ticket", p, null, null);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Erreur application paramètres standard", e);
        }
    }

    /**
     * Seeds three families and sixteen products, but only when both famille and produit are empty,
     * so a menu the user has built is never touched. Errors are logged and both cursors are closed
     * in finally.
     */
    public static void seedStandardMenu(SQLiteDatabase db) {
        Cursor cF = null, cP = null;
        try {
            cF = db.rawQuery("SELECT COUNT(*) FROM famille", null);
            int nbFamilles = cF.moveToFirst() ? cF.getInt(0) : 0;
            cP = db.rawQuery("SELECT COUNT(*) FROM produit", null);
            int nbProduits = cP.moveToFirst() ? cP.getInt(0) : 0;
            // One existing family or product is enough to skip seeding, even if the other table is
            // empty.
            if (nbFamilles > 0 || nbProduits > 0) return;

            // The ids from these inserts link the products below to their families; if an insert
            // fails it returns -1 and the products get famille_id -1.
            long idCafe = insertFamille(db, "boissons", "std_famille_boissons");
            long idJus = insertFamille(db, "Jus", "std_famille_jus");
            long idPdj = insertFamille(db, "Petit déjeuner", "std_famille_petit_dejeuner");

            insertProduit(db, "STD001", "cafe noir", idCafe, "std_cafe_noir", 11.0);
            insertProduit(db, "STD002", "cafe lait", idCafe, "std_cafe_lait", 13.0);
            insertProduit(db, "STD003", "eau 0.5L", idCafe, "std_eau_05l", 5.0);
            insertProduit(db, "STD004", "cafe americain", idCafe, "std_cafe_americain", 14.0);
            insertProduit(db, "STD005", "expresso", idCafe, "std_expresso", 14.0);
            insertProduit(db, "STD006", "the menthe", idCafe, "std_the_menthe", 13.0);
            insertProduit(db, "STD007", "the noir", idCafe, "std_the_noir", 13.0);
            insertProduit(db, "STD008", "lait chaud", idCafe, "std_lait_chaud", 10.0);

            insertProduit(db, "STD009", "jus orange", idJus, "std_jus_orange", 15.0);
            insertProduit(db, "STD010", "jus pomme", idJus, "std_jus_pomme", 15.0);
            insertProduit(db, "STD011", "jus avocat", idJus, "std_jus_avocat", 18.0);
            insertProduit(db, "STD012", "panache", idJus, "std_panache", 17.0);
            insertProduit(db, "STD013", "jus banane", idJus, "std_jus_banane", 16.0);

            insertProduit(db, "STD014", "pdj beldi", idPdj, "std_pdj_beldi", 25.0);
            insertProduit(db, "STD015", "pdj fassi", idPdj, "std_pdj_fassi", 30.0);
            insertProduit(db, "STD016", "pdj normal", idPdj, "std_pdj_normal", 20.0);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Erreur insertion menu standard", e);
        } finally {
            if (cF != null) cF.close();
            if (cP != null) cP.close();
        }
    }

    /**
     * Inserts a family with no kitchen printer (imprimante_cuisine_id 0) and returns the new row
     * id, or -1 if the insert fails.
     */
    public static long insertFamille(SQLiteDatabase db, String nom, String image) {
        ContentValues cv = new ContentValues();
        cv.put("nom_famille", nom);
        cv.put("image_famille", image);
        cv.put("imprimante_cuisine_id", 0);
        return db.insert("famille", null, cv);
    }

    /**
     * Inserts an active product with product messages off; the return value of insert is ignored.
     */
    public static void insertProduit(SQLiteDatabase db, String codeBarre, String designation, long familleId, String photo, double prix) {
        ContentValues cv = new ContentValues();
        cv.put("code_barre", codeBarre);
        cv.put("designation", designation);
        // The row id is cast to int for the column; ids above Integer.MAX_VALUE would wrap.
        cv.put("famille_id", (int) familleId);
        cv.put("photo_produit", photo);
        cv.put("prix_vente", prix);
        cv.put("actif", 1);
        cv.put("utiliser_messages_produit", 0);
        db.insert("produit", null, cv);
    }

    /**
     * Adds a VENDEUR account with sales, reports, dine-in, takeaway and table cashing and printing
     * rights, unless the username already exists. Failures are logged and not passed on.
     */
    public static void insertDefaultUser(SQLiteDatabase db, String username, String password) {
        Cursor c = null;
        try {
            // Limit "1" is enough because only the existence of a matching row is needed.
            c = db.query("utilisateur", new String[]{"id_user"}, "username=?", new String[]{username}, null, null, null, "1");
            boolean exists = c.moveToFirst();
            c.close();
            // A username already present, including one the user has edited, is left as it is.
            if (exists) return;

            ContentValues cv = new ContentValues();
            cv.put("username", username);
            cv.put("password", password);
            // Role and rights here are those of a cashier; changing them affects only accounts
            // created from now on.
            cv.put("role", "VENDEUR");
            cv.put("droit_vente", 1);
            cv.put("droit_produit", 0);
            cv.put("droit_famille", 0);
            cv.put("droit_rapport", 1);
            cv.put("droit_rapport_tous_caissiers", 0);
            cv.put("droit_parametres", 0);
            cv.put("droit_historique_ticket", 0);
            cv.put("droit_annuler_ticket", 0);
            cv.put("droit_annuler_ligne", 0);
            cv.put("droit_historique_annulation", 0);
            cv.put("droit_supplement_libre", 0);
            cv.put("droit_remise_article", 0);
            cv.put("droit_remise_globale", 0);
            cv.put("droit_gestion_messages_produit", 0);
            cv.put("utiliser_rfid", 0);
            cv.put("rfid_uid", "");
            cv.put("fermer_session_apres_ticket", 0);
            cv.put("droit_sur_place", 1);
            cv.put("droit_a_emporter", 1);
            cv.put("droit_livraison", 0);
            cv.put("droit_cuisine", 0);
            cv.put("droit_ingredients", 0);
            cv.put("droit_fiche_technique", 0);
            cv.put("droit_achat_ingredients", 0);
            cv.put("droit_rapport_conso_ingredients", 0);
            cv.put("droit_rapport_achat_ingredients", 0);
            cv.put("droit_bilan_stock_ingredients", 0);
            cv.put("droit_envoyer_rapport_mail", 0);
            cv.put("droit_encaisser_table", 1);
            cv.put("droit_imprimer_note_table", 1);
            cv.put("droit_modifier_table", 0);
            cv.put("droit_deplacer_commande", 0);
            cv.put("droit_fusionner_tables", 0);
            cv.put("droit_separer_addition", 0);
            db.insert("utilisateur", null, cv);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Erreur insertion utilisateur standard " + username, e);
        } finally {
            if (c != null) c.close();
        }
    }


    /**
     * Start-up routine for an existing database: brings every schema part up to date, applies the
     * one-time standard settings and tops up the default accounts and menu. Each step is
     * idempotent, so it can run on every launch.
     */
    public void initDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        ensureVenteSchema(db);
        ensureUtilisateurSchema(db);
        ensureImprimanteSchema(db);
        // Passes true so the standard settings are written only once per install, leaving later
        // user changes in place.
        applyDefaultParametres(db, true);
        insertDefaultUser(db, "caissier1", "111");
        insertDefaultUser(db, "caissier2", "222");
        seedStandardMenu(db);
    }

    /**
     * Brings the settings, vente, vente_detail, produit and closure tables up to date and runs
     * three one-time value migrations. The order matters: each column is added before any update
     * that writes it, or that update would throw and be logged.
     */
    public void ensureVenteSchema(SQLiteDatabase db) {
        Context ctx = context;
        // The settings columns are added with the same defaults used in onCreate, so existing rows
        // read the same values a new database would.
        addColumnIfMissing(db, "parametre_ticket", "utiliser_ticket_cuisine", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "cuisine_meme_imprimante", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "printer_cuisine_ip", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "parametre_ticket", "printer_cuisine_port", "INTEGER DEFAULT 9100");
        addColumnIfMissing(db, "parametre_ticket", "utiliser_messages", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "message_global_defaut", "TEXT DEFAULT ''");
        // The sale columns below are the ones readVenteOptionalFields and the report queries read;
        // insertVente calls this first so its ContentValues always match real columns.
        addColumnIfMissing(db, "vente", "message_global", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente", "sous_total", "REAL DEFAULT 0");
        addColumnIfMissing(db, "vente", "remise_globale", "REAL DEFAULT 0");
        addColumnIfMissing(db, "vente", "type_remise_globale", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente", "supplement_total", "REAL DEFAULT 0");
        addColumnIfMissing(db, "vente", "type_commande", "TEXT DEFAULT 'SUR_PLACE'");
        addColumnIfMissing(db, "vente", "client_nom", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente", "client_tel", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente", "client_adresse", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente", "cloture_id", "INTEGER DEFAULT 0");
        // Needed before insertVente runs its MAX(numero_ticket_jour) query on an older database.
        addColumnIfMissing(db, "vente", "numero_ticket_jour", "INTEGER DEFAULT 0");
        // Third copy of the closure DDL, next to onCreate and ensureClotureSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS cloture_journee (" +
                "id_cloture INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numero_cloture INTEGER, " +
                "caissier TEXT, " +
                "date_debut TEXT, " +
                "heure_debut TEXT, " +
                "date_fin TEXT DEFAULT '', " +
                "heure_fin TEXT DEFAULT '', " +
                "statut TEXT DEFAULT 'OUVERTE', " +
                "nb_tickets INTEGER DEFAULT 0, " +
                "total REAL DEFAULT 0)");
        // vente_detail columns read by getVenteDetails, which also checks each index, so a row
        // from before these columns still loads.
        addColumnIfMissing(db, "vente_detail", "message_produit", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente_detail", "remise_montant", "REAL DEFAULT 0");
        addColumnIfMissing(db, "vente_detail", "type_remise", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "vente_detail", "remise_valeur", "REAL DEFAULT 0");
        addColumnIfMissing(db, "vente_detail", "supplement_libre", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "produit", "utiliser_messages_produit", "INTEGER DEFAULT 0");
        // Product messages need their three tables before getMessagesForProduit or any join on
        // them.
        createMessageTables(db);
        addColumnIfMissing(db, "parametre_ticket", "ticket_client_chaque_ajout_table", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "parametre_ticket", "utiliser_plan_salle", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "cuisine_seulement_nouveaux_articles", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "rapport_mail_actif", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "parametre_ticket", "rapport_email", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "parametre_ticket", "rapport_heure_envoi", "TEXT DEFAULT '20:00'");
        addColumnIfMissing(db, "parametre_ticket", "double_ticket_client", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "parametre_ticket", "masquer_codebarre_vente", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "clavier_defaut_desactive", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "clic_meme_article_nouvelle_ligne", "INTEGER DEFAULT 0");
        // One-time reset: sets clic_meme_article_nouvelle_ligne to 0 in every row, then records
        // the flag so later user changes are kept.
        try {
            SharedPreferences sp = ctx.getSharedPreferences("supercaisse_migrations", Context.MODE_PRIVATE);
            // The flag is written only after the update succeeds; if the update throws, the reset
            // is tried again on the next call.
            if (!sp.getBoolean("clic_meme_article_nouvelle_ligne_force_false_v1", false)) {
                ContentValues cv = new ContentValues();
                cv.put("clic_meme_article_nouvelle_ligne", 0);
                db.update("parametre_ticket", cv, null, null);
                sp.edit().putBoolean("clic_meme_article_nouvelle_ligne_force_false_v1", true).apply();
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Erreur defaut cumul meme article", e);
        }
        // Same pattern, with its own flag: forces clavier_defaut_desactive to 1 once in every row.
        try {
            SharedPreferences sp2 = ctx.getSharedPreferences("supercaisse_migrations", Context.MODE_PRIVATE);
            if (!sp2.getBoolean("clavier_defaut_desactive_force_true_v2", false)) {
                ContentValues cv2 = new ContentValues();
                cv2.put("clavier_defaut_desactive", 1);
                db.update("parametre_ticket", cv2, null, null);
                sp2.edit().putBoolean("clavier_defaut_desactive_force_true_v2", true).apply();
            }
        } catch (Exception e2) {
            Log.e("DatabaseHelper", "Erreur defaut clavier vente", e2);
        }
        addColumnIfMissing(db, "parametre_ticket", "taille_police_ticket", "TEXT DEFAULT 'MOYEN'");
        // Only rows with a null, empty or NORMAL (any case) font size are changed to MOYEN; rows
        // with another size, such as a custom one, stay as they are.
        try {
            SharedPreferences sp3 = ctx.getSharedPreferences("supercaisse_migrations", Context.MODE_PRIVATE);
            if (!sp3.getBoolean("taille_police_ticket_moyen_v1", false)) {
                ContentValues cv3 = new ContentValues();
                cv3.put("taille_police_ticket", "MOYEN");
                // UPPER makes "normal" and "Normal" match as well as "NORMAL".
                db.update("parametre_ticket", cv3, "taille_police_ticket IS NULL OR taille_police_ticket='' OR UPPER(taille_police_ticket)='NORMAL'", null);
                sp3.edit().putBoolean("taille_police_ticket_moyen_v1", true).apply();
            }
        } catch (Exception e3) {
            Log.e("DatabaseHelper", "Erreur defaut police ticket", e3);
        }
        // The last settings columns; getParametreTicket reads them right after calling this
        // method.
        addColumnIfMissing(db, "parametre_ticket", "obligation_internet_ouverture", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "parametre_ticket", "autoriser_table_multi_caissier", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "parametre_ticket", "symbole_monnaie", "TEXT DEFAULT 'DH'");
        addColumnIfMissing(db, "parametre_ticket", "langue_app", "TEXT DEFAULT 'FR'");
    }

    /**
     * Adds every user right column with its default and creates the cancellation and RFID log
     * tables. It also adds annule and numero_ticket_jour to vente, which insertVente relies on.
     */
    public static void ensureUtilisateurSchema(SQLiteDatabase db) {
        addColumnIfMissing(db, "utilisateur", "droit_rapport_tous_caissiers", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_historique_ticket", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_annuler_ticket", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_annuler_ligne", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_historique_annulation", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_supplement_libre", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_remise_article", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_remise_globale", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_gestion_messages_produit", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "utiliser_rfid", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "rfid_uid", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "utilisateur", "fermer_session_apres_ticket", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_sur_place", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "utilisateur", "droit_a_emporter", "INTEGER DEFAULT 1");
        // On databases upgraded through this line, existing users get droit_livraison 1, while a
        // new database defaults the column to 0; readUtilisateur also reads a missing column as 1.
        addColumnIfMissing(db, "utilisateur", "droit_livraison", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "utilisateur", "droit_cuisine", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_ingredients", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_fiche_technique", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_achat_ingredients", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_rapport_conso_ingredients", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_rapport_achat_ingredients", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_bilan_stock_ingredients", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_envoyer_rapport_mail", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_encaisser_table", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "utilisateur", "droit_imprimer_note_table", "INTEGER DEFAULT 1");
        addColumnIfMissing(db, "utilisateur", "droit_modifier_table", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_deplacer_commande", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_fusionner_tables", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "utilisateur", "droit_separer_addition", "INTEGER DEFAULT 0");
        // Also added by ensureClotureSchema and createIngredientTables; addColumnIfMissing makes
        // the repeats harmless.
        addColumnIfMissing(db, "vente", "annule", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "vente", "numero_ticket_jour", "INTEGER DEFAULT 0");
        // id_detail defaults to 0, so a row with id_detail 0 covers the whole ticket, and a
        // non-zero one covers a single vente_detail line.
        db.execSQL("CREATE TABLE IF NOT EXISTS ticket_annulation (" +
                "id_annulation INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_vente INTEGER, " +
                "id_detail INTEGER DEFAULT 0, " +
                "type_annulation TEXT, " +
                "date_annulation TEXT, " +
                "heure_annulation TEXT, " +
                "utilisateur TEXT, " +
                "designation TEXT, " +
                "montant REAL DEFAULT 0, " +
                "motif TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS rfid_log (" +
                "id_rfid_log INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid TEXT, " +
                "utilisateur TEXT, " +
                "date_scan TEXT, " +
                "heure_scan TEXT, " +
                "action TEXT)");
    }

    /**
     * Makes sure vente has the closure and cancellation columns and that the closure table exists,
     * so the closure queries and getOrCreateOpenClosure can run on any database.
     */
    public static void ensureClotureSchema(SQLiteDatabase db) {
        addColumnIfMissing(db, "vente", "cloture_id", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "vente", "annule", "INTEGER DEFAULT 0");
        db.execSQL("CREATE TABLE IF NOT EXISTS cloture_journee (" +
                "id_cloture INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numero_cloture INTEGER, " +
                "caissier TEXT, " +
                "date_debut TEXT, " +
                "heure_debut TEXT, " +
                "date_fin TEXT DEFAULT '', " +
                "heure_fin TEXT DEFAULT '', " +
                "statut TEXT DEFAULT 'OUVERTE', " +
                "nb_tickets INTEGER DEFAULT 0, " +
                "total REAL DEFAULT 0)");
    }

    public static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String definition) {
        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            boolean exists = false;
            while (c.moveToNext()) {
                // The name compare is exact and case-sensitive, so passing "Annule" for an
                // existing "annule" would try the ALTER, which SQLite rejects as a duplicate and
                // the catch ignores.
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    exists = true;
                    break;
                }
            }
            // ALTER TABLE ADD COLUMN keeps existing rows and gives them the DEFAULT from the
            // definition.
            if (!exists) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
    }

    public static void createMessageTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS message_produit (" +
                "id_message INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "designation TEXT NOT NULL, " +
                "prix REAL DEFAULT 0, " +
                "actif INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS produit_message (" +
                "id_produit_message INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_produit INTEGER NOT NULL, " +
                "id_message INTEGER NOT NULL, " +
                "obligatoire INTEGER DEFAULT 0, " +
                "choix_unique INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ticket_message (" +
                "id_ticket_message INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_vente INTEGER, " +
                "id_detail INTEGER, " +
                "id_produit INTEGER, " +
                "message TEXT, " +
                "prix REAL DEFAULT 0)");
    }

    /**
     * Makes sure the printer table and famille.imprimante_cuisine_id exist, and puts back a
     * default active printer whenever the table is empty, even after the user has deleted every
     * printer.
     */
    public static void ensureImprimanteSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS imprimante_cuisine (" +
                "id_imprimante INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nom_imprimante TEXT NOT NULL, " +
                "ip TEXT NOT NULL, " +
                "port INTEGER DEFAULT 9100, " +
                "active INTEGER DEFAULT 1)");
        // Older famille tables lack this column; until it is added, families read with printerId
        // left as the model default.
        addColumnIfMissing(db, "famille", "imprimante_cuisine_id", "INTEGER DEFAULT 0");
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM imprimante_cuisine", null);
            int n = c.moveToFirst() ? c.getInt(0) : 0;
            // Counting before inserting keeps the default printer to one row, however often this
            // runs.
            if (n == 0) {
                ContentValues cv =new ContentValues();
                cv.put("nom_imprimante", "Cuisine défaut");
                cv.put("ip", "192.168.1.101");
                cv.put("port", 9100);
                cv.put("active", 1);
                db.insert("imprimante_cuisine", null, cv);
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
    }
    /**
     * Returns every printer, active or not, sorted by name, each as a MenuItem; the schema check
     * runs first so the query cannot hit a missing table.
     */
    public ArrayList getImprimantes() {
        SQLiteDatabase db = getReadableDatabase();
        // Called on the readable database, which SQLiteOpenHelper normally opens writable, so the
        // CREATE and ALTER statements can run.
        ensureImprimanteSchema(db);
        ArrayList list = new ArrayList();
        Cursor c = db.query("imprimante_cuisine", null, null, null, null, null, "nom_imprimante ASC");
        if (c.moveToFirst()) {
            do {
                MenuItem p = new MenuItem();
                p.id = c.getInt(c.getColumnIndexOrThrow("id_imprimante"));
                p.name = c.getString(c.getColumnIndexOrThrow("nom_imprimante"));
                p.ip = c.getString(c.getColumnIndexOrThrow("ip"));
                p.port = c.getInt(c.getColumnIndexOrThrow("port"));
                p.active = c.getInt(c.getColumnIndexOrThrow("active")) == 1;
                list.add(p);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Always inserts a new printer row; there is no update path here, so saving an existing
     * printer adds a duplicate.
     */
    public void saveImprimante(MenuItem p) {
        SQLiteDatabase db = getWritableDatabase();
        ensureImprimanteSchema(db);
        ContentValues cv =new ContentValues();
        cv.put("nom_imprimante", p.name == null ? "" : p.name);
        cv.put("ip", p.getIp());
        // A port of zero or below is stored as 9100; for example port -1 becomes 9100, while 9101
        // is kept.
        cv.put("port", p.port <= 0 ? 9100 : p.port);
        cv.put("active", p.active ? 1 : 0);
        db.insert("imprimante_cuisine", null, cv);
    }

    /**
     * Finds the kitchen printer for a family. It returns null when the family does not exist, has
     * imprimante_cuisine_id 0, or points to a printer that is inactive or gone.
     */
    public MenuItem getImprimanteByFamille(int idFamille) {
        SQLiteDatabase db = getReadableDatabase();
        ensureImprimanteSchema(db);
        Voucher f = null;
        Cursor cf = db.query("famille", null, "id_famille=?", new String[]{String.valueOf(idFamille)}, null, null, null);
        if (cf.moveToFirst()) {
            f = new Voucher();
            f.id = cf.getInt(cf.getColumnIndexOrThrow("id_famille"));
            f.name = cf.getString(cf.getColumnIndexOrThrow("nom_famille"));
            f.image = cf.getString(cf.getColumnIndexOrThrow("image_famille"));
            // getColumnIndex returns -1 when the column is missing, so printerId keeps its default
            // and the lookup below is skipped.
            int idx = cf.getColumnIndex("imprimante_cuisine_id");
            if (idx >= 0) f.printerId = cf.getInt(idx);
        }
        cf.close();
        MenuItem imp = null;
        // printerId 0 is the stored value for a family with no printer of its own.
        if (f != null && f.printerId > 0) {
            SQLiteDatabase dbImp = getReadableDatabase();
            ensureImprimanteSchema(dbImp);
            // active=1 in the filter means an inactive printer gives null, the same result as
            // having none.
            Cursor c = dbImp.query("imprimante_cuisine", null, "id_imprimante=? AND active=1", new String[]{String.valueOf(f.printerId)}, null, null, null);
            if (c.moveToFirst()) {
                imp = new MenuItem();
                imp.id = c.getInt(c.getColumnIndexOrThrow("id_imprimante"));
                imp.name = c.getString(c.getColumnIndexOrThrow("nom_imprimante"));
                imp.ip = c.getString(c.getColumnIndexOrThrow("ip"));
                imp.port = c.getInt(c.getColumnIndexOrThrow("port"));
                imp.active = c.getInt(c.getColumnIndexOrThrow("active")) == 1;
            }
            c.close();
        }
        return imp;
    }

    /**
     * Returns all families sorted by name as Voucher objects, with each family's printer id when
     * the column exists.
     */
    public ArrayList getFamilles() {
        ArrayList fams = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        ensureImprimanteSchema(db);
        Cursor cFam = db.query("famille", null, null, null, null, null, "nom_famille ASC");
        if (cFam.moveToFirst()) {
            do {
                Voucher f = new Voucher();
                f.id = cFam.getInt(cFam.getColumnIndexOrThrow("id_famille"));
                f.name = cFam.getString(cFam.getColumnIndexOrThrow("nom_famille"));
                f.image = cFam.getString(cFam.getColumnIndexOrThrow("image_famille"));
                int idx = cFam.getColumnIndex("imprimante_cuisine_id");
                if (idx >= 0) f.printerId = cFam.getInt(idx);
                fams.add(f);
            } while (cFam.moveToNext());
        }
        cFam.close();
        return fams;
    }

    /**
     * Returns every product message, active or not, sorted by designation; createMessageTables
     * runs first so the query works on any database.
     */
    public ArrayList getMessagesProduit() {
        SQLiteDatabase db = getReadableDatabase();
        createMessageTables(db);
        ArrayList list = new ArrayList();
        Cursor c = db.query("message_produit", null, null, null, null, null, "designation ASC");
        if (c.moveToFirst()) do {
            list.add(readMessageProduit(c));
        } while (c.moveToNext());
        c.close();
        return list;
    }

    /**
     * Returns only the active messages linked to a product, sorted by name, with the link's
     * obligatoire and choix_unique flags copied onto each OrderLine. A product with no links gives
     * an empty list.
     */
    public ArrayList getMessagesForProduit(int idProduit) {
        SQLiteDatabase db = getReadableDatabase();
        createMessageTables(db);
        ArrayList list = new ArrayList();
        // The INNER JOIN drops messages that are not linked to this product; m.* supplies the
        // columns readMessageProduit expects.
        Cursor c = db.rawQuery(
                "SELECT m.*, pm.obligatoire, pm.choix_unique FROM message_produit m " +
                        "INNER JOIN produit_message pm  ON m.id_message = pm.id_message " +
                        "WHERE pm.id_produit=? AND m.actif=1 ORDER BY m.designation", new String[]{String.valueOf(idProduit)});
        if (c.moveToFirst()) {
            do {
                OrderLine m = readMessageProduit(c);
                m.required = c.getInt(c.getColumnIndexOrThrow("obligatoire")) == 1;
                m.singleChoice = c.getInt(c.getColumnIndexOrThrow("choix_unique")) == 1;
                list.add(m);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Returns every product, active or not, sorted by designation, each read by readProduit.
     */
    public ArrayList getProduits() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cProd = db.query("produit", null, null, null, null, null, "designation ASC");
        if (cProd.moveToFirst()) do {
            list.add(readProduit(cProd));
        } while (cProd.moveToNext());
        cProd.close();
        return list;
    }

    /**
     * Uses the writable database because ensureSalleSchema may add columns or seed the twelve
     * default tables. Rows come back in position_table order, with id_table breaking ties.
     */
    public ArrayList getSalleTables() {
        SQLiteDatabase db = getWritableDatabase();
        ensureSalleSchema(db);
        ArrayList list = new ArrayList();
        Cursor c = db.query("salle_table", null, null, null, null, null, "position_table ASC, id_table ASC");
        if (c.moveToFirst()) do {
            TableInfo t = new TableInfo();
            t.id = c.getInt(c.getColumnIndexOrThrow("id_table"));
            t.name = c.getString(c.getColumnIndexOrThrow("nom_table"));
            t.size = c.getString(c.getColumnIndexOrThrow("taille"));
            t.state = c.getString(c.getColumnIndexOrThrow("etat"));
            t.position = c.getInt(c.getColumnIndexOrThrow("position_table"));
            t.positionX = c.getInt(c.getColumnIndexOrThrow("position_x"));
            t.positionY = c.getInt(c.getColumnIndexOrThrow("position_y"));
            // Rows saved before the position columns existed have (0, 0); they get the grid spot
            // for their position_table instead, so a table placed exactly at (0, 0) is also moved.
            if (t.positionX == 0 && t.positionY == 0) {
                // Math.max keeps position 0 or below on the first cell: position 0 gives p = 0, so
                // (20, 20); position 5 gives p = 4, so x = 20 and y = 155.
                int p = Math.max(1, t.position) - 1;
                t.positionX = 20 + (p % 4) * 190;
                t.positionY = 20 + (p / 4) * 135;
            }
            list.add(t);
        } while (c.moveToNext());
        c.close();
        return list;
    }

    /**
     * Creates the floor-plan table if needed, adds the position columns on older databases and
     * seeds twelve tables in the same 4-column grid as onCreate when the table is empty. Errors in
     * the seeding step are ignored.
     */
    public static void ensureSalleSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS salle_table (" +
                "id_table INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nom_table TEXT NOT NULL, " +
                "taille TEXT DEFAULT 'MOYENNE', " +
                "etat TEXT DEFAULT 'libre', " +
                "position_table INTEGER DEFAULT 0, " +
                "position_x INTEGER DEFAULT 0, " +
                "position_y INTEGER DEFAULT 0)");
        addColumnIfMissing(db, "salle_table", "position_x", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "salle_table", "position_y", "INTEGER DEFAULT 0");
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM salle_table", null);
            int n = c.moveToFirst() ? c.getInt(0) : 0;
            // Seeding only on an empty table means tables the user has deleted come back only
            // after every table is gone.
            if (n == 0) {
                for (int t = 1; t <= 12; t++) {
                    ContentValues cv =new ContentValues();
                    cv.put("nom_table", "Table " + t);
                    cv.put("taille", "MOYENNE");
                    cv.put("etat", "libre");
                    cv.put("position_table", t);
                    cv.put("position_x", 20 + ((t - 1) % 4) * 190);
                    cv.put("position_y", 20 + ((t - 1) / 4) * 135);
                    db.insert("salle_table", null, cv);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Sets the etat of one table; an unknown id updates nothing and gives no error.
     */
    public void updateTableState(int idTable, String state) {
        SQLiteDatabase db = getWritableDatabase();
        ensureSalleSchema(db);
        ContentValues cv =new ContentValues();
        cv.put("etat", state);
        db.update("salle_table", cv, "id_table=?", new String[]{String.valueOf(idTable)});
    }

    /**
     * Writes every field of the TableInfo back to its row by id; a null size or state is stored as
     * MOYENNE or libre.
     */
    public void updateSalleTable(TableInfo t) {
        SQLiteDatabase db = getWritableDatabase();
        ensureSalleSchema(db);
        ContentValues cv =new ContentValues();
        cv.put("nom_table", t.name);
        cv.put("taille", t.size == null ? "MOYENNE" : t.size);
        cv.put("etat", t.state == null ? "libre" : t.state);
        cv.put("position_table", t.position);
        cv.put("position_x", t.positionX);
        cv.put("position_y", t.positionY);
        db.update("salle_table", cv, "id_table=?", new String[]{String.valueOf(t.id)});
    }

    /**
     * Matches the text anywhere in the designation or the barcode, with % on both sides; % or _
     * typed by the user also act as SQLite LIKE wildcards. A null query would fail in the LIKE
     * pattern build.
     */
    public ArrayList searchProduits(String query) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        // The pattern is passed as a bound argument, so quotes in the search text do not change
        // the SQL.
        String search = TextHelpers.concat("%", query, "%");
        Cursor c = db.rawQuery("SELECT * FROM produit " +
                "WHERE designation LIKE ?  OR code_barre LIKE ?  ORDER BY designation ASC", new String[]{search, search});
        if (c.moveToFirst()) do {
            list.add(readProduit(c));
        } while (c.moveToNext());
        c.close();
        return list;
    }

    /**
     * Returns the first product with exactly this barcode, or null; when several products share a
     * barcode, which one comes back is not fixed.
     */
    public DeliveryInfo getProduitByCodeBarre(String code) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("produit", null, "code_barre=?", new String[]{code}, null, null, null);
        DeliveryInfo p = null;
        if (c.moveToFirst()) p = readProduit(c);
        c.close();
        return p;
    }

    /**
     * Returns the product with this id, or null when there is none.
     */
    public DeliveryInfo getProduitById(int idProduit) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("produit", null, "id_produit=?", new String[]{String.valueOf(idProduit)}, null, null, null);
        DeliveryInfo p = null;
        if (c.moveToFirst()) p = readProduit(c);
        c.close();
        return p;
    }

    /**
     * Writes every product field by id and returns the number of rows changed: 1 when found, 0 for
     * an unknown id, and -1 when any exception is caught and logged.
     */
    public int updateProduit(DeliveryInfo p) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("code_barre", p.barcode);
            cv.put("designation", p.designation);
            cv.put("famille_id", p.familyId);
            cv.put("photo_produit", p.photo);
            cv.put("prix_vente", p.price);
            cv.put("actif", p.active ? 1 : 0);
            cv.put("utiliser_messages_produit", p.messagesEnabled ? 1 : 0);
            return db.update("produit", cv, "id_produit=?", new String[]{String.valueOf(p.id)});
        } catch (Exception e) {
            Log.e("DatabaseHelper", "ERREUR modifierProduit: " + e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Loads every user sorted by username through readUtilisateur, after adding any missing right
     * columns so each row has them.
     */
    public ArrayList getUtilisateurs() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        ensureUtilisateurSchema(db);
        Cursor c = db.query("utilisateur", null, null, null, null, null, "username ASC");
        if (c.moveToFirst()) {
            do {
                list.add(readUtilisateur(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Inserts a user with every right stored as 0 or 1 and returns the new row id, or -1 when the
     * insert fails, for example on a duplicate username.
     */
    public long insertUtilisateur(UserRecord u) {
        SQLiteDatabase db = getWritableDatabase();
        ensureUtilisateurSchema(db);
        ContentValues cv =new ContentValues();
        cv.put("username", u.username);
        cv.put("password", u.password);
        cv.put("role", u.role);
        cv.put("droit_vente", u.droitVente ? 1 : 0);
        cv.put("droit_produit", u.droitProduit ? 1 : 0);
        cv.put("droit_famille", u.droitFamille ? 1 : 0);
        cv.put("droit_rapport", u.droitRapport ? 1 : 0);
        cv.put("droit_rapport_tous_caissiers", u.droitRapportTousCaissiers ? 1 : 0);
        cv.put("droit_parametres", u.droitParametres ? 1 : 0);
        cv.put("droit_historique_ticket", u.droitHistoriqueTicket ? 1 : 0);
        cv.put("droit_annuler_ticket", u.droitAnnulerTicket ? 1 : 0);
        cv.put("droit_annuler_ligne", u.droitAnnulerLigne ? 1 : 0);
        cv.put("droit_historique_annulation", u.droitHistoriqueAnnulation ? 1 : 0);
        cv.put("droit_supplement_libre", u.droitSupplementLibre ? 1 : 0);
        cv.put("droit_remise_article", u.droitRemiseArticle ? 1 : 0);
        cv.put("droit_remise_globale", u.droitRemiseGlobale ? 1 : 0);
        cv.put("droit_gestion_messages_produit", u.droitGestionMessagesProduit ? 1 : 0);
        cv.put("utiliser_rfid", u.utiliserRfid ? 1 : 0);
        cv.put("rfid_uid", u.rfidUid == null ? "" : u.rfidUid);
        cv.put("fermer_session_apres_ticket", u.fermerSessionApresTicket ? 1 : 0);
        cv.put("droit_sur_place", u.droitSurPlace ? 1 : 0);
        cv.put("droit_a_emporter", u.droitAEmporter ? 1 : 0);
        cv.put("droit_livraison", u.droitLivraison ? 1 : 0);
        cv.put("droit_cuisine", u.droitCuisine ? 1 : 0);
        cv.put("droit_ingredients", u.droitIngredients ? 1 : 0);
        cv.put("droit_fiche_technique", u.droitFicheTechnique ? 1 : 0);
        cv.put("droit_achat_ingredients", u.droitAchatIngredients ? 1 : 0);
        cv.put("droit_rapport_conso_ingredients", u.droitRapportConsoIngredients ? 1 : 0);
        cv.put("droit_rapport_achat_ingredients", u.droitRapportAchatIngredients ? 1 : 0);
        cv.put("droit_bilan_stock_ingredients", u.droitBilanStockIngredients ? 1 : 0);
        cv.put("droit_envoyer_rapport_mail", u.droitEnvoyerRapportMail ? 1 : 0);
        cv.put("droit_encaisser_table", u.droitEncaisserTable ? 1 : 0);
        cv.put("droit_imprimer_note_table", u.droitImprimerNoteTable ? 1 : 0);
        cv.put("droit_modifier_table", u.droitModifierTable ? 1 : 0);
        cv.put("droit_deplacer_commande", u.droitDeplacerCommande ? 1 : 0);
        cv.put("droit_fusionner_tables", u.droitFusionnerTables ? 1 : 0);
        cv.put("droit_separer_addition", u.droitSeparerAddition ? 1 : 0);
        // db.insert does not throw on a constraint conflict; it logs and returns -1, so callers
        // must check the result.
        return db.insert("utilisateur", null, cv);
    }

    /**
     * Overwrites every column of the user with this id, including username and password, so the
     * UserRecord must be fully loaded before it is changed. A username that clashes with another
     * user makes the update fail.
     */
    public void updateUtilisateur(UserRecord u) {
        SQLiteDatabase db = getWritableDatabase();
        ensureUtilisateurSchema(db);
        ContentValues cv =new ContentValues();
        cv.put("username", u.username);
        cv.put("password", u.password);
        cv.put("role", u.role);
        cv.put("droit_vente", u.droitVente ? 1 : 0);
        cv.put("droit_produit", u.droitProduit ? 1 : 0);
        cv.put("droit_famille", u.droitFamille ? 1 : 0);
        cv.put("droit_rapport", u.droitRapport ? 1 : 0);
        cv.put("droit_rapport_tous_caissiers", u.droitRapportTousCaissiers ? 1 : 0);
        cv.put("droit_parametres", u.droitParametres ? 1 : 0);
        cv.put("droit_historique_ticket", u.droitHistoriqueTicket ? 1 : 0);
        cv.put("droit_annuler_ticket", u.droitAnnulerTicket ? 1 : 0);
        cv.put("droit_annuler_ligne", u.droitAnnulerLigne ? 1 : 0);
        cv.put("droit_historique_annulation", u.droitHistoriqueAnnulation ? 1 : 0);
        cv.put("droit_supplement_libre", u.droitSupplementLibre ? 1 : 0);
        cv.put("droit_remise_article", u.droitRemiseArticle ? 1 : 0);
        cv.put("droit_remise_globale", u.droitRemiseGlobale ? 1 : 0);
        cv.put("droit_gestion_messages_produit", u.droitGestionMessagesProduit ? 1 : 0);
        cv.put("utiliser_rfid", u.utiliserRfid ? 1 : 0);
        cv.put("rfid_uid", u.rfidUid == null ? "" : u.rfidUid);
        cv.put("fermer_session_apres_ticket", u.fermerSessionApresTicket ? 1 : 0);
        cv.put("droit_sur_place", u.droitSurPlace ? 1 : 0);
        cv.put("droit_a_emporter", u.droitAEmporter ? 1 : 0);
        cv.put("droit_livraison", u.droitLivraison ? 1 : 0);
        cv.put("droit_cuisine", u.droitCuisine ? 1 : 0);
        cv.put("droit_ingredients", u.droitIngredients ? 1 : 0);
        cv.put("droit_fiche_technique", u.droitFicheTechnique ? 1 : 0);
        cv.put("droit_achat_ingredients", u.droitAchatIngredients ? 1 : 0);
        cv.put("droit_rapport_conso_ingredients", u.droitRapportConsoIngredients ? 1 : 0);
        cv.put("droit_rapport_achat_ingredients", u.droitRapportAchatIngredients ? 1 : 0);
        cv.put("droit_bilan_stock_ingredients", u.droitBilanStockIngredients ? 1 : 0);
        cv.put("droit_envoyer_rapport_mail", u.droitEnvoyerRapportMail ? 1 : 0);
        cv.put("droit_encaisser_table", u.droitEncaisserTable ? 1 : 0);
        cv.put("droit_imprimer_note_table", u.droitImprimerNoteTable ? 1 : 0);
        cv.put("droit_modifier_table", u.droitModifierTable ? 1 : 0);
        cv.put("droit_deplacer_commande", u.droitDeplacerCommande ? 1 : 0);
        cv.put("droit_fusionner_tables", u.droitFusionnerTables ? 1 : 0);
        cv.put("droit_separer_addition", u.droitSeparerAddition ? 1 : 0);
        // The row count is not returned, so an unknown id is silent.
        db.update("utilisateur", cv, "id_user=?", new String[]{String.valueOf(u.id)});
    }
    /**
     * Appends one RFID scan row with the current date and time as separate text columns, after
     * making sure rfid_log exists.
     */
    public void insertRfidLog(String uid, String utilisateur, String action) {
        SQLiteDatabase db = getWritableDatabase();
        ensureUtilisateurSchema(db);
        String date = TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        String heure = TextHelpers.formatNow(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()));
        ContentValues cv =new ContentValues();
        // A null uid or user is stored as an empty string, and the uid is trimmed so stray spaces
        // from a reader are removed.
        cv.put("uid", uid == null ? "" : uid.trim());
        cv.put("utilisateur", utilisateur == null ? "" : utilisateur);
        cv.put("date_scan", date);
        cv.put("heure_scan", heure);
        cv.put("action", action);
        db.insert("rfid_log", null, cv);
    }


    /**
     * Reads the first settings row into AppSettings, or returns null when the table is empty. Each
     * column added in later versions is read only if present, with a fallback that matches its
     * table default.
     */
    public AppSettings getParametreTicket() {
        SQLiteDatabase db = getReadableDatabase();
        // Runs the full vente schema step, including the one-time SharedPreferences migrations,
        // before every settings read.
        ensureVenteSchema(db);
        Cursor c = db.query("parametre_ticket", null, null, null, null, null, null);
        AppSettings p = null;
        // Only the first row is used; updateParametres writes back by id_param.
        if (c.moveToFirst()) {
            p = new AppSettings();
            p.id = c.getInt(c.getColumnIndexOrThrow("id_param"));
            p.restaurantName = c.getString(c.getColumnIndexOrThrow("nom_magasin"));
            p.address = c.getString(c.getColumnIndexOrThrow("adresse"));
            p.phone = c.getString(c.getColumnIndexOrThrow("telephone"));
            p.thankYouMessage = c.getString(c.getColumnIndexOrThrow("message_merci"));
            p.ticketWidth = c.getInt(c.getColumnIndexOrThrow("largeur_ticket"));
            p.printerIp = c.getString(c.getColumnIndexOrThrow("printer_ip"));
            p.printerPort = c.getInt(c.getColumnIndexOrThrow("printer_port"));
            int idx = c.getColumnIndex("utiliser_ticket_cuisine");
            // Columns read with "idx < 0 ||" count as on when missing, matching a DEFAULT 1
            // column; for example, a database without utiliser_ticket_cuisine still prints kitchen
            // tickets.
            p.kitchenTicketEnabled = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("cuisine_meme_imprimante");
            p.kitchenSamePrinter = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("printer_cuisine_ip");
            p.kitchenPrinterIp = idx < 0 ? "" : c.getString(idx);
            idx = c.getColumnIndex("printer_cuisine_port");
            p.kitchenPrinterPort = idx < 0 ? 9100 : c.getInt(idx);
            idx = c.getColumnIndex("utiliser_messages");
            p.messagesEnabled = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("message_global_defaut");
            p.defaultGlobalMessage = idx < 0 ? "" : c.getString(idx);
            idx = c.getColumnIndex("ticket_client_chaque_ajout_table");
            // Columns read with "idx >= 0 &&" count as off when missing, matching a DEFAULT 0
            // column.
            p.customerTicketPerTable = idx >= 0 && c.getInt(idx) == 1;
            idx = c.getColumnIndex("utiliser_plan_salle");
            p.tableMapEnabled = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("cuisine_seulement_nouveaux_articles");
            p.kitchenNewItemsOnly = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("rapport_mail_actif");
            p.reportMailActive = idx >= 0 && c.getInt(idx) == 1;
            idx = c.getColumnIndex("rapport_email");
            p.reportEmail = idx < 0 ? "" : c.getString(idx);
            // A null or padded e-mail becomes a trimmed string, so callers never see null here.
            if (p.reportEmail == null) p.reportEmail = "";
            p.reportEmail = p.reportEmail.trim();
            idx = c.getColumnIndex("rapport_heure_envoi");
            p.setReportSendTime(idx < 0 ? "20:00" : c.getString(idx));
            idx = c.getColumnIndex("double_ticket_client");
            p.doubleCustomerTicket = idx >= 0 && c.getInt(idx) == 1;
            idx = c.getColumnIndex("masquer_codebarre_vente");
            p.hideBarcode = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("clavier_defaut_desactive");
            p.defaultKeyboardDisabled = idx >= 0 && c.getInt(idx) == 1;
            idx = c.getColumnIndex("clic_meme_article_nouvelle_ligne");
            p.clickSameItemNewLine = idx >= 0 && c.getInt(idx) == 1;
            idx = c.getColumnIndex("taille_police_ticket");
            p.setSize(idx < 0 ? "MOYEN" : c.getString(idx));
            idx = c.getColumnIndex("obligation_internet_ouverture");
            p.notifications = idx < 0 || c.getInt(idx) == 1;
            idx = c.getColumnIndex("autoriser_table_multi_caissier");
            p.multiCashierTables = idx >= 0 && c.getInt(idx) == 1;
            idx = c.getColumnIndex("symbole_monnaie");
            p.setCurrency(idx < 0 ? "DH" : c.getString(idx));
            idx = c.getColumnIndex("langue_app");
            p.setLanguage(idx < 0 ? "FR" : c.getString(idx));
        }
        c.close();
        return p;
    }

    /**
     * Writes every settings field to the row with p.id, after the schema step, so all these
     * columns exist; an AppSettings with an id no row has changes nothing.
     */
    public void updateParametres(AppSettings p) {
        SQLiteDatabase db = getWritableDatabase();
        ensureVenteSchema(db);
        ContentValues cv =new ContentValues();
        cv.put("nom_magasin", p.restaurantName);
        cv.put("adresse", p.address);
        cv.put("telephone", p.phone);
        cv.put("message_merci", p.thankYouMessage);
        cv.put("largeur_ticket", p.ticketWidth);
        cv.put("printer_ip", p.printerIp);
        cv.put("printer_port", p.printerPort);
        cv.put("utiliser_ticket_cuisine", p.kitchenTicketEnabled ? 1 : 0);
        cv.put("cuisine_meme_imprimante", p.kitchenSamePrinter ? 1 : 0);
        cv.put("printer_cuisine_ip", p.kitchenPrinterIp);
        cv.put("printer_cuisine_port", p.kitchenPrinterPort);
        cv.put("utiliser_messages", p.messagesEnabled ? 1 : 0);
        cv.put("message_global_defaut", p.defaultGlobalMessage);
        cv.put("ticket_client_chaque_ajout_table", p.customerTicketPerTable ? 1 : 0);
        cv.put("utiliser_plan_salle", p.tableMapEnabled ? 1 : 0);
        cv.put("cuisine_seulement_nouveaux_articles", p.kitchenNewItemsOnly ? 1 : 0);
        cv.put("rapport_mail_actif", p.reportMailActive ? 1 : 0);
        cv.put("rapport_email", p.reportEmail == null ? "" : p.reportEmail.trim());
        cv.put("rapport_heure_envoi", p.getReportSendTime());
        cv.put("double_ticket_client", p.doubleCustomerTicket ? 1 : 0);
        cv.put("masquer_codebarre_vente", p.hideBarcode ? 1 : 0);
        cv.put("clavier_defaut_desactive", p.defaultKeyboardDisabled ? 1 : 0);
        cv.put("clic_meme_article_nouvelle_ligne", p.clickSameItemNewLine ? 1 : 0);
        cv.put("taille_police_ticket", p.getSize());
        cv.put("obligation_internet_ouverture", p.notifications ? 1 : 0);
        cv.put("autoriser_table_multi_caissier", p.multiCashierTables ? 1 : 0);
        cv.put("symbole_monnaie", p.getCurrency());
        cv.put("langue_app", p.getLanguage());
        // Targets one row by id, unlike applyDefaultParametres, which updates every row.
        db.update("parametre_ticket", cv, "id_param=?", new String[]{String.valueOf(p.id)});
    }

    /**
     * Saves a sale and its lines in one transaction: works out the day's ticket number, links the
     * sale to the cashier's open closure, inserts the vente row and one vente_detail row per line.
     * It returns the new sale id and sets order.dayTicketNumber.
     */
    public long insertVente(OrderCode order, ArrayList lignes) {
        SQLiteDatabase db = getWritableDatabase();
        ensureVenteSchema(db);
        ensureUtilisateurSchema(db);
        // Everything up to setTransactionSuccessful is rolled back if any step throws, including a
        // line that is not a Tariff or the creation of a new closure.
        db.beginTransaction();
        try {
            // Numéro de ticket journalier par date afin qu'il revienne à 1 chaque jour.
            int numeroJour = 1;
            // Next number for this date: MAX(numero_ticket_jour) + 1 when any is set, otherwise
            // the count of that day's rows + 1. Examples: no sales gives 1; max 12 gives 13; three
            // old rows all with 0 give 4. Cancelled sales still count.
            Cursor cNum = db.rawQuery("SELECT CASE WHEN IFNULL(MAX(numero_ticket_jour),0) > 0 THEN IFNULL(MAX(numero_ticket_jour),0) + 1 ELSE COUNT(*) + 1 END FROM vente WHERE date_vente=?", new String[]{order.date});
            if (cNum.moveToFirst()) numeroJour = cNum.getInt(0);
            cNum.close();
            // Guard so the stored number is never zero or below.
            if (numeroJour <= 0) numeroJour = 1;
            order.dayTicketNumber = numeroJour;
            ContentValues cv = new ContentValues();
            cv.put("date_vente", order.date);
            cv.put("numero_ticket_jour", numeroJour);
            cv.put("heure_vente", order.time);
            cv.put("total", order.total);
            cv.put("mode_paiement", order.paymentMode);
            cv.put("client", order.client);
            cv.put("caissier", order.cashier);
            cv.put("message_global", order.globalMessage);
            cv.put("sous_total", order.subtotal);
            cv.put("remise_globale", order.discount);
            cv.put("type_remise_globale", order.discountType);
            cv.put("supplement_total", order.supplementTotal);
            cv.put("type_commande", order.orderType);
            cv.put("client_nom", order.customerName);
            cv.put("client_tel", order.customerPhone);
            cv.put("client_adresse", order.customerAddress);
            // Runs inside the same transaction, so a closure created here is rolled back together
            // with the sale if a later insert throws.
            cv.put("cloture_id", getOrCreateOpenClosure(db, order.cashier));
            long idVente = db.insert("vente", null, cv);
            // Each element is cast to Tariff; any other type throws ClassCastException and the
            // whole sale is rolled back.
            for (Object o : lignes) {
                Tariff l = (Tariff) o;
                ContentValues cv2 = new ContentValues();
                cv2.put("id_vente", idVente);
                cv2.put("id_produit", l.productId);
                cv2.put("designation", l.designation);
                cv2.put("qte", l.quantity);
                cv2.put("prix", l.unitPrice);
                cv2.put("total_ligne", l.total);
                cv2.put("message_produit", l.note);
                cv2.put("remise_montant", l.discountAmount);
                cv2.put("type_remise", l.discountType);
                cv2.put("remise_valeur", l.discountValue);
                cv2.put("supplement_libre", l.freeSupplement);
                db.insert("vente_detail", null, cv2);
            }
            // Marks the commit only after every line is inserted; returning before endTransaction
            // is fine because finally still runs.
            db.setTransactionSuccessful();
            return idVente;
        } finally {
            // Commits when setTransactionSuccessful was reached and rolls back otherwise.
            db.endTransaction();
        }
    }

    /**
     * Returns the newest OUVERTE closure of the cashier as the array from readClotureValues, or
     * null when there is none; a blank name is looked up as "inconnu", just as
     * getOrCreateOpenClosure stores it.
     */
    public String[] getLastOpenClosure(String caissier) {
        SQLiteDatabase db = getReadableDatabase();
        ensureClotureSchema(db);
        // Same blank-name rule as getOrCreateOpenClosure, so both methods find the same rows.
        if (caissier == null || caissier.trim().isEmpty()) caissier = "inconnu";
        Cursor c = db.query("cloture_journee", null, "caissier=? AND statut='OUVERTE'", new String[]{caissier}, null, null, "id_cloture DESC", "1");
        String[] row = null;
        if (c.moveToFirst()) row = readClotureValues(c);
        c.close();
        return row;
    }

    /**
     * Counts the sales in a closure that are not marked annule; IFNULL treats a null annule as not
     * cancelled.
     */
    public int countVentesByClosure(long idCloture) {
        SQLiteDatabase db = getReadableDatabase();
        ensureClotureSchema(db);
        int n = 0;
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM vente WHERE cloture_id=? AND IFNULL(annule,0)=0", new String[]{String.valueOf(idCloture)});
        if (c.moveToFirst()) n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Products sold in a closure, grouped by product and designation and sorted by quantity, at
     * most 200 rows. Each row is {designation, quantity, revenue}, with the numbers formatted to
     * two decimals in the device locale.
     */
    public ArrayList getTopProduitsByClosure(long idCloture) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        ensureClotureSchema(db);
        Cursor c = db.rawQuery(
                "SELECT vd.designation, SUM(vd.qte) as total_qte, SUM(vd.total_ligne) as total_ca " +
                        "FROM vente_detail vd INNER JOIN vente v ON vd.id_vente = v.id_vente " +
                        "WHERE v.cloture_id=? AND IFNULL(v.annule,0)=0 " +
                        "GROUP BY vd.id_produit, vd.designation ORDER BY total_qte DESC LIMIT ?",
                new String[]{String.valueOf(idCloture), String.valueOf(200)});
        while (c.moveToNext()) {
            // Formatting uses the default locale, so a French device gives "3,50" rather than
            // "3.50"; callers that parse these strings must allow for that.
            list.add(new String[]{c.getString(0), String.format(Locale.getDefault(), "%.2f", c.getDouble(1)), String.format(Locale.getDefault(), "%.2f", c.getDouble(2))});
        }
        c.close();
        return list;
    }

    /**
     * Sum of sale totals in a closure, leaving out cancelled sales; IFNULL makes an empty closure
     * give 0.
     */
    public double sumVentesByClosure(long idCloture) {
        SQLiteDatabase db = getReadableDatabase();
        ensureClotureSchema(db);
        double t = 0;
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(total),0) FROM vente WHERE cloture_id=? AND IFNULL(annule,0)=0", new String[]{String.valueOf(idCloture)});
        if (c.moveToFirst()) t = c.getDouble(0);
        c.close();
        return t;
    }

    /**
     * Returns "TOUS" followed by every distinct, non-empty cashier name found in vente, sorted by
     * name. The report methods take "TOUS" (or null) to mean all cashiers.
     */
    public ArrayList getCaissiers() {
        ArrayList list = new ArrayList();
        list.add("TOUS");
        SQLiteDatabase db = getReadableDatabase();
        // Distinct query grouped and ordered by cashier; the contains check below also stops a
        // real cashier named "TOUS" from appearing twice.
        Cursor c = db.query(true, "vente", new String[]{"caissier"}, "caissier IS NOT NULL", null, "caissier", null, "caissier", null);
        if (c.moveToFirst()) {
            do {
                String caissier = c.getString(0);
                if (caissier != null && !caissier.isEmpty() && !list.contains(caissier)) {
                    list.add(caissier);
                }
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Sum of non-cancelled sale totals with date_vente between both bounds, inclusive; dates are
     * compared as text, which orders correctly for the yyyy-MM-dd form the code writes.
     */
    public double sumVentes(String startDate, String endDate, String caissier) {
        SQLiteDatabase db = getReadableDatabase();
        double total = 0;
        String sql;
        String[] args;
        // A null cashier or "TOUS" picks the query without the cashier filter; the same rule holds
        // in every report method below.
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? AND caissier = ?";
            args = new String[]{startDate, endDate, caissier};
        } else {
            sql = "SELECT SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ?";
            args = new String[]{startDate, endDate};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) total = c.getDouble(0);
        c.close();
        return total;
    }

    /**
     * Counts non-cancelled sales in the inclusive date range, for one cashier or all of them.
     */
    public int countVentes(String startDate, String endDate, String caissier) {
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        int n = 0;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? AND caissier = ?";
            args = new String[]{startDate, endDate, caissier};
        } else {
            sql = "SELECT COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ?";
            args = new String[]{startDate, endDate};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            n = c.getInt(0);
        }
        c.close();
        return n;
    }

    /**
     * Lists sales in the inclusive date range, newest id first. Unlike the sum and count queries,
     * it also returns sales marked annule.
     */
    public ArrayList getVentesByDate(String startDate, String endDate, String caissier) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        ensureVenteSchema(db);
        String sql;
        String[] args;

        // Every optional column is read only when present, so rows from an older schema still
        // load, keeping the model's defaults.
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT * FROM vente WHERE date_vente BETWEEN ? AND ? AND caissier = ? ORDER BY id_vente DESC";
            args = new String[]{startDate, endDate, caissier};
        } else {
            sql = "SELECT * FROM vente WHERE date_vente BETWEEN ? AND ? ORDER BY id_vente DESC";
            args = new String[]{startDate, endDate};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                OrderCode v = new OrderCode();
                v.id = c.getInt(c.getColumnIndexOrThrow("id_vente"));
                int idxNum = c.getColumnIndex("numero_ticket_jour");
                if (idxNum >= 0) v.dayTicketNumber = c.getInt(idxNum);
                v.date = c.getString(c.getColumnIndexOrThrow("date_vente"));
                v.time = c.getString(c.getColumnIndexOrThrow("heure_vente"));
                v.total = c.getDouble(c.getColumnIndexOrThrow("total"));
                v.paymentMode = c.getString(c.getColumnIndexOrThrow("mode_paiement"));
                v.client = c.getString(c.getColumnIndexOrThrow("client"));
                int idxCaissier = c.getColumnIndex("caissier");
                if (idxCaissier >= 0) v.cashier = c.getString(idxCaissier);

                int idxMsgGlobal = c.getColumnIndex("message_global");
                if (idxMsgGlobal >= 0) v.globalMessage = c.getString(idxMsgGlobal);
                int idxSousTotal = c.getColumnIndex("sous_total");
                if (idxSousTotal >= 0) v.subtotal = c.getDouble(idxSousTotal);
                int idxRemiseGlobale = c.getColumnIndex("remise_globale");
                if (idxRemiseGlobale >= 0) v.discount = c.getDouble(idxRemiseGlobale);
                int idxTypeRemiseGlobale = c.getColumnIndex("type_remise_globale");
                if (idxTypeRemiseGlobale >= 0) v.discountType = c.getString(idxTypeRemiseGlobale);
                int idxSupplementTotal = c.getColumnIndex("supplement_total");
                if (idxSupplementTotal >= 0) v.supplementTotal = c.getDouble(idxSupplementTotal);
                readVenteOptionalFields(c, v);

                list.add(v);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Same as getVentesByDate, but filters on date and time joined by one space, so the bounds
     * must be strings in that same form, such as yyyy-MM-dd HH:mm:ss.
     */
    public ArrayList getVentesByDateTime(String startDateTime, String endDateTime, String caissier) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        ensureVenteSchema(db);
        String sql;
        String[] args;

        if (caissier != null && !caissier.equals("TOUS")) {
            // The joined text is compared as a string, so a bound without seconds sorts before
            // every time with seconds at that minute.
            sql = "SELECT * FROM vente WHERE (date_vente || ' ' || heure_vente) BETWEEN ? AND ? AND caissier = ? ORDER BY date_vente DESC, heure_vente DESC, id_vente DESC";
            args = new String[]{startDateTime, endDateTime, caissier};
        } else {
            sql = "SELECT * FROM vente WHERE (date_vente || ' ' || heure_vente) BETWEEN ? AND ? ORDER BY date_vente DESC, heure_vente DESC, id_vente DESC";
            args = new String[]{startDateTime, endDateTime};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                OrderCode v = new OrderCode();
                v.id = c.getInt(c.getColumnIndexOrThrow("id_vente"));
                int idxNum = c.getColumnIndex("numero_ticket_jour");
                if (idxNum >= 0) v.dayTicketNumber = c.getInt(idxNum);
                v.date = c.getString(c.getColumnIndexOrThrow("date_vente"));
                v.time = c.getString(c.getColumnIndexOrThrow("heure_vente"));
                v.total = c.getDouble(c.getColumnIndexOrThrow("total"));
                v.paymentMode = c.getString(c.getColumnIndexOrThrow("mode_paiement"));
                v.client = c.getString(c.getColumnIndexOrThrow("client"));
                int idxCaissier = c.getColumnIndex("caissier");
                if (idxCaissier >= 0) v.cashier = c.getString(idxCaissier);

                int idxMsgGlobal = c.getColumnIndex("message_global");
                if (idxMsgGlobal >= 0) v.globalMessage = c.getString(idxMsgGlobal);
                int idxSousTotal = c.getColumnIndex("sous_total");
                if (idxSousTotal >= 0) v.subtotal = c.getDouble(idxSousTotal);
                int idxRemiseGlobale = c.getColumnIndex("remise_globale");
                if (idxRemiseGlobale >= 0) v.discount = c.getDouble(idxRemiseGlobale);
                int idxTypeRemiseGlobale = c.getColumnIndex("type_remise_globale");
                if (idxTypeRemiseGlobale >= 0) v.discountType = c.getString(idxTypeRemiseGlobale);
                int idxSupplementTotal = c.getColumnIndex("supplement_total");
                if (idxSupplementTotal >= 0) v.supplementTotal = c.getDouble(idxSupplementTotal);
                readVenteOptionalFields(c, v);

                list.add(v);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }



    /**
     * Sum of non-cancelled totals between two date-time bounds built as date, space, time.
     */
    public double sumVentesByDateTime(String startDateTime, String endDateTime, String caissier) {
        SQLiteDatabase db = getReadableDatabase();
        double total = 0;
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ? AND caissier = ?";
            args = new String[]{startDateTime, endDateTime, caissier};
        } else {
            sql = "SELECT SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ?";
            args = new String[]{startDateTime, endDateTime};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) total = c.getDouble(0);
        c.close();
        return total;
    }

    /**
     * Counts non-cancelled sales between two date-time bounds, for one cashier or all.
     */
    public int countVentesByDateTime(String startDateTime, String endDateTime, String caissier) {
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        int n = 0;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ? AND caissier = ?";
            args = new String[]{startDateTime, endDateTime, caissier};
        } else {
            sql = "SELECT COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ?";
            args = new String[]{startDateTime, endDateTime};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            n = c.getInt(0);
        }
        c.close();
        return n;
    }

    /**
     * Loads every line of one sale as Tariff objects in table order; optional discount, message
     * and supplement columns are read only when they exist.
     */
    public ArrayList getVenteDetails(int idVente) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        ensureVenteSchema(db);
        Cursor c = db.query("vente_detail", null, "id_vente=?", new String[]{String.valueOf(idVente)}, null, null, null);
        if (c.moveToFirst()) {
            do {
                Tariff l = new Tariff();
                l.id = c.getInt(c.getColumnIndexOrThrow("id_detail"));
                c.getInt(c.getColumnIndexOrThrow("id_vente"));
                l.productId = c.getInt(c.getColumnIndexOrThrow("id_produit"));
                l.designation = c.getString(c.getColumnIndexOrThrow("designation"));
                l.quantity = c.getDouble(c.getColumnIndexOrThrow("qte"));
                l.unitPrice = c.getDouble(c.getColumnIndexOrThrow("prix"));
                l.total = c.getDouble(c.getColumnIndexOrThrow("total_ligne"));
                int idxMsg = c.getColumnIndex("message_produit");
                if (idxMsg >= 0) l.note = c.getString(idxMsg);
                int idxRemise = c.getColumnIndex("remise_montant");
                if (idxRemise >= 0) l.discountAmount = c.getDouble(idxRemise);
                int idxTypeRemise = c.getColumnIndex("type_remise");
                if (idxTypeRemise >= 0) l.discountType = c.getString(idxTypeRemise);
                int idxValeurRemise = c.getColumnIndex("remise_valeur");
                if (idxValeurRemise >= 0) l.discountValue = c.getDouble(idxValeurRemise);
                int idxSup = c.getColumnIndex("supplement_libre");
                if (idxSup >= 0) l.freeSupplement = c.getInt(idxSup);
                list.add(l);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Totals per payment mode for non-cancelled sales in the date range; each row is {mode, total}
     * with the total formatted to two decimals in the device locale.
     */
    public ArrayList getModePaiementTotaux(String startDate, String endDate, String caissier) {
        ArrayList stats = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT mode_paiement, SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? AND caissier = ? GROUP BY mode_paiement";
            args = new String[]{startDate, endDate, caissier};
        } else {
            sql = "SELECT mode_paiement, SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? GROUP BY mode_paiement";
            args = new String[]{startDate, endDate};
        }
        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                stats.add(new String[]{
                        c.getString(0),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(1))
                });
            } while (c.moveToNext());
        }
        c.close();
        return stats;
    }

    /**
     * Best-selling products in the date range, at most limit rows, sorted by summed quantity.
     * Grouping is by product id and designation, so a product renamed between sales gives two
     * rows.
     */
    public ArrayList getTopProduits(String startDate, String endDate, String caissier, int limit) {
        ArrayList stats = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT vd.designation, SUM(vd.qte) as total_qte, SUM(vd.total_ligne) as total_ca FROM vente_detail vd INNER JOIN vente v ON vd.id_vente = v.id_vente WHERE IFNULL(v.annule,0)=0 AND v.date_vente BETWEEN ? AND ? AND v.caissier = ? GROUP BY vd.id_produit, vd.designation ORDER BY total_qte DESC LIMIT ?";
            args = new String[]{startDate, endDate, caissier, String.valueOf(limit)};
        } else {
            sql = "SELECT vd.designation, SUM(vd.qte) as total_qte, SUM(vd.total_ligne) as total_ca FROM vente_detail vd INNER JOIN vente v ON vd.id_vente = v.id_vente WHERE IFNULL(v.annule,0)=0 AND v.date_vente BETWEEN ? AND ? GROUP BY vd.id_produit, vd.designation ORDER BY total_qte DESC LIMIT ?";
            args = new String[]{startDate, endDate, String.valueOf(limit)};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                stats.add(new String[]{
                        c.getString(0),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(1)),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(2))
                });
            } while (c.moveToNext());
        }
        c.close();
        return stats;
    }

    /**
     * Groups non-cancelled sales by the exact heure_vente text, not by clock hour, so two sales
     * one second apart form two rows. Each row is {time, total, count}, and the same time on
     * several days merges into one row.
     */
    public ArrayList getHourlySales(String startDate, String endDate, String caissier) {
        ArrayList stats = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT heure_vente, SUM(total), COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? AND caissier = ? GROUP BY heure_vente ORDER BY heure_vente ASC";
            args = new String[]{startDate, endDate, caissier};
        } else {
            sql = "SELECT heure_vente, SUM(total), COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? GROUP BY heure_vente ORDER BY heure_vente ASC";
            args = new String[]{startDate, endDate};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                stats.add(new String[]{
                        c.getString(0),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(1)),
                        String.valueOf(c.getInt(2))
                });
            } while (c.moveToNext());
        }
        c.close();
        return stats;
    }

    /**
     * Date-time version of getTopProduits, using the same joined date and time bounds as
     * getVentesByDateTime.
     */
    public ArrayList getTopProduitsByDateTime(String startDateTime, String endDateTime, String caissier, int limit) {
        ArrayList stats = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT vd.designation, SUM(vd.qte) as total_qte, SUM(vd.total_ligne) as total_ca FROM vente_detail vd INNER JOIN vente v ON vd.id_vente = v.id_vente WHERE IFNULL(v.annule,0)=0 AND (v.date_vente || ' ' || v.heure_vente) BETWEEN ? AND ? AND v.caissier = ? GROUP BY vd.id_produit, vd.designation ORDER BY total_qte DESC LIMIT ?";
            args = new String[]{startDateTime, endDateTime, caissier, String.valueOf(limit)};
        } else {
            sql = "SELECT vd.designation, SUM(vd.qte) as total_qte, SUM(vd.total_ligne) as total_ca FROM vente_detail vd INNER JOIN vente v ON vd.id_vente = v.id_vente WHERE IFNULL(v.annule,0)=0 AND (v.date_vente || ' ' || v.heure_vente) BETWEEN ? AND ? GROUP BY vd.id_produit, vd.designation ORDER BY total_qte DESC LIMIT ?";
            args = new String[]{startDateTime, endDateTime, String.valueOf(limit)};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                stats.add(new String[]{
                        c.getString(0),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(1)),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(2))
                });
            } while (c.moveToNext());
        }
        c.close();
        return stats;
    }

    /**
     * Date-time version of getHourlySales; rows are still grouped by the exact heure_vente text.
     */
    public ArrayList getHourlySalesByDateTime(String startDateTime, String endDateTime, String caissier) {
        ArrayList stats = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT heure_vente, SUM(total), COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ? AND caissier = ? GROUP BY heure_vente ORDER BY date_vente ASC, heure_vente ASC";
            args = new String[]{startDateTime, endDateTime, caissier};
        } else {
            sql = "SELECT heure_vente, SUM(total), COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ? GROUP BY heure_vente ORDER BY date_vente ASC, heure_vente ASC";
            args = new String[]{startDateTime, endDateTime};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                stats.add(new String[]{
                        c.getString(0),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(1)),
                        String.valueOf(c.getInt(2))
                });
            } while (c.moveToNext());
        }
        c.close();
        return stats;
    }

    /**
     * Date-time version of getModePaiementTotaux, one {mode, total} row per payment mode.
     */
    public ArrayList getModePaiementTotauxByDateTime(String startDateTime, String endDateTime, String caissier) {
        ArrayList stats = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql;
        String[] args;
        if (caissier != null && !caissier.equals("TOUS")) {
            sql = "SELECT mode_paiement, SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ? AND caissier = ? GROUP BY mode_paiement";
            args = new String[]{startDateTime, endDateTime, caissier};
        } else {
            sql = "SELECT mode_paiement, SUM(total) FROM vente WHERE IFNULL(annule,0)=0 AND (date_vente || ' ' || heure_vente) BETWEEN ? AND ? GROUP BY mode_paiement";
            args = new String[]{startDateTime, endDateTime};
        }

        Cursor c = db.rawQuery(sql, args);
        if (c.moveToFirst()) {
            do {
                stats.add(new String[]{
                        c.getString(0),
                        String.format(Locale.getDefault(), "%.2f", c.getDouble(1))
                });
            } while (c.moveToNext());
        }
        c.close();
        return stats;
    }

    /**
     * Adds an ingredient family by trimmed name; a name that already exists is skipped without
     * error through CONFLICT_IGNORE and the UNIQUE column. A null name throws on trim.
     */
    public void addFamilleIngredient(String nom) {
        SQLiteDatabase db = getWritableDatabase();
        createIngredientTables(db);
        ContentValues cv =new ContentValues();
        cv.put("nom_famille", nom.trim());
        db.insertWithOnConflict("famille_ingredient", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Proposes the next ingredient code from MAX(id_ingredient) + 1, zero-padded to six digits;
     * for example a max id of 41 gives ING000042.
     */
    public String nextIngredientCode() {
        SQLiteDatabase db = getReadableDatabase();
        createIngredientTables(db);
        // Uses the highest id rather than a row count, so deleting rows does not bring back a code
        // that was already used by the newest row.
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(id_ingredient),0) + 1 FROM ingredient", null);
        int next = c.moveToFirst() ? c.getInt(0) : 1;
        c.close();
        return String.format(Locale.getDefault(), "ING%06d", next);
    }

    /**
     * Builds a purchase code from today's yyyyMMdd and MAX(id_achat) + 1 padded to four digits; a
     * max id of 6 gives "ACH", the date, "-0007".
     */
    public String nextAchatCode() {
        SQLiteDatabase db = getReadableDatabase();
        createIngredientTables(db);
        String today = TextHelpers.formatNow(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()));
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(id_achat),0) + 1 FROM achat_ingredient", null);
        int next = c.moveToFirst() ? c.getInt(0) : 1;
        c.close();
        // The counter is global, not per day, so it does not restart with a new date.
        return "ACH" + today + "-" + String.format(Locale.getDefault(), "%04d", next);
    }

    /**
     * Maps the message_produit columns of the current row to an OrderLine; getMessagesForProduit
     * then adds the link flags to the result.
     */
    public static OrderLine readMessageProduit(Cursor c) {
        OrderLine m = new OrderLine();
        m.id = c.getInt(c.getColumnIndexOrThrow("id_message"));
        m.name = c.getString(c.getColumnIndexOrThrow("designation"));
        m.price = c.getDouble(c.getColumnIndexOrThrow("prix"));
        m.active = c.getInt(c.getColumnIndexOrThrow("actif")) == 1;
        return m;
    }

    /**
     * Maps the current produit row to a DeliveryInfo; the core columns throw if missing, while
     * utiliser_messages_produit is optional for older tables.
     */
    public static DeliveryInfo readProduit(Cursor cProd) {
        DeliveryInfo p = new DeliveryInfo();
        p.id = cProd.getInt(cProd.getColumnIndexOrThrow("id_produit"));
        p.barcode = cProd.getString(cProd.getColumnIndexOrThrow("code_barre"));
        p.designation = cProd.getString(cProd.getColumnIndexOrThrow("designation"));
        p.familyId = cProd.getInt(cProd.getColumnIndexOrThrow("famille_id"));
        p.photo = cProd.getString(cProd.getColumnIndexOrThrow("photo_produit"));
        p.price = cProd.getDouble(cProd.getColumnIndexOrThrow("prix_vente"));
        p.active = cProd.getInt(cProd.getColumnIndexOrThrow("actif")) == 1;
        // When the column is missing, messagesEnabled keeps the DeliveryInfo default.
        int idxMsg = cProd.getColumnIndex("utiliser_messages_produit");
        if (idxMsg >= 0) p.messagesEnabled = cProd.getInt(idxMsg) == 1;
        return p;
    }

    /**
     * Maps a utilisateur row to a UserRecord. The first rights use getColumnIndexOrThrow and must
     * exist; the later ones go through getIntOrDefault, so older rows still load.
     */
    public static UserRecord readUtilisateur(Cursor c) {
        UserRecord u = new UserRecord();
        u.id = c.getInt(c.getColumnIndexOrThrow("id_user"));
        u.username = c.getString(c.getColumnIndexOrThrow("username"));
        u.password = c.getString(c.getColumnIndexOrThrow("password"));
        u.role = c.getString(c.getColumnIndexOrThrow("role"));
        u.droitVente = c.getInt(c.getColumnIndexOrThrow("droit_vente")) == 1;
        u.droitProduit = c.getInt(c.getColumnIndexOrThrow("droit_produit")) == 1;
        u.droitFamille = c.getInt(c.getColumnIndexOrThrow("droit_famille")) == 1;
        u.droitRapport = c.getInt(c.getColumnIndexOrThrow("droit_rapport")) == 1;
        // getIntOrDefault applies its default only when the column is missing; a row whose value
        // is null reads as 0.
        u.droitRapportTousCaissiers = getIntOrDefault(0, c, "droit_rapport_tous_caissiers") == 1;
        u.droitParametres = c.getInt(c.getColumnIndexOrThrow("droit_parametres")) == 1;
        u.droitHistoriqueTicket = getIntOrDefault(0, c, "droit_historique_ticket") == 1;
        u.droitAnnulerTicket = getIntOrDefault(0, c, "droit_annuler_ticket") == 1;
        u.droitAnnulerLigne = getIntOrDefault(0, c, "droit_annuler_ligne") == 1;
        u.droitHistoriqueAnnulation = getIntOrDefault(0, c, "droit_historique_annulation") == 1;
        u.droitSupplementLibre = getIntOrDefault(0, c, "droit_supplement_libre") == 1;
        u.droitRemiseArticle = getIntOrDefault(0, c, "droit_remise_article") == 1;
        u.droitRemiseGlobale = getIntOrDefault(0, c, "droit_remise_globale") == 1;
        u.droitGestionMessagesProduit = getIntOrDefault(0, c, "droit_gestion_messages_produit") == 1;
        u.utiliserRfid = getIntOrDefault(0, c, "utiliser_rfid") == 1;
        int idxRfid = c.getColumnIndex("rfid_uid");
        u.rfidUid = idxRfid < 0 ? "" : c.getString(idxRfid);
        u.fermerSessionApresTicket = getIntOrDefault(0, c, "fermer_session_apres_ticket") == 1;
        // These rights fall back to 1 when their column is missing, matching the DEFAULT 1
        // columns; droit_livraison also uses 1 here.
        u.droitSurPlace = getIntOrDefault(1, c, "droit_sur_place") == 1;
        u.droitAEmporter = getIntOrDefault(1, c, "droit_a_emporter") == 1;
        u.droitLivraison = getIntOrDefault(1, c, "droit_livraison") == 1;
        u.droitCuisine = getIntOrDefault(0, c, "droit_cuisine") == 1;
        u.droitIngredients = getIntOrDefault(0, c, "droit_ingredients") == 1;
        u.droitFicheTechnique = getIntOrDefault(0, c, "droit_fiche_technique") == 1;
        u.droitAchatIngredients = getIntOrDefault(0, c, "droit_achat_ingredients") == 1;
        u.droitRapportConsoIngredients = getIntOrDefault(0, c, "droit_rapport_conso_ingredients") == 1;
        u.droitRapportAchatIngredients = getIntOrDefault(0, c, "droit_rapport_achat_ingredients") == 1;
        u.droitBilanStockIngredients = getIntOrDefault(0, c, "droit_bilan_stock_ingredients") == 1;
        u.droitEnvoyerRapportMail = getIntOrDefault(0, c, "droit_envoyer_rapport_mail") == 1;
        u.droitEncaisserTable = getIntOrDefault(1, c, "droit_encaisser_table") == 1;
        u.droitImprimerNoteTable = getIntOrDefault(1, c, "droit_imprimer_note_table") == 1;
        u.droitModifierTable = getIntOrDefault(0, c, "droit_modifier_table") == 1;
        u.droitDeplacerCommande = getIntOrDefault(0, c, "droit_deplacer_commande") == 1;
        u.droitFusionnerTables = getIntOrDefault(0, c, "droit_fusionner_tables") == 1;
        u.droitSeparerAddition = getIntOrDefault(0, c, "droit_separer_addition") == 1;
        return u;
    }

    /**
     * Stock report per active ingredient for a date range: purchased quantity, quantity used by
     * sold products through their recipe, the difference, and its value. The Cursor stays open and
     * the caller must close it.
     */
    public Cursor getStockReport(String dateDebut, String dateFin) {
        SQLiteDatabase db = getReadableDatabase();
        createIngredientTables(db);
        String sql =
                "SELECT " +
                        "i.code_ingredient AS code_ingredient, " +
                        "i.nom_ingredient AS nom_ingredient, " +
                        "i.unite_mesure AS unite_mesure, " +
                        "IFNULL(i.stock_actuel,0) AS stock_actuel, " +
                        "IFNULL(a.qte_achetee,0) AS qte_achetee, " +
                        "IFNULL(c.qte_consomme,0) AS qte_consomme, " +
                        "(IFNULL(a.qte_achetee,0) - IFNULL(c.qte_consomme,0)) AS difference_stock, " +
                        "IFNULL(i.prix_par_unite_temporaire,0) AS prix_unitaire, " +
                        "IFNULL(a.valeur_achat,0) AS valeur_achat, " +
                        "IFNULL(c.valeur_consomme,0) AS valeur_consomme, " +
                        "((IFNULL(a.qte_achetee,0) - IFNULL(c.qte_consomme,0)) * IFNULL(i.prix_par_unite_temporaire,0)) AS difference_valeur " +
                        "FROM ingredient i " +
                        "LEFT JOIN (" +
                        "   SELECT d.id_ingredient AS id_ing, " +
                        "          SUM(d.qte) AS qte_achetee, " +
                        "          SUM(d.total_ligne) AS valeur_achat " +
                        "   FROM achat_ingredient_detail d " +
                        "   INNER JOIN achat_ingredient ah ON ah.id_achat=d.id_achat " +
                        "   WHERE ah.date_achat BETWEEN ? AND ? " +
                        "   GROUP BY d.id_ingredient" +
                        ") a ON a.id_ing=i.id_ingredient " +
                        "LEFT JOIN (" +
                        "   SELECT ft.id_ingredient AS id_ing, " +
                        "          SUM(vd.qte * ft.valeur_utilisee) AS qte_consomme, " +
                        "          SUM(vd.qte * ft.valeur_utilisee * IFNULL(i2.prix_par_unite_temporaire,0)) AS valeur_consomme " +
                        "   FROM vente_detail vd " +
                        "   INNER JOIN vente v ON vd.id_vente=v.id_vente " +
                        "   INNER JOIN fiche_technique ft ON vd.id_produit=ft.id_produit " +
                        "   INNER JOIN ingredient i2 ON ft.id_ingredient=i2.id_ingredient " +
                        "   WHERE v.date_vente BETWEEN ? AND ? AND IFNULL(v.annule,0)=0 " +
                        "   GROUP BY ft.id_ingredient" +
                        ") c ON c.id_ing=i.id_ingredient " +
                        "WHERE IFNULL(i.actif,1)=1 " +
                        "ORDER BY i.nom_ingredient";
        // The four bounds are bound in order: the purchase date range first, then the sales date
        // range. Example: 5 bought, 3 sold × 0.2 per product gives 0.6 used, a difference of 4.4,
        // and at a price of 10 a value of 44.
        return db.rawQuery(sql, new String[]{dateDebut, dateFin, dateDebut, dateFin});
    }

    /**
     * Returns the column's int, or defaultValue only when the column is missing from the cursor.
     */
    public static int getIntOrDefault(int defaultValue, Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i >= 0 ? c.getInt(i) : defaultValue;
    }



    /**
     * Copies the order type and customer name, phone and address onto the sale when those columns
     * are there; missing ones leave the OrderCode values as they were.
     */
    public static void readVenteOptionalFields(Cursor c, OrderCode v) {
        int idxPaymentMode = c.getColumnIndex("type_commande");
        if (idxPaymentMode >= 0) v.orderType = c.getString(idxPaymentMode);
        int idxNameNote = c.getColumnIndex("client_nom");
        if (idxNameNote >= 0) v.customerName = c.getString(idxNameNote);
        int idxReference = c.getColumnIndex("client_tel");
        if (idxReference >= 0) v.customerPhone = c.getString(idxReference);
        int idxExtra = c.getColumnIndex("client_adresse");
        if (idxExtra >= 0) v.customerAddress = c.getString(idxExtra);
    }

    /**
     * Returns the id of the cashier's newest OUVERTE closure, or creates one numbered one above
     * the highest number of any cashier. Used inside the insertVente transaction, so a new closure
     * is rolled back with the sale.
     */
    public static long getOrCreateOpenClosure(SQLiteDatabase db, String caissier) {
        ensureClotureSchema(db);
        // A null or blank cashier is filed under "inconnu", so all such sales share one closure.
        if (caissier == null || caissier.trim().isEmpty()) caissier = "inconnu";
        Cursor c = db.query("cloture_journee", new String[]{"id_cloture"}, "caissier=? AND statut='OUVERTE'", new String[]{caissier}, null, null, "id_cloture DESC", "1");
        long id = 0;
        if (c.moveToFirst()) id = c.getLong(0);
        c.close();
        // An open closure is reused however long ago it was opened; only a statut other than
        // OUVERTE makes a new one.
        if (id > 0) return id;
        int next = 1;
        // Numbering counts every cashier's closures: if the highest is 7, the new closure is 8.
        Cursor cn = db.rawQuery("SELECT IFNULL(MAX(numero_cloture),0)+1 FROM cloture_journee", null);
        if (cn.moveToFirst()) next = cn.getInt(0);
        cn.close();
        ContentValues cv = new ContentValues();
        cv.put("numero_cloture", next);
        cv.put("caissier", caissier);
        cv.put("date_debut", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        cv.put("heure_debut", new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
        cv.put("date_fin", "");
        cv.put("heure_fin", "");
        cv.put("statut", "OUVERTE");
        cv.put("nb_tickets", 0);
        cv.put("total", 0);
        // Returns the new row id, or -1 if the insert fails; insertVente would then store -1 as
        // cloture_id.
        return db.insert("cloture_journee", null, cv);
    }

    /**
     * Turns a closure row into ten strings in a fixed order: id, number, cashier, start date,
     * start time, end date, end time, status, ticket count and total with two decimals in the
     * device locale.
     */
    public static String[] readClotureValues(Cursor c) {
        return new String[]{
                String.valueOf(c.getLong(c.getColumnIndexOrThrow("id_cloture"))),
                String.valueOf(c.getInt(c.getColumnIndexOrThrow("numero_cloture"))),
                c.getString(c.getColumnIndexOrThrow("caissier")),
                c.getString(c.getColumnIndexOrThrow("date_debut")),
                c.getString(c.getColumnIndexOrThrow("heure_debut")),
                c.getString(c.getColumnIndexOrThrow("date_fin")),
                c.getString(c.getColumnIndexOrThrow("heure_fin")),
                c.getString(c.getColumnIndexOrThrow("statut")),
                String.valueOf(c.getInt(c.getColumnIndexOrThrow("nb_tickets"))),
                String.format(Locale.getDefault(), "%.2f", c.getDouble(c.getColumnIndexOrThrow("total"))),
        };
    }
}
