/*
 * Saves the user form from the user management dialog, either updating an existing user or adding
 * a new one. On click it reads the name, password and RFID UID, takes the role from the spinner,
 * and turns the permission checkboxes into flags, with the ADMIN role forcing most of them on. The
 * flags are copied onto a UserRecord in the same order and written through the activity's
 * dbHelper. Only after a successful write is the dialog closed and the list reloaded.
 */
package app.listeners;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.UserRecord;

import com.dalmetec.UserActivity;

public final class UserSaveListener implements View.OnClickListener {
    /**
     * Supplies dbHelper for the write and userAdapter for the reload.
     */
    public final UserActivity activity;
    public final EditText nameField;
    public final EditText passwordField;
    public final Spinner roleSpinner;
    /**
     * The 33 permission checkboxes arrive in constructor order. Their letter suffixes do not name
     * the permission; each one maps by position to a droit field of UserRecord.
     */
    public final CheckBox permissionF;
    public final CheckBox permissionG;
    public final CheckBox permissionH;
    public final CheckBox permissionI;
    public final CheckBox permissionJ;
    public final CheckBox permissionK;
    public final CheckBox permissionL;
    public final CheckBox permissionM;
    public final CheckBox permissionN;
    public final CheckBox permissionO;
    public final CheckBox permissionP;
    public final CheckBox permissionQ;
    public final CheckBox permissionR;
    public final CheckBox permissionS;
    public final CheckBox permissionT;
    public final CheckBox permissionU;
    public final CheckBox permissionV;
    public final CheckBox permissionW;
    public final CheckBox permissionX;
    public final CheckBox permissionY;
    public final CheckBox permissionZ;
    public final CheckBox permissionA;
    public final CheckBox permissionB;
    public final CheckBox permissionC;
    public final CheckBox permissionD;
    public final CheckBox permissionE;
    public final CheckBox permissionFlag;
    public final CheckBox permissionG2;
    public final CheckBox permissionH2;
    public final CheckBox permissionI2;
    public final CheckBox permissionJ2;
    public final CheckBox permissionK2;
    public final CheckBox permissionL2;
    /**
     * Its text is saved as the user's RFID UID whether or not the RFID option is ticked.
     */
    public final EditText rfidUidField;
    /**
     * When true, the given user is changed in place and updated; when false, a new record is
     * inserted and user is never read.
     */
    public final boolean isEdit;
    public final UserRecord user;
    /**
     * Dismissed only after a successful save; a validation failure or a duplicate name leaves it
     * open.
     */
    public final Dialog dialog;

