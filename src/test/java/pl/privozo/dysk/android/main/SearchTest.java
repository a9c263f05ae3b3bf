/*
 * Logs into an account whose names contain "plan" at several depths, then searches from the main
 * screen's dialog. It checks the result rows, opening a result, and the rejection of an empty
 * phrase. search clicks the search button and confirms the dialog. results then takes the intent
 * the main screen recorded, builds SearchActivity from it and waits until its fragment stops
 * refreshing. Opening a result hands an intent carrying the destination path back to the running
 * main screen.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;
import static pl.privozo.dysk.android.main.BrowseTest.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.activities.SearchActivity;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.dialogs.SearchDialog;

/**
 * Search by name from the main screen's search button, and opening a result, against the
 * server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppDriver {

    /** Logs in over a disk with "plan" in names at several depths; returns the main screen's controller, the tree loaded. */
    private static ActivityController<MainActivity> mainWithPlans(String email) throws Exception {
        File disk = disk(email);
        // Matched in any case, "plan" gives four names: plan.txt, the folder Plans, old plan.doc
        // and plan b.txt. q1.txt inside Plans, notes.txt, list.txt and the folders Work, Home and
        // Garden don't match.
        for (String name : new String[] {"plan.txt", "notes.txt", "Work/Plans/q1.txt", "Work/old plan.doc", "Home/Garden/plan b.txt", "Home/list.txt"}) {
            File file = new File(disk, name);
            file.getParentFile().mkdirs();
            // Each file holds its own relative path as bytes, so none is empty.
            Files.write(file.toPath(), name.getBytes("UTF-8"));
        }
        createUser(email, "secret12");
        LoginActivity login = logIn(email, "secret12", true);
        // The login screen only records the main screen's intent, so the main screen is built from
        // it here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        runProxyService();
        return main;
    }

    /** Types the phrase into the main screen's search dialog and confirms it; returns the dialog. */
    private static Dialog search(MainActivity main, String phrase) throws Exception {
        main.findViewById(R.id.bottom_search_btn).performClick();
        Dialog dialog = BrowseTest.dialog(main, SearchDialog.class);
        ((EditText) dialog.findViewById(R.id.name_et)).setText(phrase);
        dialog.findViewById(R.id.yes_btn).performClick();
        return dialog;
    }

    private static ActivityController<SearchActivity> results(MainActivity main) throws Exception {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, next).setup();
        // Results come in asynchronously, so reading rows before refreshing stops could see an
        // empty or partial list.
        waitFor(() -> !fragment(search.get()).refreshLayout.isRefreshing());
        return search;
    }

    private static SearchResultsFragment fragment(SearchActivity search) {
        return (SearchResultsFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_results_fragment);
    }

    @Test
    public void aPhraseListsEveryMatchAndNothingElse() throws Exception {
        MainActivity main = mainWithPlans("ala@example.com").get();
        search(main, "PLAN");
        SearchActivity search = results(main).get();
        assertEquals(new HashSet<>(Arrays.asList("Plans", "plan.txt", "old plan.doc", "plan b.txt")), new HashSet<>(rows(fragment(search))));
        // The set comparison hides duplicates, so the count pins each match to exactly one row.
        assertEquals(4, rows(fragment(search)).size());
    }

    @Test
    public void openingAResultShowsItsFolderOnTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = mainWithPlans("basia@example.com");
        // Of all the names, only the folder Plans contains "plans".
        search(main.get(), "plans");
        ActivityController<SearchActivity> search = results(main.get());
        // Stops the main screen as it would be behind the results, so the later intent reaches a
        // stopped activity.
        main.pause().stop();

        row(fragment(search.get()), "Plans").performClick();
        runProxyService(); // the folder is not in the cached tree yet: its subtree is fetched first
        waitFor(() -> search.get().isFinishing());
        Intent back = shadowOf(search.get()).getNextStartedActivity();
        // The result carries the folder's full path under the disk's root folder.
        assertEquals("/Sky Moje Dokumenty/Work/Plans", back.getStringExtra("search_extra_dest_path"));
        search.pause().stop().destroy();

        main.newIntent(back).restart().start().resume(); // singleTask: the running main screen takes it
        runProxyService();
        assertEquals("Plans", main.get().getSupportActionBar().getTitle());
        // Work/Plans holds only q1.txt, so this proves the main screen moved into that folder.
        assertEquals(Arrays.asList("q1.txt"), rows(browser(main.get())));
    }

    @Test
    public void anEmptyPhraseKeepsTheDialogOpenWithAnError() throws Exception {
        MainActivity main = mainWithPlans("celina@example.com").get();
        Dialog dialog = search(main, "");
        // The error is set on the input field, the dialog stays open, and no activity is started.
        assertEquals(main.getString(R.string.phrase_incorrect), ((EditText) dialog.findViewById(R.id.name_et)).getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(nextActivity(main));
    }
}
