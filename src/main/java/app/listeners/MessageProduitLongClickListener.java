package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController;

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
    OrderLine item = (OrderLine)activity.messages.get(position);
    androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
    AlertController.b_2 params = builder.a;
    params.d = "Supprimer";
    params.f = androidx.recyclerview.widget.b_2.f(new StringBuilder("Supprimer : "), item.name, " ?");
    builder.c("Oui", new ActionDialogListener(activity, item, 4));
    builder.b("Non", null);
    builder.d();
    return true;
  }
}
