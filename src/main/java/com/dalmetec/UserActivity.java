/*
 * Shows the stored users in a two-column grid and offers a dialog to add or edit one: a role, a
 * long set of permission check boxes, an RFID UID and a session option. onCreate loads every user
 * once from DatabaseHelper into a UserRightsAdapter, which reports user actions back to this
 * activity, and wires the add, back and RFID history buttons. showUserDialog fills the dialog
 * either from an existing UserRecord or with defaults for a new one. It then hands every input
 * view, the mode flag, the record and the dialog to a UserSaveListener on the save button.
 * refreshEmptyState shows or hides the empty message from the adapter's item count.
 */
package com.dalmetec;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.UserRightsAdapter;
import app.listeners.DatabaseHelper;
import app.listeners.DialogDismissListener;
import app.listeners.MultiClickListener2;
import app.listeners.UserActivityClickListener;
import app.listeners.UserSaveListener;
import app.model.UserRecord;

/**
 * Passed to UserRightsAdapter as its OnUserActionListener, so actions on an item come back to this
 * activity.
 */
public class UserActivity extends AppCompatActivity implements UserRightsAdapter.OnUserActionListener {

    public static final int INITIAL_STATE;

    /**
     * Created in onCreate; its getUtilisateurs call supplies the list shown in the grid.
     */
    public DatabaseHelper dbHelper;

    /**
     * Must be set before refreshEmptyState runs, since that method reads its item count.
     */
    public UserRightsAdapter userAdapter;

