package pl.privozo.dysk.android.main;

/**
 * Gives each MainTab ordinal a fixed case number from 1 to 3. Unlisted modes stay 0.
 */
final class ViewModeSwitchMap
{

    static final int $SwitchMap$pl$onet$dysk$android$main$MainActivity$ViewMode[];

    static 
    {
        $SwitchMap$pl$onet$dysk$android$main$MainActivity$ViewMode = new int[MainActivity.MainTab.values().length];
        try
        {
            $SwitchMap$pl$onet$dysk$android$main$MainActivity$ViewMode[MainActivity.MainTab.BROWSER.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$pl$onet$dysk$android$main$MainActivity$ViewMode[MainActivity.MainTab.RECENT.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$pl$onet$dysk$android$main$MainActivity$ViewMode[MainActivity.MainTab.SETTINGS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
