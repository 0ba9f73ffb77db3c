/*
 * Saves the message-product dialog. It checks the name, parses the price, copies the fields onto
 * the edited line or a new one, writes the message_produit row and reloads the list. A null item
 * means a new entry and an insert. Otherwise the existing object is changed in place and its row
 * is updated by id_message.
 */
package app.listeners;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.model.OrderLine;
import com.dalmetec.MessageProduitActivity;

public final class MessageProduitSaveListener
  implements View.OnClickListener
{
  public final MessageProduitActivity activity;
  public final CheckBox activeBox;
  public final Dialog dialog;
  public final OrderLine item;
  public final EditText nameInput;
  public final EditText priceInput;
  
  public MessageProduitSaveListener(MessageProduitActivity activity, EditText nameInput, EditText priceInput, OrderLine item, CheckBox activeBox, Dialog dialog)
  {
    this.activity = activity;
    this.nameInput = nameInput;
    this.priceInput = priceInput;
    this.item = item;
    this.activeBox = activeBox;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    EditText priceField = this.priceInput;
    int none = MessageProduitActivity.NONE;
    MessageProduitActivity activity = this.activity;
    activity.getClass();
    String name = androidx.recyclerview.widget.TextHelpers.trimmedText(this.nameInput);
    // An empty name stops here with a toast and leaves the dialog open.
    if (name.isEmpty())
    {
      Toast.makeText(this.activity, "Désignation obligatoire", 0).show();
      return;
    }
    // A blank or unparsable price is saved as 0.0 without warning. Commas are accepted, so "12,5"
    // becomes 12.5.
    double price = 0.0D;
    try
    {
      price = Double.parseDouble(priceField.getText().toString().trim().replace(",", "."));
    }
    catch (Exception ignored)
    {
    }
    OrderLine existing = this.item;
    OrderLine line;
    if (existing == null)
    {
      line = new OrderLine();
    }
    else
    {
      // When editing, the object held in the list itself is changed, so its fields update even
      // before the reload.
      line = existing;
    }
    line.name = name;
    line.price = price;
    line.active = this.activeBox.isChecked();
    if (existing == null)
    {
      SQLiteDatabase db = this.activity.database.getWritableDatabase();
      // Creates the message tables if they are missing before the insert.
      DatabaseHelper.createMessageTables(db);
      ContentValues values = new ContentValues();
      values.put("designation", line.name);
      values.put("prix", Double.valueOf(line.price));
      // The active flag is stored as 1 or 0.
      values.put("actif", Integer.valueOf(line.active ? 1 : 0));
      db.insert("message_produit", null, values);
    }
    else
    {
      SQLiteDatabase db = this.activity.database.getWritableDatabase();
      DatabaseHelper.createMessageTables(db);
      ContentValues values = new ContentValues();
      values.put("designation", line.name);
      values.put("prix", Double.valueOf(line.price));
      values.put("actif", Integer.valueOf(line.active ? 1 : 0));
      // The row is matched by id_message, so the update reaches the database only if line.id holds
      // that row's id.
      db.update("message_produit", values, "id_message=?", new String[] { String.valueOf(line.id) });
    }
    // The dialog closes only after a valid name has been saved.
    this.dialog.dismiss();
    this.activity.loadMessages();
  }
}
