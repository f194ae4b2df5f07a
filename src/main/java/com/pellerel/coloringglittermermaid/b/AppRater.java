package com.pellerel.coloringglittermermaid.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Sets the "showapp" flag in default preferences at most once per two minutes. The last prompt
 * time is kept in the private "APP_RATER" file.
 */
public class AppRater
{
    
    public static void rateIfDue(Context context)
    {
      final    SharedPreferences preferences = getRaterPrefs(context);
        final SharedPreferences.Editor editor = preferences.edit();
        long currentTime = System.currentTimeMillis();
        
        // A stored 0 means no prompt yet. The current time is recorded, so the check below cannot
        // pass in this call; the flag is first set on a call more than two minutes later.
        long lastPrompt = preferences.getLong("LAST_PROMPT", 0);
        if(lastPrompt == 0)
        {
            // This should only happen the first time.
            
            editor.putLong("LAST_PROMPT", currentTime);
            lastPrompt = currentTime;
            // We don't return, the first time but pretend this is not the first time
            // and go ahead with the usual check.
        }
        // 1000*60*2 = 120000 ms, two minutes; this fits in an int before being added to the long.
        if(currentTime > lastPrompt + 1000*60*2)
        {
        // The last prompt is older than two minutes.
        // Ok to prompt again.
        
        
        // prompt again.
        setShowAppPref(context, true);
        // This commit also writes the first-run timestamp if one was put above.
        editor.putLong("LAST_PROMPT",System.currentTimeMillis()).commit();                      
        return;
        
        }
        else
        {
        // It is not yet two minutes since the last prompt.
        // Do not prompt. Commit whats happened.
        editor.commit();
        }
        
        
    }
    
    /**
     * commit() writes synchronously on the calling thread.
     */
    public static void setShowAppPref(Context context,boolean pref)
    {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("showapp", pref);
        editor.commit();
    }
    
    
    private static SharedPreferences getRaterPrefs(Context context)
    {
        return context.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE);
    }
    
}
