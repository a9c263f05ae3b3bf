/*
 * Runnable whose run finishes the MainActivity given at construction.
 */
package pl.privozo.dysk.android.main;

final class FinishActivityRunnable implements Runnable
{
    final MainActivity activity;
    FinishActivityRunnable(final MainActivity activ)
    {
        super();
        activity = activ;
    }

    @Override
    public final void run()
    {
        activity.finish();
    }
}
