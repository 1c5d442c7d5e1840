package com.selrolix.itouchbase.activities.checklist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The screens a job passes through after the main one: started, driven and given their results as the system does. */
public final class Screens {

    private Screens() {
    }

    /** The next screen this one starts (for a result or not) whose class or action is this one. */
    public static Intent started(AppRun run, Activity from, String what) {
        Intent[] found = new Intent[1];
        run.until(what + " started", () -> {
            ShadowActivity.IntentForResult s;
            while (found[0] == null && (s = shadowOf(from).getNextStartedActivityForResult()) != null)
                if (what.equals(s.intent.getAction()) || s.intent.getComponent() != null && what.equals(s.intent.getComponent().getClassName()))
                    found[0] = s.intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** The intent as the system hands it over from one screen to another: a copy through a parcel. */
    public static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** Brings up the next screen of this class that this one starts. */
    public static <T extends Activity> ActivityController<T> next(AppRun run, Activity from, Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type, parcelled(started(run, from, type.getName()))).setup();
        run.idle();
        return c;
    }

    /** Brings up the next screen of this class that this one starts; this one goes to the background. */
    public static <T extends Activity> ActivityController<T> next(AppRun run, ActivityController<? extends Activity> from, Class<T> type) {
        ActivityController<T> c = next(run, from.get(), type);
        from.pause().stop();
        run.idle();
        return c;
    }

    /** The child finishes: the parent comes back to the front with the child's result, as the system does. */
    public static void back(AppRun run, ActivityController<? extends Activity> parent, ActivityController<? extends Activity> child) {
        run.until(child.get().getClass().getSimpleName() + " finished", child.get()::isFinishing);
        child.pause();
        parent.restart();
        Intent result = shadowOf(child.get()).getResultIntent();
        shadowOf(parent.get()).receiveResult(child.get().getIntent(), shadowOf(child.get()).getResultCode(), result == null ? null : parcelled(result));
        parent.resume();
        child.stop().destroy();
        run.idle();
    }

    /** Opens the asset of this code from the drawer: search by code, tap its row. */
    public static ActivityController<AssetActivity> asset(AppRun run, String code) {
        run.until("the synchronisation", run::synchronised);
        assertTrue(((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.main_menu_item_asset, 0));
        ActivityController<AssetActivity> c = next(run, run.main, AssetActivity.class);
        run.until("the asset search", () -> c.get().findViewById(R.id.asset_search_code) != null);
        ((TextView) c.get().findViewById(R.id.asset_search_code)).setText(code);
        shadowOf(c.get()).clickMenuItem(R.id.workarea_standard_search);
        ListView rows = list(run, c.get(), R.id.summaries_list);
        click(run, rows, row(rows, a -> ((Asset) a).getCode().equals(code)));
        run.until("the asset " + code, () -> c.get().findViewById(R.id.asset_detail_asset_code) != null
                && ((TextView) c.get().findViewById(R.id.asset_detail_asset_code)).getText().toString().contains(code));
        return c;
    }

    /** The asset's task page. */
    public static ListView tasks(AppRun run, ActivityController<AssetActivity> asset, int list) {
        ((ViewPager) asset.get().findViewById(R.id.asset_detail_viewPager)).setCurrentItem(1);
        return Screens.list(run, asset.get(), list);
    }

    /** Opens the task of this title from the list: its checklist screen. */
    public static ActivityController<ChecklistActivity> open(AppRun run, ActivityController<AssetActivity> asset, int list, String title) {
        ListView tasks = tasks(run, asset, list);
        click(run, tasks, row(tasks, t -> ((Task) t).getTitle().equals(title)));
        return next(run, asset, ChecklistActivity.class);
    }

    /** The list once it has rows. */
    public static ListView list(AppRun run, Activity a, int id) {
        run.until("the list " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id) != null
                && ((ListView) a.findViewById(id)).getAdapter() != null && ((ListView) a.findViewById(id)).getAdapter().getCount() > 0);
        return a.findViewById(id);
    }

    public static int row(ListView list, Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (which.test(list.getAdapter().getItem(i)))
                return i;
        throw new AssertionError("no such row");
    }

    public static void click(AppRun run, ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        run.idle();
    }

    /** Taps an item of the screen's toolbar. */
    public static void tap(AppRun run, Activity a, int toolbar, int item) {
        Toolbar bar = a.findViewById(toolbar);
        assertTrue(a.getResources().getResourceEntryName(item), bar.getMenu().findItem(item) != null && bar.getMenu().findItem(item).isVisible());
        bar.getMenu().performIdentifierAction(item, 0);
        run.idle();
    }

    /** Holds the tag of this UID to the device while the screen waits for it (its tag dialog is open). */
    public static void tag(AppRun run, ActivityController<? extends FragmentActivity> c, Class<? extends Fragment> dialog, String uid) {
        shown(run, c.get(), dialog);
        c.newIntent(AppRun.tagIntent(uid));
        run.idle();
    }

    public static <T extends Fragment> T shown(AppRun run, FragmentActivity a, Class<T> type) {
        run.until(type.getSimpleName() + " shown", () -> find(a, type) != null);
        return find(a, type);
    }

    public static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && (!(f instanceof DialogFragment) || (((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())))
                return type.cast(f);
        return null;
    }

    public static void press(AppRun run, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        run.idle();
    }

    public static void ok(AppRun run, AlertDialog dialog) {
        press(run, dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
