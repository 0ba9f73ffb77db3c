/*
 * One click handler serves three screens, choosing its behaviour from the action code fixed at
 * construction and casting the untyped target, view and data fields to the types that action
 * expects. Action 0 shows the client entry field on the sales screen and schedules a follow-up
 * task on it. Action 1 moves the highlighted row in a family list and reports the chosen family.
 * Any other code moves the highlighted user row and loads that user into the login screen's
 * selection, password and profile state.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FamilyAdapter;
import app.adapter.UserLoginAdapter;
import app.model.UserRecord;
import app.model.Voucher;
import app.util.TaskRunner;
import com.dalmetec.LoginActivity;
import com.dalmetec.VenteActivity;

public final class ActionClickListener implements View.OnClickListener {
   /**
    * Picks the branch in onClick. Any value other than 0 or 1 falls into the user-login branch, so
    * the three Object fields must hold the types that branch casts to, or a ClassCastException is
    * thrown on click.
    */
   public final int action;
   public final Object target;
   public final Object view;
   public final Object data;

   public ActionClickListener(Object target, Object view, Object data, int action) {
      this.action = action;
      this.target = target;
      this.view = view;
      this.data = data;
   }

   @Override
   public final void onClick(View clickedView) {
      switch(this.action) {
      case 0:
         VenteActivity venteActivity = (VenteActivity)this.target;
         EditText clientInput = (EditText)this.view;
         TextView statusLabel = (TextView)this.data;
         venteActivity.getClass();
         clientInput.setVisibility(View.VISIBLE);
         if (statusLabel != null) {
            statusLabel.setText("Client saisi");
         }

         // The 150 ms delay lets the field become visible and laid out before the TaskRunner job
         // with code 15 runs against it.
         clientInput.postDelayed(new TaskRunner(venteActivity, 15, clientInput), 150L);
         return;
      case 1:
         FamilyAdapter familyAdapter = (FamilyAdapter)this.target;
         FamilyAdapter.FamilyViewHolder familyHolder = (FamilyAdapter.FamilyViewHolder)this.view;
         Voucher family = (Voucher)this.data;
         int previousFamily = familyAdapter.selectedPosition;
         familyAdapter.selectedPosition = familyHolder.getAdapterPosition();
         // The old and the new row are both redrawn so the highlight moves from one to the other.
         familyAdapter.notifyItemChanged(previousFamily);
         familyAdapter.notifyItemChanged(familyAdapter.selectedPosition);
         if (familyAdapter.listener != null) {
            familyAdapter.listener.onFamilyClick(family);
         }

         return;
      default:
         UserLoginAdapter userAdapter = (UserLoginAdapter)this.target;
         UserLoginAdapter.UserLoginViewHolder userHolder = (UserLoginAdapter.UserLoginViewHolder)this.view;
         UserRecord user = (UserRecord)this.data;
         int previousUser = userAdapter.selectedPosition;
         userAdapter.selectedPosition = userHolder.getAdapterPosition();
         // A negative previous position means no user was selected yet, so there is no old row to
         // redraw.
         if (previousUser >= 0) {
            userAdapter.notifyItemChanged(previousUser);
         }

         userAdapter.notifyItemChanged(userAdapter.selectedPosition);
         if (userAdapter.listener != null) {
            // The adapter's listener is cast to LoginActivity. Choosing a profile clears any
            // partly typed password, both in the buffer and on screen.
            LoginActivity loginActivity = (LoginActivity)userAdapter.listener;
            loginActivity.selectedUser = user;
            loginActivity.passwordBuffer.setLength(0);
            loginActivity.passwordDisplay.setText("");
            String icon = user.isAdmin() ? "👑" : "👤";
            loginActivity.profileLabel.setText(icon + " " + user.username + " (" + user.role + ")");
            Toast.makeText(loginActivity, "Profil sélectionné : " + user.username, 0).show();
         }

         return;
      }
   }
}
