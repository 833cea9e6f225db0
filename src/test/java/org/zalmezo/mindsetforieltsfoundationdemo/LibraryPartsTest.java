/*
 * Unit tests for the helpers under app.* and a local layout manager: binary search, a string
 * helper, the emoji text watcher, a view offset behavior, app bar elevation, smooth scrolling, a
 * saved-state controller and the emoji metadata loader. Each test gets a fresh plain Activity to
 * host views, and idling the main looper drives animations, scrolls and posted callbacks. The
 * @After hook resets EmojiCompat's global instance, so a mock installed by one test never reaches
 * another.
 */
package org.zalmezo.mindsetforieltsfoundationdemo;

import static app.collections.ArrayBinarySearch.binarySearchInt;
import static app.collections.ArrayBinarySearch.binarySearchLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.animation.StateListAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.behavior.AppBarElevationHelper;
import app.behavior.ViewOffsetBehavior;
import app.emoji.EmojiEditTextWatcher;
import app.lesson.QuestionStore;
import app.lesson.SmoothScrollerWrapper;
import app.lesson.SpeechController;
import app.text.StringHelper;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * JUnit makes a new instance for every test, so every test gets its own activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void resetEmoji() {
        EmojiCompat.reset((EmojiCompat) null);
    }

    static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void layout(View view) {
        // Measuring and laying out at exactly 300x300 lets the tests read positions without
        // attaching the view to a window.
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 300, 300);
    }

    @Test
    public void binarySearchGivesIndexOrInsertionPoint() {
        long[] longs = {1, 3, 7};
        // The middle argument limits the search to the first n elements, and a miss gives
        // -(insertion point) - 1: searching for 5 in {1, 3, 7} gives insertion point 2, so -3.
        assertEquals(2, binarySearchLong(longs, 3, 7));
        assertEquals(-3, binarySearchLong(longs, 3, 5));
        // Only {1, 3} is searched, so 7 would be inserted at 2, giving -3.
        assertEquals(-3, binarySearchLong(longs, 2, 7));
        assertEquals(-1, binarySearchLong(longs, 0, 1));
        int[] ints = {2, 4, 6, 8};
        assertEquals(1, binarySearchInt(4, 4, ints));
        // In binarySearchInt the length comes first, then the key: 9 goes past all four ints, so
        // -(4) - 1 = -5.
        assertEquals(-5, binarySearchInt(4, 9, ints));
        // A length of 0 searches nothing, so the insertion point is 0 and the result is -1.
        assertEquals(-1, binarySearchInt(0, 2, ints));
        assertThrows(NullPointerException.class, () -> binarySearchLong(null, 0, 1));
        assertThrows(NullPointerException.class, () -> binarySearchInt(0, 1, null));
    }

    @Test
    public void substringAfterLastDot() {
        assertEquals("png", StringHelper.substringAfterLast("a.b.png"));
        // The text after the last dot is returned, so a trailing dot gives "" and a name without a
        // dot comes back whole.
        assertEquals("", StringHelper.substringAfterLast("a."));
        assertEquals("name", StringHelper.substringAfterLast("name"));
    }

    @Test
    public void emojiWatcherProcessesTypedTextOnceLoaded() {
        EmojiCompat emoji = mock(EmojiCompat.class);
        EmojiCompat.reset(emoji);
        EditText field = new EditText(activity);
        activity.setContentView(field);
        EmojiEditTextWatcher watcher = new EmojiEditTextWatcher(field);
        field.addTextChangedListener(watcher);
        // While EmojiCompat is still loading, typed text is not processed; the watcher registers
        // an init callback instead, which is captured below.
        when(emoji.getLoadState()).thenReturn(EmojiCompat.LOAD_STATE_LOADING);
        field.append("hi");
        ArgumentCaptor<EmojiCompat.InitCallback> loaded = ArgumentCaptor.forClass(EmojiCompat.InitCallback.class);
        verify(emoji).registerInitCallback(loaded.capture());
        when(emoji.getLoadState()).thenReturn(EmojiCompat.LOAD_STATE_SUCCEEDED);
        field.setSelection(1);
        loaded.getValue().onInitialized();
        // Once loading has finished, the callback processes the whole text, 0 to 2, and leaves the
        // cursor where it was.
        verify(emoji).process(field.getText(), 0, 2);
        assertEquals(1, field.getSelectionStart());
        field.append("!?");
        // Later typing is processed only over the inserted range, 2 to 4.
        verify(emoji).process(field.getText(), 2, 4);
        field.getText().delete(0, 1);
        watcher.enabled = false;
        field.append("x");
        // Neither the deletion nor the typing done while disabled is processed, so only the two
        // earlier calls exist.
        verify(emoji, times(2)).process(any(), anyInt(), anyInt());
    }

    @Test
    public void viewOffsetBehaviorKeepsOffsetAcrossLayouts() {
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        View child = new View(activity);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(100, 100);
        ViewOffsetBehavior behavior = new ViewOffsetBehavior() {};
        lp.setBehavior(behavior);
        parent.addView(child, lp);
        // A pending offset is applied at the next layout and then reset to 0.
        behavior.pendingOffset = 30;
        layout(parent);
        assertEquals(30, child.getTop());
        assertEquals(0, behavior.pendingOffset);
        lp.topMargin = 10;
        child.requestLayout();
        layout(parent);
        // The offset is kept across layouts and added to the new margin: 10 + 30 = 40.
        assertEquals(40, child.getTop());
        assertEquals(30, behavior.getTopAndBottomOffset());
    }

    static float elevation(View bar, Runnable change) {
        change.run();
        // 200 ms lets the state animator reach its end value before elevation is read.
        idle(200);
        return bar.getElevation();
    }

    @Test
    public void appBarElevationFollowsLiftState() {
        AppBarLayout bar = new AppBarLayout(activity);
        activity.setContentView(bar);
        AppBarElevationHelper.setupStateListAnimator(bar, 12f);
        long duration = activity.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
        List<Long> durations = new ArrayList<>();
        for (StateListAnimator.Tuple state : bar.getStateListAnimator().getTuples()) durations.add(state.getAnimator().getDuration());
        // There are three state entries; the first two animate over the resource duration, and the
        // last switches at once.
        assertEquals(Arrays.asList(duration, duration, 0L), durations);
        assertEquals(12f, elevation(bar, () -> {}), 0f);
        // A liftable bar that is not lifted drops to 0, lifting brings back 12, and a disabled bar
        // goes to 0.
        assertEquals(0f, elevation(bar, () -> bar.setLiftable(true)), 0f);
        assertEquals(12f, elevation(bar, () -> bar.setLifted(true)), 0f);
        assertEquals(0f, elevation(bar, () -> bar.setEnabled(false)), 0f);
    }

    @Test
    public void smoothScrollerSnapsPageListToStartAndPagerToCentre() {
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManagerWithSmoothScroller manager = new LinearLayoutManagerWithSmoothScroller(RecyclerView.VERTICAL);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
                View item = new View(activity);
                // Fixed 100x100 items in a 300x300 list, so exactly three items fit on screen.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            public int getItemCount() { return 50; }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 300));
        idle(100);
        list.smoothScrollToPosition(20);
        idle(3000);
        // In the page list a smooth scroll ends with the target at the very top.
        assertEquals(0, manager.findViewByPosition(20).getTop());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        idle(100);
        // With a PagerSnapHelper the target is centred: a 100 px item in 300 px sits at left 100.
        SmoothScrollerWrapper pager = new SmoothScrollerWrapper(new PagerSnapHelper(), activity, 1);
        pager.setTargetPosition(22);
        manager.startSmoothScroll(pager);
        idle(1000);
        assertEquals(100, manager.findViewByPosition(22).getLeft());
    }

    static class Owner implements SavedStateRegistryOwner {
        /**
         * Fields are set up in order, so the lifecycle exists before SpeechController is given
         * this owner.
         */
        final LifecycleRegistry life = new LifecycleRegistry(this);
        final SpeechController speech = new SpeechController(this);
        public Lifecycle getLifecycle() { return life; }
        /**
         * The registry comes from the controller kept in SpeechController.owner, so saving and
         * restoring go through it.
         */
        public SavedStateRegistry getSavedStateRegistry() { return ((SavedStateRegistryController) speech.owner).getSavedStateRegistry(); }
    }

    @Test
    public void speechControllerSavesAndRestoresRegistryState() {
        Owner first = new Owner();
        first.speech.attach();
        first.getSavedStateRegistry().registerSavedStateProvider("page", () -> {
            Bundle page = new Bundle();
            page.putInt("n", 7);
            return page;
        });
        Bundle saved = new Bundle();
        // The first owner's registered providers are written into the bundle, including the "page"
        // entry.
        first.speech.save(saved);
        Owner second = new Owner();
        // Restoring happens while the second owner is still INITIALIZED; it has to come before the
        // owner reaches STARTED.
        second.speech.restore(saved);
        second.life.setCurrentState(Lifecycle.State.STARTED);
        assertEquals(7, second.getSavedStateRegistry().consumeRestoredStateForKey("page").getInt("n"));
        assertEquals("performRestore cannot be called when owner is STARTED",
                assertThrows(IllegalStateException.class, () -> second.speech.restore(saved)).getMessage());
        assertEquals("Restarter must be created only during owner's initialization stage",
                assertThrows(IllegalStateException.class, second.speech::attach).getMessage());
    }

    @Test
    public void questionStoreReportsMissingFontProviderOnItsThread() throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        String[] seen = new String[3];
        // One-element arrays carry values out of the anonymous callback, which can only capture
        // effectively final locals.
        Thread[] loader = new Thread[1];
        List<String> answers = new ArrayList<>();
        new QuestionStore(activity, 1).load(new EmojiCompat.MetadataRepoLoaderCallback() {
            public void onLoaded(MetadataRepo repo) { answers.add("loaded"); }
            public void onFailed(Throwable throwable) {
                answers.add("failed");
                loader[0] = Thread.currentThread();
                seen[0] = loader[0].getName();
                seen[1] = throwable.getMessage();
                seen[2] = Arrays.toString(loader[0].getStackTrace());
                failed.countDown();
            }
        });
        // If the failure never arrives, await returns false after 10 s and the assertion fails
        // instead of hanging.
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertEquals("EmojiCompatInitializer", seen[0]);
        assertEquals("EmojiCompat font provider not available on this device.", seen[1]);
        assertTrue(seen[2].contains("DefaultMetadataLoadRunnable.run"));
        // The executor shuts down once answered, so its thread ends.
        loader[0].join(10000);
        assertEquals(Thread.State.TERMINATED, loader[0].getState());
        // The callback is answered exactly once, with a failure, and never with a load.
        assertEquals(Arrays.asList("failed"), answers);
    }
}
