package com.dalmetec;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.UserLoginAdapter;
import app.listeners.DatabaseHelper;
import app.listeners.DateCheckRunnable;
import app.listeners.LicenseManager;
import app.listeners.LoginDialogClickListener;
import app.listeners.PermissionChecker;
import app.model.AppSettings;
import app.model.UserRecord;

/**
 * Ecran de connexion : controle de la date reelle par Internet (si l'option le demande), puis
 * activation de la licence, puis choix du profil et mot de passe (ou badge RFID).
 */
public class LoginActivity extends AppCompatActivity implements UserLoginAdapter.OnUserLoginListener {

    public static int defaultIndex;

    public DatabaseHelper database;
    public UserRecord selectedUser;
    public final StringBuilder passwordBuffer = new StringBuilder();
    public TextView passwordDisplay;
    public TextView profileLabel;
    /** Set once the Internet date check has passed, or when the option does not ask for it. */
    public boolean dateChecked;

    public interface TimeCallback {
        void handleDate(String message);
    }

    /** Receives the outcome of the Internet date check for its activity. */
    public static class Callback implements NetworkTimeFetcher.NetworkTimeListener, TimeCallback {
        public final LoginActivity outer;

        public Callback(LoginActivity outer) {
            this.outer = outer;
        }

        /** The date is wrong or could not be checked: the message blocks the login until Quit. */
        @Override
        public void handleDate(String message) {
            if (outer.isFinishing()) return;
            new AlertDialog.Builder(outer)
                    .setTitle("Date non vérifiée")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Quitter", new LoginDialogClickListener(outer, 0))
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        database = new DatabaseHelper(this);
        initViews();

        GridLayout keypad = findViewById(R.id.gridClavier);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "OK"};
        for (String key : keys) {
            Button button = new Button(this);
            button.setText(key);
            button.setOnClickListener(v -> onKey(key));
            keypad.addView(button);
        }

        EditText badge = findViewById(R.id.etBadgeRfid);
        badge.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                loginWithBadge(v.getText().toString().trim());
                v.setText("");
                return true;
            }
            return false;
        });

        Button restore = findViewById(R.id.btnRestaurerSauvegarde);
        restore.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Restaurer sauvegarde")
                .setMessage("La base actuelle sera remplacée par la sauvegarde. Continuer ?")
                .setPositiveButton("Restaurer", new LoginDialogClickListener(this, 1))
                .setNegativeButton("Annuler", null)
                .show());
        Button quit = findViewById(R.id.btnQuitterLogin);
        quit.setOnClickListener(v -> new LoginDialogClickListener(this, 0).onClick(null, 0));

        AppSettings settings = database.getParametreTicket();
        if (settings == null || settings.notifications) {
            new Thread(new DateCheckRunnable(new Callback(this), 0)).start();
        } else {
            checkActivation();
        }
    }

    /** (Re)loads the profiles from the database and clears the selection and the password. */
    public void initViews() {
        passwordDisplay = findViewById(R.id.tvMotDePasse);
        profileLabel = findViewById(R.id.tvProfilSelectionne);
        RecyclerView list = findViewById(R.id.rvUsersLogin);
        list.setLayoutManager(new LinearLayoutManager(this));
        List<UserRecord> users = database.getUtilisateurs();
        list.setAdapter(new UserLoginAdapter(users, this));
        selectedUser = null;
        passwordBuffer.setLength(0);
        passwordDisplay.setText("");
        profileLabel.setText("Aucun profil sélectionné");
    }

    public void checkActivation() {
        dateChecked = true;
        LicenseManager manager = new LicenseManager(this);
        if (!manager.isActivated()) {
            manager.showActivationDialog(this, true);
        }
    }

    public void onKey(String key) {
        if ("C".equals(key)) {
            passwordBuffer.setLength(0);
        } else if ("OK".equals(key)) {
            login();
            return;
        } else {
            passwordBuffer.append(key);
        }
        passwordDisplay.setText("•".repeat(passwordBuffer.length()));
    }

    /** Nobody logs in before the date check has passed and the device is activated. */
    public boolean gateOpen() {
        if (dateChecked && new LicenseManager(this).isActivated()) return true;
        Toast.makeText(this, "Vérification de la date et de la licence en cours", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void login() {
        if (!gateOpen()) return;
        if (selectedUser == null) {
            Toast.makeText(this, "Veuillez choisir un profil", Toast.LENGTH_SHORT).show();
        } else if (!passwordBuffer.toString().equals(selectedUser.password)) {
            Toast.makeText(this, "Mot de passe incorrect", Toast.LENGTH_SHORT).show();
            passwordBuffer.setLength(0);
            passwordDisplay.setText("");
        } else {
            openSession(selectedUser);
        }
    }

    /** A badge logs in the user who uses RFID with that UID; every scan is logged. */
    public void loginWithBadge(String uid) {
        if (uid.isEmpty() || !gateOpen()) return;
        for (Object o : database.getUtilisateurs()) {
            UserRecord user = (UserRecord) o;
            if (user.utiliserRfid && uid.equalsIgnoreCase(user.rfidUid)) {
                database.insertRfidLog(uid, user.username, "CONNEXION");
                openSession(user);
                return;
            }
        }
        database.insertRfidLog(uid, "", "REFUSE");
        Toast.makeText(this, "Badge inconnu", Toast.LENGTH_SHORT).show();
    }

    public void openSession(UserRecord user) {
        PermissionChecker.session = user;
        PermissionChecker.enabled = user.fermerSessionApresTicket;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
