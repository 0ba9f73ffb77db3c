package app.listeners;

import app.model.UserRecord;

public final class PermissionChecker {

    public static boolean enabled;
    
    public static UserRecord session;

    public static boolean hasPermission(String permName) {
        UserRecord u = session;
        if (u == null) {
            return false;
        } else if (u.isAdmin()) {
            return true;
        } else {
            switch (permName) {
                case "vente":
                    return session.vente;
                case "rapport":
                    return session.rapport;
                case "parametres":
                    return session.parametres;
                case "produit":
                    return session.produit;
                case "fiche_technique":
                    return session.ficheTechnique;
                case "ingredients":
                    return session.ingredients;
                case "famille":
                    return session.famille;
                case "cuisine":
                    return session.cuisine;
                case "rfid":
                    return session.rfid;
                case "annuler_ticket":
                    return session.annulerTicket;
                case "historique_annulation":
                    return session.historiqueAnnulation;
                case "annuler_ligne":
                    return session.annulerLigne;
                case "supplement_libre":
                    return session.supplementLibre;
                case "remise_article":
                    return session.remiseArticle;
                case "remise_globale":
                    return session.remiseGlobale;
                case "modifier_table":
                    return session.modifierTable;
                case "fusionner_tables":
                    return session.fusionnerTables;
                case "deplacer_commande":
                   return session.deplacerCommande;
                case "encaisser_table":
                    return session.encaisserTable;
                case "imprimer_note_table":
                    return session.imprimerNoteTable;
                case "historique_ticket":
                    return session.historiqueTicket;
                case "sur_place":
                    return session.surPlace;
                case "a_emporter":
                    return session.aEmporter;
                case "livraison":
                    return session.livraison;
                case "separer_addition":
                    return session.separerAddition;
                case "rapport_tous_caissiers":
                    return session.rapportTousCaissiers;
                case "rapport_conso_ingredients":
                    return session.rapportConsoIngredients;
                case "rapport_achat_ingredients":
                    return session.rapportAchatIngredients;
                case "envoyer_rapport_mail":
                   return session.envoyerRapportMail;
                case "bilan_stock_ingredients":
                    return session.bilanStockIngredients;
                case "achat_ingredients":
                    return session.achatIngredients;
                case "gestion_messages_produit":
                    return session.gestionMessagesProduit;
                default:
                    break;
            }
        }
        return false;
    }

    public static boolean isSessionAuthorized() {
        return session != null && session.isAdmin();
    }

    public static boolean hasSession() {
        return session != null;
    }
}
