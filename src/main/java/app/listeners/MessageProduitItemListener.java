/*
 * Tapping a row in the message list opens the message dialog for the item at that position.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.model.OrderLine;
import com.dalmetec.MessageProduitActivity;

public final class MessageProduitItemListener
  implements AdapterView.OnItemClickListener
{
  public final MessageProduitActivity activity;
  
  public MessageProduitItemListener(MessageProduitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    MessageProduitActivity activity = this.activity;
    // The row position indexes activity.messages directly, so that list must keep the same order
    // as the rows shown.
    activity.showMessageDialog((OrderLine)activity.messages.get(position));
  }
}
