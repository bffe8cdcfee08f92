/*
 * A shared click listener that does nothing; SetupLockBeforeStartFragment passes its single
 * instance as the No handler of its confirm dialog.
 */
package com.veldetro.myq.features.setup.lock;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

    }
}
