/*
 * Buttons on the RFID scan history screen. Codes 0 and 1 open a date picker that writes to the
 * start or the end calendar and its label, 2 closes the screen, and any other code reloads the
 * scan list.
 */
package app.listeners;

import android.view.View;

import com.dalmetec.HistoriqueRfidActivity;

public final class HistoriqueRfidClickListener
  implements View.OnClickListener
{
  public final int action;
  public final HistoriqueRfidActivity activity;
  
  public HistoriqueRfidClickListener(HistoriqueRfidActivity activity, int action)
  {
    this.action = action;
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (this.action)
    {
    default: 
    {
      int none = HistoriqueRfidActivity.NONE;
      this.activity.loadScans();
      return;
    }
    case 0: 
    {
      HistoriqueRfidActivity rfidActivity = this.activity;
      // Each date button pairs its own calendar with its own label, so the two ends of the range
      // are set independently.
      rfidActivity.pickDate(rfidActivity.startCalendar, this.activity.dateStartView);
      return;
    }
    case 1: 
    {
      HistoriqueRfidActivity rfidActivity = this.activity;
      rfidActivity.pickDate(rfidActivity.endCalendar, this.activity.dateEndView);
      return;
    }
    case 2: 
    {
      int none = HistoriqueRfidActivity.NONE;
      this.activity.finish();
      return;
    }
    }
  }
}
