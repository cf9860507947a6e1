/*
 * Reacts to any broadcast it receives by creating a new SerAler and calling its prepare method
 * with the receiving context.
 */
package strange.xrayscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prom.SerAler;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SerAler adalarm = new SerAler();
        adalarm.prepare(context);

    }
}
