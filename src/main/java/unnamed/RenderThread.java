/*
 * Background loop that drives updates and repainting of Styles.currentForm at about 20 frames a
 * second. Each pass updates the form and every registered hook against one ClippingRegion,
 * repaints only the collected area, and sleeps for the rest of the 50 ms frame. After 180000 ms
 * without interaction the form is no longer updated and the loop wakes every 300 ms. When no form
 * is shown, it resets Styles once and clears running.
 */
package unnamed;

public class RenderThread extends Thread
{
    /**
     * Decides whether a change of theme screen ends the current form; it is cleared when no form
     * is shown.
     */
    protected static boolean running;
    private static ObjectList hooks;

    /**
     * How far the last pass overran the 50 ms frame, sleep included: 20 ms of work plus 30 ms of
     * sleep gives about 0.
     */
    long lastFrameDelta = -1;
 
    public void run()
    {
        ClippingRegion clip = new ClippingRegion();
        long frameMillis = 50 /* 20 fps */;
        long sleepMillis = frameMillis;
        long currentTime, elapsed = 0;

        Controller current;
        Screen next;
        Object[] hooked = null;
        Updatable uc = null;


        while (true) {
            try
            {
                current = Styles.currentForm;
                if (current != null && current.isShown())
                {
                    currentTime = System.currentTimeMillis();
                    
                    // Only forms touched within the last 180000 ms are updated.
                    if (currentTime - current.lastInteraction < 180000) {
                        current.update(currentTime, clip);
                        if (hooks != null) {
                            // Iterates a snapshot, so hooks added or removed during updates leave
                            // this pass alone; a null slot ends it early.
                            hooked = hooks.toArray();
                            for (int i=0; i < hooked.length; i++) {                    
                                uc = (Updatable) hooked[i];
                                if (uc == null) break;
                                uc.update(currentTime, clip);
                            }
                        }                    
                        if (clip.isRegionSet()) {
                            // Width and height each get one extra pixel before the collected area
                            // is repainted, and the region is reset for the next pass.
                            current.repaint(clip.getMinX(), clip.getMinY(),
                                      clip.getWidth() + 1, clip.getHeight() + 1);
                            clip.reset();
                            current.serviceRepaints();
                        }

                        elapsed = System.currentTimeMillis() - currentTime;
                        // Work taking the whole frame or more is marked with Integer.MIN_VALUE, so
                        // the loop still sleeps 10 ms. For example, 20 ms of work sleeps 30 ms,
                        // and 60 ms of work sleeps 10 ms.
                        if (elapsed >= frameMillis) {
                            sleepMillis = Integer.MIN_VALUE;
                        } else {
                            sleepMillis = frameMillis - elapsed;
                        }
                    } else if (sleepMillis != 300) {
                        // Form left idle: switch to the slow rate before the next pass
                        sleepMillis = 300;
                        continue;
                    }

                    next = (running ? Styles.activeTheme.getCurrent() : null);
                    // When the theme now points at another screen, currentForm is cleared, so the
                    // next pass takes the no-form branch.
                    if (running && next != current) {
                        Styles.currentForm = null;
                    }

                    if (sleepMillis == Integer.MIN_VALUE) {
                        sleep(10);
                    } else {
                        sleep(sleepMillis);
                    }

                    lastFrameDelta = System.currentTimeMillis() - currentTime - frameMillis;
                    continue;
                }
                // The reset runs once per transition, because running is cleared right after it.
                if (running) {
                    Styles.reset();
                    running = false;
                }
                sleepMillis = 300;
                sleep(sleepMillis);
            }
            catch(InterruptedException e) { }
            catch (Throwable err) {
                // A failed pass still waits a frame, so the loop does not spin on it.
                try { sleep(frameMillis); } catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Creates the list lazily; a hook that contains already reports is not added twice.
     */
    static public void addHook(Updatable uc) {
        if (hooks == null) {
            hooks = new ObjectList();
        }
        if (!hooks.contains(uc)) hooks.add(uc);
    }

    static public void removeHook(Updatable uc) {
        if (hooks != null) hooks.remove(uc);
    }
}
