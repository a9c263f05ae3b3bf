/*
 * Builds a table from MainTab ordinal to a case number once, when the class loads.
 */
package pl.privozo.dysk.android.main;

/**
 * Gives each MainTab ordinal a fixed case number from 1 to 3. Unlisted tabs stay 0.
 */
final class MainTabSwitchMap
{

    static final int caseNumbers[];

    static 
    {
        // Sized by the enum's constants at run time, so every ordinal has a slot.
        caseNumbers = new int[MainActivity.MainTab.values().length];
        // NoSuchFieldError means the constant is missing at run time, and its slot stays 0.
        try
        {
            caseNumbers[MainActivity.MainTab.BROWSER.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            caseNumbers[MainActivity.MainTab.RECENT.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            caseNumbers[MainActivity.MainTab.SETTINGS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
