/*
 * Plain holder for one utilisateur row, with public mutable fields, one boolean per right, and a
 * single helper that tests the role.
 */
package app.model;

/**
 * One row of utilisateur: the login, the role and the rights (droit_*) of a user.
 */
public final class UserRecord {
    public int id;
    public String username;
    public String password;
    public String role;
    /**
     * Each droit flag is an independent boolean that starts as false. isAdmin reads none of these
     * flags.
     */
    public boolean droitVente;
    public boolean droitProduit;
    public boolean droitFamille;
    public boolean droitRapport;
    public boolean droitRapportTousCaissiers;
    public boolean droitParametres;
    public boolean droitHistoriqueTicket;
    public boolean droitAnnulerTicket;
    public boolean droitAnnulerLigne;
    public boolean droitHistoriqueAnnulation;
    public boolean droitSupplementLibre;
    public boolean droitRemiseArticle;
    public boolean droitRemiseGlobale;
    public boolean droitGestionMessagesProduit;
    public boolean droitSurPlace;
    public boolean droitAEmporter;
    public boolean droitLivraison;
    public boolean droitCuisine;
    public boolean droitEncaisserTable;
    public boolean droitImprimerNoteTable;
    public boolean droitModifierTable;
    public boolean droitDeplacerCommande;
    public boolean droitFusionnerTables;
    public boolean droitSeparerAddition;
    public boolean droitIngredients;
    public boolean droitFicheTechnique;
    public boolean droitAchatIngredients;
    public boolean droitRapportConsoIngredients;
    public boolean droitRapportAchatIngredients;
    public boolean droitBilanStockIngredients;
    public boolean droitEnvoyerRapportMail;
    public boolean utiliserRfid;
    public String rfidUid;
    public boolean fermerSessionApresTicket;

    public boolean isAdmin() {
        // Exact, case-sensitive match, so a null role, or one written as admin in lower case,
        // returns false.
        return "ADMIN".equals(role);
    }
}
