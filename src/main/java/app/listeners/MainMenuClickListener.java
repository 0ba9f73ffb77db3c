/*
 * Routes taps from the main menu: each instance keeps a fixed action code set at construction, and
 * onClick switches on it to open a screen, send the mail report, log out, build the ticket
 * settings dialog, export a backup or confirm an import. The settings dialog reads the current
 * AppSettings from the activity's settingsManager, fills its views from it, and then hands those
 * same views to save, send-now, print-test and cancel listeners; this class itself stores no
 * edits. The dialog's export and import buttons are wired to new instances of this class with
 * codes 18 and 19, so they run the same branches as the menu. Static state in PermissionChecker
 * gates the report branch and is reset on logout.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model.AppSettings;

import com.dalmetec.AchatIngredientActivity;
import com.dalmetec.CuisineActivity;
import com.dalmetec.FamilleActivity;
import com.dalmetec.FicheTechniqueActivity;
import com.dalmetec.HistoriqueTicketActivity;
import com.dalmetec.IngredientActivity;
import com.dalmetec.LoginActivity;
import com.dalmetec.MainActivity;
import com.dalmetec.PlanSalleActivity;
import com.dalmetec.ProduitActivity;
import com.dalmetec.R;
import com.dalmetec.RapportAchatIngredientActivity;
import com.dalmetec.RapportActivity;
import com.dalmetec.RapportConsommationActivity;
import com.dalmetec.RapportStockIngredientActivity;
import com.dalmetec.UserActivity;
import com.dalmetec.VenteActivity;

import java.io.File;

public final class MainMenuClickListener implements View.OnClickListener {
	/**
	 * Menu code fixed at construction; values 0 to 18 each have their own branch, and any other
	 * value, including 19, falls to the import confirmation in default.
	 */
	public final int action;
	/**
	 * Host screen, used as the Context for intents, dialogs and toasts, and as the source of
	 * settingsManager and the language helpers.
	 */
	public final MainActivity activity;

	public MainMenuClickListener(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	public void onClick(View view) {
		int action = this.action;
		MainActivity activity = this.activity;
		switch (action) {
			// Codes 0 to 6, 12 to 14, 16 and 17 only start another activity with no extras,
			// stacked above the main screen.
			case 0:
				activity.startActivity(new Intent(activity, CuisineActivity.class));
			break;
			case 1:
				activity.startActivity(new Intent(activity, IngredientActivity.class));
			break;
			case 2:
				activity.startActivity(new Intent(activity, FicheTechniqueActivity.class));
			break;
			case 3:
				activity.startActivity(new Intent(activity, AchatIngredientActivity.class));
			break;
			case 4:
				activity.startActivity(new Intent(activity, RapportConsommationActivity.class));
			break;
			case 5:
				activity.startActivity(new Intent(activity, RapportAchatIngredientActivity.class));
			break;
			case 6:
				activity.startActivity(new Intent(activity, RapportStockIngredientActivity.class));
			break;
			case 7:
				// Permission is checked first; only a permitted user reaches the time gate, and
				// the report is sent only once isReportTimeReached returns true.
				if (PermissionChecker.hasPermission("envoyer_rapport_mail")) {
					if (!activity.isReportTimeReached()) {
						AppSettings s = activity.settingsManager.getParametreTicket();
						// With no stored settings the toast shows 20:00; this text is for display
						// only and does not change the gate itself.
						String heure = s != null ? s.getReportSendTime() : "20:00";
						Toast.makeText(activity,
							"Le bouton est disponible après l'heure : " + heure,
							Toast.LENGTH_LONG).show();
						// Called only on the too-early path, letting the main screen refresh the
						// report button after the refusal.
						activity.updateEmailReportButton();
					} else {
						ReportMailer.sendReport(activity, activity.settingsManager);
					}
				} else {
					Toast.makeText(activity, "Droit non autorisé", Toast.LENGTH_SHORT).show();
				}
			break;
			case 8:
				// Both static fields of PermissionChecker are reset before leaving, so nothing
				// from this session stays in that shared state.
				PermissionChecker.session = null;
				PermissionChecker.enabled = false;
				String msgDeconnecte = activity.pickByLanguage("Déconnecté",
					"Logged out", "تم تسجيل الخروج");
				Toast.makeText(activity, msgDeconnecte, Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				activity.startActivity(loginIntent);
				// finish removes the main screen, so Back from the login screen does not return to
				// the logged-out menu.
				activity.finish();
			break;
			case 9:
				AppSettings sSalle = activity.settingsManager.getParametreTicket();
				Intent choixVentePlanSalle;
				// Dine-in opens the table map only when settings exist and tableMapEnabled is set;
				// with null settings it goes straight to the sales screen. Unlike takeaway and
				// delivery, no MODE_TABLE extra is put here.
				choixVentePlanSalle = new Intent(activity, (sSalle != null && sSalle.tableMapEnabled) ? PlanSalleActivity.class : VenteActivity.class);
				choixVentePlanSalle.putExtra("TYPE_COMMANDE", "SUR_PLACE");
				activity.startActivity(choixVentePlanSalle);
			break;
			case 10:
				Intent intent = new Intent(activity, VenteActivity.class);
				intent.putExtra("TYPE_COMMANDE", "A_EMPORTER");
				intent.putExtra("MODE_TABLE", false);
				activity.startActivity(intent);
			break;
			case 11:
				// intent was declared in case 10; all cases share one switch scope, so it is
				// assigned here rather than declared again.
				intent = new Intent(activity, VenteActivity.class);
				intent.putExtra("TYPE_COMMANDE", "LIVRAISON");
				intent.putExtra("MODE_TABLE", false);
				activity.startActivity(intent);
			break;
			case 12:
				activity.startActivity(new Intent(activity, ProduitActivity.class));
			break;
			case 13:
				activity.startActivity(new Intent(activity, FamilleActivity.class));
			break;
			case 14:
				activity.startActivity(new Intent(activity, RapportActivity.class));
			break;
			case 15:
				// The dialog is built fresh on every tap; nothing from a previous opening is kept.
				Dialog dialog = new Dialog(activity);
				dialog.setContentView(R.layout.dialog_parametres);
				dialog.setTitle(activity.pickByLanguage("Paramètres du ticket", "Ticket settings", "إعدادات التذكرة"));
				// translateViews gets the inflated content before any field is filled with stored
				// values.
				activity.translateViews(dialog.findViewById(android.R.id.content));

				// May be null when nothing is stored; then every field keeps its layout default
				// and the two toggle states below use their fallback values.
				final AppSettings settings = activity.settingsManager.getParametreTicket();
				// Views wrapped in a null check further down are only touched when the layout has
				// them; these first seven fields and the save, cancel and test buttons are used
				// directly.
				final TextView etNomMagasin = (TextView) dialog.findViewById(R.id.etNomMagasin);
				final TextView etAdresse = (TextView) dialog.findViewById(R.id.etAdresse);
				final TextView etTelephone = (TextView) dialog.findViewById(R.id.etTelephone);
				final TextView etMessageMerci = (TextView) dialog.findViewById(R.id.etMessageMerci);
				final TextView etLargeur = (TextView) dialog.findViewById(R.id.etLargeur);
				final TextView etIP = (TextView) dialog.findViewById(R.id.etPrinterIp);
				final TextView etPort = (TextView) dialog.findViewById(R.id.etPrinterPort);
				final CheckBox chkTicketCuisine = (CheckBox) dialog.findViewById(R.id.chkTicketCuisine);
				final CheckBox chkCuisineMemePrinter = (CheckBox) dialog.findViewById(R.id.chkCuisineMemeImprimante);
				final TextView etPrinterCuisineIp = (TextView) dialog.findViewById(R.id.etPrinterCuisineIp);
				final TextView etPrinterCuisinePort = (TextView) dialog.findViewById(R.id.etPrinterCuisinePort);
				final CheckBox chkUtiliserMessages = (CheckBox) dialog.findViewById(R.id.chkUtiliserMessages);
				final CheckBox chkTicketClientAjoutTable = (CheckBox) dialog.findViewById(R.id.chkTicketClientChaqueAjoutTable);
				final CheckBox chkUtiliserPlanSalle = (CheckBox) dialog.findViewById(R.id.chkUtiliserPlanSalle);
				final CheckBox chkAutoriserMultiCaissier = (CheckBox) dialog.findViewById(R.id.chkAutoriserTableMultiCaissier);
				final CheckBox chkCuisineSeulementNouveaux = (CheckBox) dialog.findViewById(R.id.chkCuisineSeulementNouveaux);
				final TextView etMessageGlobalDefaut = (TextView) dialog.findViewById(R.id.etMessageGlobalDefaut);
				final CheckBox chkDoubleTicketClient = (CheckBox) dialog.findViewById(R.id.chkDoubleTicketClient);
				final CheckBox chkMasquerCodeBarreVente = (CheckBox) dialog.findViewById(R.id.chkMasquerCodeBarreVente);
				final CheckBox chkClavierDefautDesactive = (CheckBox) dialog.findViewById(R.id.chkClavierDefautDesactive);
				final CheckBox chkClicMemeArticleNouvelleLigne = (CheckBox) dialog.findViewById(R.id.chkClicMemeArticleNouvelleLigne);
				final CheckBox chkObligationInternet = (CheckBox) dialog.findViewById(R.id.chkObligationInternetOuverture);
				final Spinner spTaillePoliceTicket = (Spinner) dialog.findViewById(R.id.spTaillePoliceTicket);
				final CheckBox chkRapportMailActif = (CheckBox) dialog.findViewById(R.id.chkRapportMailActif);
				final TextView etRapportEmail = (TextView) dialog.findViewById(R.id.etRapportEmail);
				final TextView etRapportHeure = (TextView) dialog.findViewById(R.id.etRapportHeure);
				final Button btnEnvoyerRapportMaintenant = (Button) dialog.findViewById(R.id.btnEnvoyerRapportMaintenant);
				final Spinner spSymboleMonnaie = (Spinner) dialog.findViewById(R.id.spSymboleMonnaie);
				final Spinner spLangue = (Spinner) dialog.findViewById(R.id.spLangue);
				final Button btnEnregistrer = (Button) dialog.findViewById(R.id.btnEnregistrerParam);
				final Button btnAnnuler = (Button) dialog.findViewById(R.id.btnAnnulerParam);
				final Button btnTester = (Button) dialog.findViewById(R.id.btnTesterImpression);
				final Button btnExporterSauvegarde = (Button) dialog.findViewById(R.id.btnExporterSauvegarde);
				final Button btnImporterSauvegarde = (Button) dialog.findViewById(R.id.btnImporterSauvegarde);
				
				//Remplir les symboles de monnaie
				String symbolesMonnaie[] = MainActivity.currencySymbols;
				// Each spinner gets its adapter before the prefill block, since setSelection needs
				// the entries in place.
				if (spSymboleMonnaie != null) {
					ArrayAdapter<String> adapterSymbole = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, symbolesMonnaie);
					adapterSymbole.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spSymboleMonnaie.setAdapter(adapterSymbole);
				}
				
				//Remplir la liste des langues
				String langues[] = MainActivity.languageNames;
				if (spLangue != null) {
					ArrayAdapter<String> adapterLangue = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, langues);
					adapterLangue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spLangue.setAdapter(adapterLangue);
				}
				
				//Remplir le Spinner taille police ticket client
				String taillesAffichage[] = MainActivity.sizeLabels;
				if (spTaillePoliceTicket != null) {
					ArrayAdapter<String> adapterTaille = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, taillesAffichage);
					adapterTaille.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spTaillePoliceTicket.setAdapter(adapterTaille);
				}
				
				//Pré-remplir chaque champ
				if (settings != null) {
					etNomMagasin.setText(settings.restaurantName);
					etAdresse.setText(settings.address);
					etTelephone.setText(settings.phone);
					etMessageMerci.setText(settings.thankYouMessage);
					etLargeur.setText(String.valueOf(settings.ticketWidth));
					etIP.setText(settings.printerIp);
					etPort.setText(String.valueOf(settings.printerPort));
					if(chkTicketCuisine!=null)chkTicketCuisine.setChecked(settings.kitchenTicketEnabled);
					if(chkCuisineMemePrinter!=null)chkCuisineMemePrinter.setChecked(settings.kitchenSamePrinter);
					if(etPrinterCuisineIp!=null)etPrinterCuisineIp.setText(settings.kitchenPrinterIp);
					if(etPrinterCuisinePort!=null)etPrinterCuisinePort.setText(String.valueOf(settings.kitchenPrinterPort));
					if(chkUtiliserMessages!=null)chkUtiliserMessages.setChecked(settings.messagesEnabled);
					if(chkTicketClientAjoutTable!=null)chkTicketClientAjoutTable.setChecked(settings.customerTicketPerTable);
					if(chkUtiliserPlanSalle!=null)chkUtiliserPlanSalle.setChecked(settings.tableMapEnabled);
					if(chkAutoriserMultiCaissier!=null)chkAutoriserMultiCaissier.setChecked(settings.multiCashierTables);
					if(chkCuisineSeulementNouveaux!=null)chkCuisineSeulementNouveaux.setChecked(settings.kitchenNewItemsOnly);
					if(etMessageGlobalDefaut!=null)etMessageGlobalDefaut.setText(settings.defaultGlobalMessage);
					if(chkRapportMailActif!=null)chkRapportMailActif.setChecked(settings.reportMailActive);
					if(etRapportEmail!=null)etRapportEmail.setText(settings.reportEmail == null ? "" : settings.reportEmail.trim());
					if(chkDoubleTicketClient!=null)chkDoubleTicketClient.setChecked(settings.doubleCustomerTicket);
					if(chkMasquerCodeBarreVente!=null)chkMasquerCodeBarreVente.setChecked(settings.hideBarcode);
					if(chkClavierDefautDesactive!=null)chkClavierDefautDesactive.setChecked(settings.defaultKeyboardDisabled);
					if (chkObligationInternet != null) chkObligationInternet.setChecked(settings.notifications);
					if (chkClicMemeArticleNouvelleLigne != null) chkClicMemeArticleNouvelleLigne.setChecked(settings.clickSameItemNewLine);
					if (spTaillePoliceTicket != null) {
						String code = settings.getSize();
						// Index 1 is kept when the stored code matches none of the first three
						// sizeCodes, for example a null code; a code equal to sizeCodes[2] selects
						// 2.
						int selIdx = 1; // défaut
						for (int i = 0; i < 3; i++) {
							if (MainActivity.sizeCodes[i].equals(code)) { selIdx = i; break; }
						}
						spTaillePoliceTicket.setSelection(selIdx);
					}
					if (etRapportHeure != null) etRapportHeure.setText(settings.getReportSendTime());
					if (spSymboleMonnaie != null) {
						String code = settings.getCurrency();
						int selIdx = 0;
						// Scans exactly 33 entries, so currencySymbols must hold at least 33; an
						// unmatched or null currency leaves the first symbol selected.
						for (int i = 0; i < 33; i++) {
							if (symbolesMonnaie[i].equals(code)) { selIdx = i; break; }
						}
						spSymboleMonnaie.setSelection(selIdx);
					}
					if (spLangue != null) {
						String lang = settings.getLanguage();
						int selIdx = 0;
						// Matches against languageCodes while the spinner shows languageNames, so
						// both arrays must list languages in the same order; no match selects
						// index 0.
						for (int i = 0; i < 3; i++) {
							if (MainActivity.languageCodes[i].equals(lang)) { selIdx = i; break; }
						}
						spLangue.setSelection(selIdx);
					}
				}
				
				// One-element arrays give ProtectionToggleListener mutable flags for the modified
				// marker, a lock and the remembered state, which plain final booleans could not
				// provide.
				final boolean[] obligationInternetModifie = {false};
				final boolean[] verrouillageObligationInternet = {false};
				// Starts as the stored notifications value, or true when settings are null.
				final boolean[] etatObligationInternet = {settings == null || settings.notifications};
				// Listeners are attached after the prefill above, so the setChecked calls there do
				// not trigger them.
				if (chkObligationInternet != null) {
					// Passes 0 here and 1 for the multi-cashier box; apart from that and their own
					// arrays, the two toggles are wired the same way.
					chkObligationInternet.setOnCheckedChangeListener(new ProtectionToggleListener(activity, obligationInternetModifie, etatObligationInternet, verrouillageObligationInternet,
						chkObligationInternet, 0));
				}
				final boolean[] multiCaissierModifie = {false};
				final boolean[] verrouillageMultiCaissier = {false};
				// Unlike the internet flag, this remembered state falls back to false when
				// settings are null.
				final boolean[] etatMultiCaissier = {settings != null && settings.multiCashierTables};
				if (chkAutoriserMultiCaissier != null) {
					chkAutoriserMultiCaissier.setOnCheckedChangeListener(new ProtectionToggleListener(activity, multiCaissierModifie, etatMultiCaissier, verrouillageMultiCaissier,
						chkAutoriserMultiCaissier, 1));
				}

				// Receives the settings object read above, every input view and the dialog itself.
				btnEnregistrer.setOnClickListener(new SettingsSaveListener(activity, settings, etNomMagasin, etAdresse, etTelephone, etMessageMerci, etLargeur, etIP, etPort, chkTicketCuisine, chkCuisineMemePrinter, etPrinterCuisineIp, etPrinterCuisinePort, chkUtiliserMessages, etMessageGlobalDefaut, chkTicketClientAjoutTable, chkUtiliserPlanSalle, chkAutoriserMultiCaissier, chkCuisineSeulementNouveaux, chkRapportMailActif, etRapportEmail, etRapportHeure, chkDoubleTicketClient, chkMasquerCodeBarreVente, chkClavierDefautDesactive, chkObligationInternet, chkClicMemeArticleNouvelleLigne, spTaillePoliceTicket, spSymboleMonnaie, spLangue, dialog));
				
				if (btnEnvoyerRapportMaintenant != null) {
					// The send-now button gets a separate listener that sees only the report and
					// display-related views, not the whole form.
					btnEnvoyerRapportMaintenant.setOnClickListener(new SettingsSaveListener2(activity, settings, chkDoubleTicketClient, chkMasquerCodeBarreVente, chkClavierDefautDesactive, chkClicMemeArticleNouvelleLigne, spTaillePoliceTicket, chkRapportMailActif, etRapportEmail, etRapportHeure));
				}
				if (btnExporterSauvegarde != null) {
					// Export and import reuse this class with codes 18 and 19, so they act exactly
					// like those branches and leave the settings dialog open beneath them.
					btnExporterSauvegarde.setOnClickListener(new MainMenuClickListener(activity, 18));
				}
				if (btnImporterSauvegarde != null) {
					btnImporterSauvegarde.setOnClickListener(new MainMenuClickListener(activity, 19));
				}

				// The test listener gets the IP and port views themselves, not their current text,
				// plus the stored settings and the store-name view, with mode 1.
				btnTester.setOnClickListener(new PrinterClickListener(activity, etIP, etPort, settings, etNomMagasin, 1));

				btnAnnuler.setOnClickListener(new DialogDismissListener(dialog, 0));

				if (dialog.getWindow() != null) {
					// Widens the dialog to the screen width; getWindow can return null, hence the
					// check.
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				dialog.show();
			break;
			case 16:
				activity.startActivity(new Intent(activity, UserActivity.class));
			break;
			case 17:
				activity.startActivity(new Intent(activity, HistoriqueTicketActivity.class));
			break;
			case 18:
				// exportBackup only reports success as a boolean; the path below is rebuilt
				// separately just for the message.
				boolean ok = BackupUtils.exportBackup(activity, true);
				if (ok) {
					String path;
					try {
						// If resolving the public Documents folder throws, a relative text path
						// naming the same folder and file is shown instead.
						File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
						File backupDir = new File(downloadDir, "SuperCaisseBackup");
						File backupFile = new File(backupDir, "save_export.db");
						path = backupFile.getAbsolutePath();
					} catch (Exception e) {
						path = "Documents/SuperCaisseBackup/save_export.db";
					}
					Toast.makeText(activity, "Sauvegarde exportée : " + path, Toast.LENGTH_LONG).show();
				} else {
					// Every failure is shown as a storage-permission hint, whatever the cause
					// inside exportBackup.
					Toast.makeText(activity, "Erreur export sauvegarde. Vérifiez l'autorisation stockage.", Toast.LENGTH_LONG).show();
				}
			break;
			default:
				// Reached by code 19 from the settings dialog and by any other unmatched code;
				// this branch only asks for confirmation.
				AlertDialog.Builder builderImportSauvegarde = new AlertDialog.Builder(activity);
				builderImportSauvegarde.setTitle("Importer sauvegarde");
				String pathAffichage;
				try {
					File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
					File backupDir = new File(downloadDir, "SuperCaisseBackup");
					File backupFile = new File(backupDir, "save_export.db");
					pathAffichage = backupFile.getAbsolutePath();
				} catch (Exception e) {
					pathAffichage = "Documents/SuperCaisseBackup/save_export.db";
				}
				builderImportSauvegarde.setMessage("Cette opération va remplacer la base actuelle par :\n" + pathAffichage + "\n\nContinuer ?");
				// The import itself is handed to MultiClickListener with code 2; the negative
				// button has no listener, so it only dismisses the dialog.
				builderImportSauvegarde.setPositiveButton("Importer", new MultiClickListener(2, activity));
				builderImportSauvegarde.setNegativeButton("Annuler", null);
				builderImportSauvegarde.show();
			break;
		}
	}

}
