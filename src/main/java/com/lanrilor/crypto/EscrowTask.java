package com.lanrilor.crypto;

import android.content.SharedPreferences;

/**
 * Persist the escrow state to the preferences.
 * 
 * @see Runnable#run()
 */
final class EscrowTask implements Runnable
{
    final MasterKeyManager mgr;

    EscrowTask(MasterKeyManager mgr)
    {
        this.mgr = mgr;
    }

    @Override
    public void run()
    {
        boolean isEscrowed = false;

        // persist escrow state of the dynamic master key
        isEscrowed = this.mgr.isInitialized();
        SharedPreferences.Editor editor = this.mgr.prefs.edit();
        editor.putBoolean("keyIsEscrowed", isEscrowed);
        editor.commit();
    }
}
