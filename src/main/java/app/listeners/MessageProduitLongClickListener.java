/*
 * Long-pressing a message row asks for confirmation before deleting it. The Oui button passes the
 * item to ActionDialogListener with action 4, and Non just closes.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.model.OrderLine;
import com.dalmetec.MessageProduitActivity;

public final class MessageProduitLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  public final MessageProduitActivity activity;
  
  public MessageProduitLongClickListener(MessageProduitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    MessageProduitActivity activity = this.activity;
    OrderLine item = activity.messages.get(position);
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
    builder.setTitle("Supprimer");
    // The message reads "Supprimer : " followed by the item name and " ?".
    builder.setMessage(androidx.recyclerview.widget.TextHelpers.append(new StringBuilder("Supprimer : "), item.name, " ?"));
    builder.setPositiveButton("Oui", new ActionDialogListener(activity, item, 4));
    builder.setNegativeButton("Non", null);
    builder.show();
    // Returning true consumes the long press, so the ordinary item click does not also fire.
    return true;
  }
}
