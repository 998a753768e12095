package data;

import java.util.prefs.Preferences;

public class Prefs
{
    private static final Prefs prefs = new Prefs();

    public static Prefs getPrefs()
    {
        return prefs;
    }

    /** Response times below this many ms are dropped on import. */
    public int getAnticipatoryTime()
    {
        return Preferences.userNodeForPackage(Prefs.class).getInt("anticipatoryTime", 150);
    }
}
