/*
 * Broadcast receiver whose onReceive is empty, so every broadcast delivered to it is ignored.
 */
package so.shanku.essential.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStatueChangeReceiver extends BroadcastReceiver {

    @Override
   public void onReceive(Context context, Intent intent) {

    }
}