    /**
     * Message shown in place of the grid when the adapter holds no users.
     */
    public TextView emptyView;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);

        dbHelper = new DatabaseHelper(this);

        RecyclerView recyclerView = findViewById(R.id.rvUsers);
        emptyView = findViewById(R.id.tvEmptyUser);
        Button btnAjouter = findViewById(R.id.btnAjouterUser);
        Button btnRetour = findViewById(R.id.btnRetourUser);

        // Two users per row in the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The list is read once here and handed as is to the adapter.
        List<UserRecord> users = dbHelper.getUtilisateurs();

        userAdapter = new UserRightsAdapter(users, this);

        // Connexion de l'adaptateur avec le RecyclerView

        recyclerView.setAdapter(userAdapter);

        // The add and back buttons share one listener class, told apart by the integer 0 or 1 it
        // is built with.
        btnAjouter.setOnClickListener(new UserActivityClickListener(this, 0));

        btnRetour.setOnClickListener(new UserActivityClickListener(this, 1));
        // Opens HistoriqueRfidActivity; the button is looked up directly, so it must exist in
        // activity_user.
        findViewById(R.id.btnHistoriqueRfid).setOnClickListener(v -> startActivity(new Intent(this, HistoriqueRfidActivity.class)));

        // Runs after the adapter is attached, so the message matches the list just loaded.
        refreshEmptyState();
    }


    /**
     * A null record means add mode with default check boxes; a non-null record means edit mode,
     * with every field pre-filled from it. The dialog is cancelable, and the record reference goes
     * unchanged to the save listener.
     */
    public final void showUserDialog(final UserRecord userEnEdition) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_user);
        dialog.setCancelable(true);

        // All these views come from the dialog's layout, not the activity's; only btnLireRfid is
        // null-checked, so every other id must exist in dialog_user.
        TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitleUser);
        EditText etUsername = dialog.findViewById(R.id.etUsernameUser);
        EditText etPassword = dialog.findViewById(R.id.etPasswordUser);
        Spinner spRole = dialog.findViewById(R.id.spRole);
        CheckBox cbDroitVente = dialog.findViewById(R.id.cbDroitVente);
        CheckBox cbDroitProduit = dialog.findViewById(R.id.cbDroitProduit);
        CheckBox cbDroitFamille = dialog.findViewById(R.id.cbDroitFamille);
        CheckBox cbDroitRapport = dialog.findViewById(R.id.cbDroitRapport);
        CheckBox cbDroitRapportTousCaissiers = dialog.findViewById(R.id.cbDroitRapportTousCaissiers);
        CheckBox cbDroitParametres = dialog.findViewById(R.id.cbDroitParametres);
        CheckBox cbDroitHistoriqueTicket = dialog.findViewById(R.id.cbDroitHistoriqueTicket);
        CheckBox cbDroitAnnulerTicket = dialog.findViewById(R.id.cbDroitAnnulerTicket);
        CheckBox cbDroitAnnulerLigne = dialog.findViewById(R.id.cbDroitAnnulerLigne);
        CheckBox cbDroitHistoriqueAnnulation = dialog.findViewById(R.id.cbDroitHistoriqueAnnulation);
        CheckBox cbDroitSupplementLibre = dialog.findViewById(R.id.cbDroitSupplementLibre);
        CheckBox cbDroitRemiseArticle = dialog.findViewById(R.id.cbDroitRemiseArticle);
        CheckBox cbDroitRemiseGlobale = dialog.findViewById(R.id.cbDroitRemiseGlobale);
        CheckBox cbDroitGestionMessagesProduit = dialog.findViewById(R.id.cbDroitGestionMessagesProduit);
        CheckBox cbDroitSurPlace = dialog.findViewById(R.id.cbDroitSurPlace);
        CheckBox cbDroitAEmporter = dialog.findViewById(R.id.cbDroitAEmporter);
        CheckBox cbDroitLivraison = dialog.findViewById(R.id.cbDroitLivraison);
        CheckBox cbDroitCuisine = dialog.findViewById(R.id.cbDroitCuisine);
        CheckBox cbDroitEncaisserTable = dialog.findViewById(R.id.cbDroitEncaisserTable);
        CheckBox cbDroitImprimerNoteTable = dialog.findViewById(R.id.cbDroitImprimerNoteTable);
        CheckBox cbDroitModifierTable = dialog.findViewById(R.id.cbDroitModifierTable);
        CheckBox cbDroitDeplacerCommande = dialog.findViewById(R.id.cbDroitDeplacerCommande);
        CheckBox cbDroitFusionnerTables = dialog.findViewById(R.id.cbDroitFusionnerTables);
        CheckBox cbDroitSeparerAddition = dialog.findViewById(R.id.cbDroitSeparerAddition);
        CheckBox cbDroitIngredients = dialog.findViewById(R.id.cbDroitIngredients);
        CheckBox cbDroitFicheTechnique = dialog.findViewById(R.id.cbDroitFicheTechnique);
        CheckBox cbDroitAchatIngredients = dialog.findViewById(R.id.cbDroitAchatIngredients);
        CheckBox cbDroitRapportConsoIngredients = dialog.findViewById(R.id.cbDroitRapportConsoIngredients);
        CheckBox cbDroitRapportAchatIngredients = dialog.findViewById(R.id.cbDroitRapportAchatIngredients);
        CheckBox cbDroitBilanStockIngredients = dialog.findViewById(R.id.cbDroitBilanStockIngredients);
        CheckBox cbDroitEnvoyerRapportMail = dialog.findViewById(R.id.cbDroitEnvoyerRapportMail);

        CheckBox cbUtiliserRfid = dialog.findViewById(R.id.cbUtiliserRfid);
        EditText etRfidUid = dialog.findViewById(R.id.etRfidUid);
        Button btnLireRfid = dialog.findViewById(R.id.btnLireRfid);
        Button btnEnregistrer = dialog.findViewById(R.id.btnEnregistrerUser);
        Button btnAnnuler = dialog.findViewById(R.id.btnAnnulerUser);
        CheckBox cbFermerSessionApresTicket = dialog.findViewById(R.id.cbFermerSessionApresTicket);

        if (btnLireRfid != null) {
            // The RFID read listener is given the UID field along with the integer 3 it is built
            // with.
            btnLireRfid.setOnClickListener(new MultiClickListener2(this, 3, etRfidUid));
        }

        // This single flag drives the title, the pre-fill branch below and the save listener's
        // arguments.
        boolean modeModification = userEnEdition != null;

        tvDialogTitle.setText(modeModification ? "Modifier l'utilisateur" : "Ajouter un utilisateur");

        // Remplissage du spinner role

        ArrayAdapter<String> roleAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                new String[]{"VENDEUR", "ADMIN"}
        );

        // Array order matters: index 0 is VENDEUR and index 1 is ADMIN, and the setSelection calls
        // below rely on it.
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spRole.setAdapter(roleAdapter);

        if (modeModification) {

            // Mode modification
            // Les champs sont pré-remplis avec les données existantes

            etUsername.setText(userEnEdition.username);
            etPassword.setText(userEnEdition.password);

            // Any role other than exactly "ADMIN", null included, selects VENDEUR.
            if ("ADMIN".equals(userEnEdition.role)) {
                spRole.setSelection(1);
            } else {
                spRole.setSelection(0);
            }

            // Every permission and option in the record is copied to its check box, so saving
            // without changes writes back the same rights.
            cbDroitVente.setChecked(userEnEdition.droitVente);
            cbDroitProduit.setChecked(userEnEdition.droitProduit);
            cbDroitFamille.setChecked(userEnEdition.droitFamille);
            cbDroitRapport.setChecked(userEnEdition.droitRapport);
            cbDroitRapportTousCaissiers.setChecked(userEnEdition.droitRapportTousCaissiers);
            cbDroitParametres.setChecked(userEnEdition.droitParametres);
            cbDroitHistoriqueTicket.setChecked(userEnEdition.droitHistoriqueTicket);
            cbDroitAnnulerTicket.setChecked(userEnEdition.droitAnnulerTicket);
            cbDroitAnnulerLigne.setChecked(userEnEdition.droitAnnulerLigne);
            cbDroitHistoriqueAnnulation.setChecked(userEnEdition.droitHistoriqueAnnulation);
            cbDroitSupplementLibre.setChecked(userEnEdition.droitSupplementLibre);
            cbDroitRemiseArticle.setChecked(userEnEdition.droitRemiseArticle);
            cbDroitRemiseGlobale.setChecked(userEnEdition.droitRemiseGlobale);
            cbDroitGestionMessagesProduit.setChecked(userEnEdition.droitGestionMessagesProduit);
            cbDroitSurPlace.setChecked(userEnEdition.droitSurPlace);
            cbDroitAEmporter.setChecked(userEnEdition.droitAEmporter);
            cbDroitLivraison.setChecked(userEnEdition.droitLivraison);
            cbDroitCuisine.setChecked(userEnEdition.droitCuisine);
            cbDroitEncaisserTable.setChecked(userEnEdition.droitEncaisserTable);
            cbDroitImprimerNoteTable.setChecked(userEnEdition.droitImprimerNoteTable);
            cbDroitModifierTable.setChecked(userEnEdition.droitModifierTable);
            cbDroitDeplacerCommande.setChecked(userEnEdition.droitDeplacerCommande);
            cbDroitFusionnerTables.setChecked(userEnEdition.droitFusionnerTables);
            cbDroitSeparerAddition.setChecked(userEnEdition.droitSeparerAddition);
            cbDroitIngredients.setChecked(userEnEdition.droitIngredients);
            cbDroitFicheTechnique.setChecked(userEnEdition.droitFicheTechnique);
            cbDroitAchatIngredients.setChecked(userEnEdition.droitAchatIngredients);
            cbDroitRapportConsoIngredients.setChecked(userEnEdition.droitRapportConsoIngredients);
            cbDroitRapportAchatIngredients.setChecked(userEnEdition.droitRapportAchatIngredients);
            cbDroitBilanStockIngredients.setChecked(userEnEdition.droitBilanStockIngredients);
            cbDroitEnvoyerRapportMail.setChecked(userEnEdition.droitEnvoyerRapportMail);
            cbUtiliserRfid.setChecked(userEnEdition.utiliserRfid);

            cbFermerSessionApresTicket.setChecked(userEnEdition.fermerSessionApresTicket);

            // A null UID shows as an empty field rather than the text "null".
            etRfidUid.setText(userEnEdition.rfidUid == null ? "" : userEnEdition.rfidUid);

        } else {

            // Mode ajout
            spRole.setSelection(0);

            // Droits principaux par défaut
            cbDroitVente.setChecked(true);

            // Limiter par défaut les rapports au caissier connecté
            cbDroitRapportTousCaissiers.setChecked(false);

            // In add mode, boxes not set here, such as produit, famille, rapport, paramètres, the
            // ticket and cancellation rights, the discounts, utiliser RFID and fermer session,
            // keep the checked state the layout gives them.
            cbDroitSurPlace.setChecked(true);
            cbDroitAEmporter.setChecked(true);
            cbDroitLivraison.setChecked(false);
            cbDroitCuisine.setChecked(false);

            // Cashing and printing a table's note are granted by default; changing, moving,
            // merging or splitting table orders are not.
            cbDroitEncaisserTable.setChecked(true);
            cbDroitImprimerNoteTable.setChecked(true);
            cbDroitModifierTable.setChecked(false);
            cbDroitDeplacerCommande.setChecked(false);
            cbDroitFusionnerTables.setChecked(false);
            cbDroitSeparerAddition.setChecked(false);
            // All ingredient, technical sheet, ingredient report and mail-sending rights start
            // unchecked for new users.
            cbDroitIngredients.setChecked(false);
            cbDroitFicheTechnique.setChecked(false);
            cbDroitAchatIngredients.setChecked(false);
            cbDroitRapportConsoIngredients.setChecked(false);
            cbDroitRapportAchatIngredients.setChecked(false);
            cbDroitBilanStockIngredients.setChecked(false);
            cbDroitEnvoyerRapportMail.setChecked(false);
        }

        // The listener reads the views only when save is clicked, so it sees the user's edits; the
        // mode flag and record tell it which case applies, and it also receives the dialog.
        btnEnregistrer.setOnClickListener(new UserSaveListener(
                this,

                etUsername,
                etPassword,
                spRole,

                cbDroitVente,
                cbDroitProduit,
                cbDroitFamille,
                cbDroitRapport,
                cbDroitRapportTousCaissiers,
                cbDroitParametres,
                cbDroitHistoriqueTicket,
                cbDroitAnnulerTicket,
                cbDroitAnnulerLigne,
                cbDroitHistoriqueAnnulation,
                cbDroitSupplementLibre,
                cbDroitRemiseArticle,
                cbDroitRemiseGlobale,
                cbDroitGestionMessagesProduit,

                cbDroitSurPlace,
                cbDroitAEmporter,
                cbDroitLivraison,
                cbDroitCuisine,

                cbDroitEncaisserTable,
                cbDroitImprimerNoteTable,
                cbDroitModifierTable,
                cbDroitDeplacerCommande,
                cbDroitFusionnerTables,
                cbDroitSeparerAddition,
                cbDroitIngredients,
                cbDroitFicheTechnique,
                cbDroitAchatIngredients,
                cbDroitRapportConsoIngredients,
                cbDroitRapportAchatIngredients,
                cbDroitBilanStockIngredients,
                cbDroitEnvoyerRapportMail,

                cbUtiliserRfid,
                cbFermerSessionApresTicket,
                etRfidUid,

                modeModification,
                userEnEdition,
                dialog
        ));

        // Cancel uses DialogDismissListener with the integer 1 and touches no data.
        btnAnnuler.setOnClickListener(new DialogDismissListener(dialog, 1));

        // getWindow may return null, hence the check; full width is set before show so the long
        // form spans the screen.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        dialog.show();
    }

    /**
     * Call again whenever the adapter's data changes: with zero items the message is shown with
     * its text, otherwise it is hidden.
     */
    public final void refreshEmptyState() {
        if (userAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("Aucun utilisateur. Cliquez sur Ajouter.");
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
