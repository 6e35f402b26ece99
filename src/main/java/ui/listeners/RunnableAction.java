package ui.listeners;

import activity.ActivityTask;
import activity.HostActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import androidx.lifecycle.I_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import fonts.FontEntry;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import kotlin.jvm.functions.Function0;

import metadata.MetadataReader;

import recreate.RecreateHelper;
import recreate.WatcherRemovalTask;
import recreate.WatcherTokenTask;

import typeface.FontBuffers;
import typeface.TypefaceFactory;

import widget.DragHelper;

/**
 * One Runnable class for many posted actions. Kind decides how target is cast, so kind and target
 * type must match.
 */
public final class RunnableAction implements Runnable {
    public final int kind;
    public final Object target;

    public  RunnableAction(int i, Object obj)
    {
        kind = i;
        target = obj;
    }


    public final void run()
    {
        switch(kind)
        {
        case 0:
            ((PasswordToggleEndIconDelegate)target).animateToState(true);
            return;

        case 1:
            {
                DropdownEndIconDelegate dropdown = (DropdownEndIconDelegate)target;
                // Reads the real popup state, so the end icon's checked state and popupShowing
                // agree with it.
                boolean popupShowing = dropdown.dropdownView.isPopupShowing();
                dropdown.setEndIconChecked(popupShowing);
                dropdown.popupShowing = popupShowing;
                return;
            }

        case 2:
            ((TextInputLayout)target).d.requestLayout();
            return;

        case 3:
            {
                Activity activity = (Activity)target;
                // A finishing activity is left as it is.
                if(!activity.isFinishing())
                {
                    Handler handler = RecreateHelper.mainHandler;
                    Method relaunchMethod = RecreateHelper.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 the platform recreate() is used directly.
                    if(sdk >= 28)
                    {
                        activity.recreate();
                    } else
                    {
                        // The reflective path runs only if at least one hook exists and, on API 26
                        // and 27, the relaunch method was found. Otherwise control falls through
                        // to plain recreate().
                        if((sdk != 26 && sdk != 27 || relaunchMethod != null) && (RecreateHelper.primaryHook != null || RecreateHelper.secondaryHook != null))
                        {
                            try
                            {
                                Object token = RecreateHelper.tokenField.get(activity);
                                if(token != null)
                                {
                                    Object thread = RecreateHelper.threadField.get(activity);
                                    if(thread != null)
                                    {
                                        Application application = activity.getApplication();
                                        // The watcher is registered before the relaunch so it sees
                                        // this token's lifecycle events. Its removal is posted in
                                        // finally, so it is unregistered even if the relaunch
                                        // throws.
                                        RecreateHelper.LifecycleWatcher watcher = new RecreateHelper.LifecycleWatcher(activity);
                                        application.registerActivityLifecycleCallbacks(watcher);
                                        handler.post(new WatcherTokenTask(watcher, token));
                                        try
                                        {
                                            if(sdk == 26 || sdk == 27)
                                            {
                                                Integer integer = 0;
                                                Boolean no = Boolean.FALSE;
                                                // The argument count and order must match the
                                                // reflected relaunch method.
                                                relaunchMethod.invoke(thread, token, null, null, integer, no, null, null, no, no);
                                            } else
                                            {
                                                activity.recreate();
                                            }
                                        } finally
                                        {
                                            handler.post(new WatcherRemovalTask(application, watcher));
                                        }
                                        // Skips the plain recreate() below. This is reached only
                                        // when both a token and a thread were found.
                                        return;
                                    }
                                }
                            }
                            catch(Throwable ignored)
                            {
                                // any reflection failure falls back to a plain recreate below
                            }
                        }
                        activity.recreate();
                    }
                }
                return;
            }

        case 4:
            ((HostActivity)target).invalidateOptionsMenu();
            return;

        case 5:
            {
                HostActivity.PendingTaskHolder holder = (HostActivity.PendingTaskHolder)target;
                Runnable task = holder.task;
                // The task runs at most once and is cleared after running. If run() throws, it
                // stays set.
                if(task != null)
                {
                    task.run();
                    holder.task = null;
                }
                return;
            }

        case 6:
            ActivityTask.execute((ActivityTask)target);
            return;

        case 7:
            {
                androidx.emoji2.text.g.b_2 loader = (androidx.emoji2.text.g.b_2)target;
                // Returns early when no callback is set. The check uses the lock that guards every
                // later read of h.
                synchronized(loader.d)
                {
                    if(loader.h == null)
                        return;
                }
                try
                {
                    FontEntry font = loader.c();
                    int resultCode = font.resultCode;
                    if(resultCode == 2)
                    {
                        synchronized(loader.d) {}
                    }
                    // Any non-zero result code takes the failure path, e.g. "fetchFonts result is
                    // not OK. (1)".
                    if(resultCode != 0)
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    androidx.emoji2.text.h_2 repo;
                    try
                    {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        FontEntry[] fonts = {font};
                        Typeface typeface = TypefaceFactory.impl.createFromFonts(context, fonts, 0);
                        MappedByteBuffer buffer = FontBuffers.map(loader.a, font.uri);
                        // Both a typeface and a mapped buffer are required. If either is missing,
                        // the load fails.
                        if(buffer == null || typeface == null)
                            throw new RuntimeException("Unable to open file.");
                        // Each endSection sits in finally, so trace sections stay balanced when
                        // creation throws.
                        try
                        {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new androidx.emoji2.text.h_2(typeface, MetadataReader.read(buffer));
                        } finally
                        {
                            Trace.endSection();
                        }
                    } finally
                    {
                        Trace.endSection();
                    }
                    synchronized(loader.d)
                    {
                        // Read again under the lock. If no callback is set, the result is dropped.
                        androidx.emoji2.text.d_2.i_2 callback = loader.h;
                        if(callback != null)
                            callback.b(repo);
                    }
                    // loader.b() runs after both success and failure.
                    loader.b();
                    return;
                }
                catch(Throwable e)
                {
                    synchronized(loader.d)
                    {
                        androidx.emoji2.text.d_2.i_2 callback = loader.h;
                        if(callback != null)
                            callback.a(e);
                    }
                    loader.b();
                }
                return;
            }

        case 8:
            {
                I_2 owner = (I_2)target;
                androidx.lifecycle.x_2 registry = owner.f;
                // ON_PAUSE is sent only when b is 0. ON_STOP additionally needs a to be 0 and c to
                // be set, so it never comes before ON_PAUSE.
                if(owner.b == 0)
                {
                    owner.c = true;
                    registry.f(androidx.lifecycle.l_2.a_2.ON_PAUSE);
                }
                if(owner.a == 0 && owner.c)
                {
                    registry.f(androidx.lifecycle.l_2.a_2.ON_STOP);
                    owner.d = true;
                }
                return;
            }

        case 9:
            ((Function0)target).invoke();
            return;

        case 10:
            ((com.google.android.material.timepicker.a_2)target).q();
            return;

        case 11:
            ((CarouselLayoutManager)target).U0();
            return;

        default:
            {
                SideSheetBehavior.d_2 tracker = (SideSheetBehavior.d_2)target;
                tracker.b = false;
                SideSheetBehavior behavior = tracker.this$0;
                DragHelper dragHelper = behavior.i;
                // While the drag helper keeps settling, tracker.a is called again with the same
                // value. Once settled, behavior.x runs only if h is 2.
                if(dragHelper != null && dragHelper.continueSettling())
                    tracker.a(tracker.a);
                else if(behavior.h == 2)
                    behavior.x(tracker.a);
                return;
            }
        }
    }
}