    /**
     * Arguments are stored one to one, so callers must pass the 33 checkboxes in the same order as
     * the fields.
     */
    public UserSaveListener(UserActivity activity, EditText nameField, EditText passwordField, Spinner roleSpinner, CheckBox permissionF, CheckBox permissionG, CheckBox permissionH, CheckBox permissionI, CheckBox permissionJ, CheckBox permissionK, CheckBox permissionL, CheckBox permissionM, CheckBox permissionN, CheckBox permissionO, CheckBox permissionP, CheckBox permissionQ, CheckBox permissionR, CheckBox permissionS, CheckBox permissionT, CheckBox permissionU, CheckBox permissionV, CheckBox permissionW, CheckBox permissionX, CheckBox permissionY, CheckBox permissionZ, CheckBox permissionA, CheckBox permissionB, CheckBox permissionC, CheckBox permissionD, CheckBox permissionE, CheckBox permissionFlag, CheckBox permissionG2, CheckBox permissionH2, CheckBox permissionI2, CheckBox permissionJ2, CheckBox permissionK2, CheckBox permissionL2, EditText rfidUidField, boolean isEdit, UserRecord user, Dialog dialog) {
        this.activity = activity;
        this.nameField = nameField;
        this.passwordField = passwordField;
        this.roleSpinner = roleSpinner;
        this.permissionF = permissionF;
        this.permissionG = permissionG;
        this.permissionH = permissionH;
        this.permissionI = permissionI;
        this.permissionJ = permissionJ;
        this.permissionK = permissionK;
        this.permissionL = permissionL;
        this.permissionM = permissionM;
        this.permissionN = permissionN;
        this.permissionO = permissionO;
        this.permissionP = permissionP;
        this.permissionQ = permissionQ;
        this.permissionR = permissionR;
        this.permissionS = permissionS;
        this.permissionT = permissionT;
        this.permissionU = permissionU;
        this.permissionV = permissionV;
        this.permissionW = permissionW;
        this.permissionX = permissionX;
        this.permissionY = permissionY;
        this.permissionZ = permissionZ;
        this.permissionA = permissionA;
        this.permissionB = permissionB;
        this.permissionC = permissionC;
        this.permissionD = permissionD;
        this.permissionE = permissionE;
        this.permissionFlag = permissionFlag;
        this.permissionG2 = permissionG2;
        this.permissionH2 = permissionH2;
        this.permissionI2 = permissionI2;
        this.permissionJ2 = permissionJ2;
        this.permissionK2 = permissionK2;
        this.permissionL2 = permissionL2;
        this.rfidUidField = rfidUidField;
        this.isEdit = isEdit;
        this.user = user;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // forces class initialization
        int index = UserActivity.INITIAL_STATE;
        String nom = androidx.recyclerview.widget.TextHelpers.trimmedText(this.nameField);
        String mdp = androidx.recyclerview.widget.TextHelpers.trimmedText(this.passwordField);
        // The role is the selected item's text; only the exact string ADMIN, with that case,
        // triggers the overrides below.
        String role = this.roleSpinner.getSelectedItem().toString();
        // Name and password must both be non-empty. On failure the early return keeps the dialog
        // open with its input. The RFID UID is not checked, so an empty one is stored as given.
        if (TextUtils.isEmpty(nom) || TextUtils.isEmpty(mdp)) {
            Toast.makeText(this.activity, "Nom et mot de passe obligatoires", 0).show();
            return;
        }
        // For ADMIN, the 31 flags from f to j2 are true whatever the boxes show. Example: role
        // ADMIN with every box unchecked stores those 31 rights as true and k2 and l2 as false.
        // Any other role stores exactly what is ticked.
        boolean isAdmin = "ADMIN".equals(role);
        // The locals follow the checkbox letters and feed the record by position: f goes to
        // droitVente, aa (from permissionA) to droitDeplacerCommande, flag to
        // droitAchatIngredients, and j2 to droitEnvoyerRapportMail.
        boolean f = isAdmin || this.permissionF.isChecked();
        boolean g = isAdmin || this.permissionG.isChecked();
        boolean h = isAdmin || this.permissionH.isChecked();
        boolean i = isAdmin || this.permissionI.isChecked();
        boolean j = isAdmin || this.permissionJ.isChecked();
        boolean k = isAdmin || this.permissionK.isChecked();
        boolean l = isAdmin || this.permissionL.isChecked();
        boolean m = isAdmin || this.permissionM.isChecked();
        boolean n = isAdmin || this.permissionN.isChecked();
        boolean o = isAdmin || this.permissionO.isChecked();
        boolean p = isAdmin || this.permissionP.isChecked();
        boolean q = isAdmin || this.permissionQ.isChecked();
        boolean r = isAdmin || this.permissionR.isChecked();
        boolean s = isAdmin || this.permissionS.isChecked();
        boolean t = isAdmin || this.permissionT.isChecked();
        boolean u = isAdmin || this.permissionU.isChecked();
        boolean v = isAdmin || this.permissionV.isChecked();
        boolean w = isAdmin || this.permissionW.isChecked();
        boolean x = isAdmin || this.permissionX.isChecked();
        boolean y = isAdmin || this.permissionY.isChecked();
        boolean z = isAdmin || this.permissionZ.isChecked();
        boolean aa = isAdmin || this.permissionA.isChecked();
        boolean ab = isAdmin || this.permissionB.isChecked();
        boolean ac = isAdmin || this.permissionC.isChecked();
        boolean ad = isAdmin || this.permissionD.isChecked();
        boolean ae = isAdmin || this.permissionE.isChecked();
        boolean flag = isAdmin || this.permissionFlag.isChecked();
        boolean g2 = isAdmin || this.permissionG2.isChecked();
        boolean h2 = isAdmin || this.permissionH2.isChecked();
        boolean i2 = isAdmin || this.permissionI2.isChecked();
        boolean j2 = isAdmin || this.permissionJ2.isChecked();
        // these two are not granted automatically to ADMIN
        boolean k2 = this.permissionK2.isChecked();
        boolean l2 = this.permissionL2.isChecked();
        String rfidUid = androidx.recyclerview.widget.TextHelpers.trimmedText(this.rfidUidField);
        // In edit mode the caller's UserRecord is changed field by field, so it holds the new
        // values from here on, and the success toast follows the update call.
        if (this.isEdit) {
            this.user.username = nom;
            this.user.password = mdp;
            this.user.role = role;
            this.user.droitVente = f;
            this.user.droitProduit = g;
            this.user.droitFamille = h;
            this.user.droitRapport = i;
            this.user.droitRapportTousCaissiers = j;
            this.user.droitParametres = k;
            this.user.droitHistoriqueTicket = l;
            this.user.droitAnnulerTicket = m;
            this.user.droitAnnulerLigne = n;
            this.user.droitHistoriqueAnnulation = o;
            this.user.droitSupplementLibre = p;
            this.user.droitRemiseArticle = q;
            this.user.droitRemiseGlobale = r;
            this.user.droitGestionMessagesProduit = s;
            this.user.droitSurPlace = t;
            this.user.droitAEmporter = u;
            this.user.droitLivraison = v;
            this.user.droitCuisine = w;
            this.user.droitEncaisserTable = x;
            this.user.droitImprimerNoteTable = y;
            this.user.droitModifierTable = z;
            this.user.droitDeplacerCommande = aa;
            this.user.droitFusionnerTables = ab;
            this.user.droitSeparerAddition = ac;
            this.user.droitIngredients = ad;
            this.user.droitFicheTechnique = ae;
            this.user.droitAchatIngredients = flag;
            this.user.droitRapportConsoIngredients = g2;
            this.user.droitRapportAchatIngredients = h2;
            this.user.droitBilanStockIngredients = i2;
            this.user.droitEnvoyerRapportMail = j2;
            this.user.utiliserRfid = k2;
            this.user.fermerSessionApresTicket = l2;
            this.user.rfidUid = rfidUid;
            this.activity.dbHelper.updateUtilisateur(this.user);
            Toast.makeText(this.activity, "Utilisateur modifi\u00e9", 0).show();
        } else {
            // A fresh record gets every field set below except its id, which this code never sets.
            UserRecord created = new UserRecord();
            created.username = nom;
            created.password = mdp;
            created.role = role;
            created.droitVente = f;
            created.droitProduit = g;
            created.droitFamille = h;
            created.droitRapport = i;
            created.droitRapportTousCaissiers = j;
            created.droitParametres = k;
            created.droitHistoriqueTicket = l;
            created.droitAnnulerTicket = m;
            created.droitAnnulerLigne = n;
            created.droitHistoriqueAnnulation = o;
            created.droitSupplementLibre = p;
            created.droitRemiseArticle = q;
            created.droitRemiseGlobale = r;
            created.droitGestionMessagesProduit = s;
            created.droitSurPlace = t;
            created.droitAEmporter = u;
            created.droitLivraison = v;
            created.droitCuisine = w;
            created.droitEncaisserTable = x;
            created.droitImprimerNoteTable = y;
            created.droitModifierTable = z;
            created.droitDeplacerCommande = aa;
            created.droitFusionnerTables = ab;
            created.droitSeparerAddition = ac;
            created.droitIngredients = ad;
            created.droitFicheTechnique = ae;
            created.droitAchatIngredients = flag;
            created.droitRapportConsoIngredients = g2;
            created.droitRapportAchatIngredients = h2;
            created.droitBilanStockIngredients = i2;
            created.droitEnvoyerRapportMail = j2;
            created.utiliserRfid = k2;
            created.fermerSessionApresTicket = l2;
            created.rfidUid = rfidUid;
            // A result of -1 is treated as a username that is already taken. The long toast and
            // early return keep the dialog open so the name can be changed.
            if (this.activity.dbHelper.insertUtilisateur(created) == -1L) {
                Toast.makeText(this.activity, "Ce nom d'utilisateur existe d\u00e9j\u00e0", 1).show();
                return;
            }
            Toast.makeText(this.activity, "Utilisateur ajout\u00e9", 0).show();
        }
        // Both branches reach here after a save. The list is reloaded from the database rather
        // than patched, so edits and inserts appear the same way.
        this.dialog.dismiss();
        this.activity.userAdapter.items = this.activity.dbHelper.getUtilisateurs();
        this.activity.userAdapter.notifyDataSetChanged();
        // Refreshes the empty-state display after the reloaded list is set.
        this.activity.refreshEmptyState();
    }
}
