/*
 * Answers permission questions for a single logged-in user, held in a static session field shared
 * by the whole process. An admin user passes every check and a missing session fails every check.
 * Any other user is checked against one flag of the user record, chosen by permission name.
 */
package app.listeners;

import app.model.UserRecord;

public final class PermissionChecker {

    public static boolean enabled;
    
    /**
     * The current user; null means nobody is logged in. Every method reads this field at call
     * time, so assigning it changes the result of later checks immediately.
     */
    public static UserRecord session;

    /**
     * Admin status is tested before the name, so an admin gets true even for a name not listed
     * below. For other users permName must not be null, because a switch on a null String throws
     * NullPointerException. Example: a non-admin with droitVente true gets true for vente and
     * false for an unlisted name such as ventes.
     */
    public static boolean hasPermission(String permName) {
        UserRecord u = session;
        if (u == null) {
            return false;
        } else if (u.isAdmin()) {
            return true;
        } else {
            switch (permName) {
                case "vente":
                    return session.droitVente;
                case "rapport":
                    return session.droitRapport;
                case "parametres":
                    return session.droitParametres;
                case "produit":
                    return session.droitProduit;
                case "fiche_technique":
                    return session.droitFicheTechnique;
                case "ingredients":
                    return session.droitIngredients;
                case "famille":
                    return session.droitFamille;
                case "cuisine":
                    return session.droitCuisine;
                // The rfid name maps to utiliserRfid rather than to a droit flag.
                case "rfid":
                    return session.utiliserRfid;
                case "annuler_ticket":
                    return session.droitAnnulerTicket;
                case "historique_annulation":
                    return session.droitHistoriqueAnnulation;
                case "annuler_ligne":
                    return session.droitAnnulerLigne;
                case "supplement_libre":
                    return session.droitSupplementLibre;
                case "remise_article":
                    return session.droitRemiseArticle;
                case "remise_globale":
                    return session.droitRemiseGlobale;
                case "modifier_table":
                    return session.droitModifierTable;
                case "fusionner_tables":
                    return session.droitFusionnerTables;
                case "deplacer_commande":
                   return session.droitDeplacerCommande;
                case "encaisser_table":
                    return session.droitEncaisserTable;
                case "imprimer_note_table":
                    return session.droitImprimerNoteTable;
                case "historique_ticket":
                    return session.droitHistoriqueTicket;
                case "sur_place":
                    return session.droitSurPlace;
                case "a_emporter":
                    return session.droitAEmporter;
                case "livraison":
                    return session.droitLivraison;
                case "separer_addition":
                    return session.droitSeparerAddition;
                case "rapport_tous_caissiers":
                    return session.droitRapportTousCaissiers;
                case "rapport_conso_ingredients":
                    return session.droitRapportConsoIngredients;
                case "rapport_achat_ingredients":
                    return session.droitRapportAchatIngredients;
                case "envoyer_rapport_mail":
                   return session.droitEnvoyerRapportMail;
                case "bilan_stock_ingredients":
                    return session.droitBilanStockIngredients;
                case "achat_ingredients":
                    return session.droitAchatIngredients;
                case "gestion_messages_produit":
                    return session.droitGestionMessagesProduit;
                // Unlisted names fall through to the final false, so access is denied by default.
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * True only for an admin session; a user who holds individual permissions still gets false
     * here.
     */
    public static boolean isSessionAuthorized() {
        return session != null && session.isAdmin();
    }

    public static boolean hasSession() {
        return session != null;
    }
}
